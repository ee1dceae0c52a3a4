/*
 * Starts an SWT display and runs a workbench on it through Advisor. It then maps the workbench's
 * return code to an application exit code, and disposes the display however the run ends. Advisor
 * chooses the first window's perspective and gives each window a MenuAdvisor. MenuAdvisor builds
 * the File and Window menus from the workbench's standard factories. stop closes the workbench
 * from any thread by running the close on the display's UI thread.
 */
package pelmeVio.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Example host: it stands in for the Eclipse IDE's workbench application, which is not served for
 * Eclipse 3.3. It opens one workbench window on the Server admin perspective, with the menus that
 * the Monitor plug-in's jobs use.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			// createAndRunWorkbench blocks until the workbench closes, so start returns only after
			// the window is gone.
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			// A restart request becomes EXIT_RESTART; any other code, such as a normal close,
			// becomes EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Disposing in finally frees the display even when the workbench run throws.
			display.dispose();
		}
	}

	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// syncExec makes the caller wait until the UI thread has closed the workbench, since
		// workbench calls belong on that thread.
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				workbench.close();
			}
		});
	}

	static class Advisor extends WorkbenchAdvisor {
		public String getInitialWindowPerspectiveId() {
			return "pelmeVio.ServerAdminPerspective"; //$NON-NLS-1$
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				// Each window gets its own MenuAdvisor, so the menu actions are created per
				// window.
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
					return new MenuAdvisor(configurer);
				}
			};
		}
	}

	/**
	 * File > New > Other..., Exit; Window > Open Perspective, Show View, Preferences.
	 */
	static class MenuAdvisor extends ActionBarAdvisor {
		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			// The factories take the window so that their items act on that window.
			IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			MenuManager file = new MenuManager("&File"); //$NON-NLS-1$
			MenuManager fileNew = new MenuManager("&New"); //$NON-NLS-1$
			fileNew.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
			file.add(fileNew);
			file.add(new Separator());
			// QUIT closes the workbench, which makes createAndRunWorkbench return in start.
			file.add(ActionFactory.QUIT.create(window));
			MenuManager windowMenu = new MenuManager("&Window"); //$NON-NLS-1$
			MenuManager perspectives = new MenuManager("&Open Perspective"); //$NON-NLS-1$
			perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
			windowMenu.add(perspectives);
			MenuManager views = new MenuManager("Show &View"); //$NON-NLS-1$
			views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
			windowMenu.add(views);
			windowMenu.add(new Separator());
			windowMenu.add(ActionFactory.PREFERENCES.create(window));
			// Added in this order, so File comes before Window in the bar.
			menuBar.add(file);
			menuBar.add(windowMenu);
		}
	}

}
