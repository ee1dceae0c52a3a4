/*
 * Opens a workbench on the admin perspective and, after startup, queues the whole JUnit run on the
 * UI thread so tests may touch widgets directly. When the run ends it prints the summary and
 * closes the workbench. Closing lets createAndRunWorkbench return, so start can dispose the
 * display and exit.
 */
package pelmeVio;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs the workbench tests on the UI thread of a workbench opened on the Server admin
 * perspective, then prints "N passed, N failed" and closes the workbench.
 */
public class TestApplication implements IApplication {

	/**
	 * Run in this order in one shared workbench, so views or state one test leaves behind are seen
	 * by the next.
	 */
	static final Class[] TESTS = {
		ServerAdminPerspectiveTest.class,
		pelmeVio.wizard.NewPhoneBookServerWizardTest.class,
		pelmeVio.wizard.AddPhoneBookEntryWizardTest.class,
		pelmeVio.views.PhoneBookServerListViewTest.class,
		pelmeVio.views.ServerLogViewTest.class,
		pelmeVio.model.ServerListModelTest.class,
		pelmeVio.preferences.ServerPreferencesPageTest.class,
	};

	public Object start(IApplicationContext context) {
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return WorkbenchTestCase.PERSPECTIVE;
			}
			public void postStartup() {
				// asyncExec queues the run for the event loop, so the tests start after startup
				// finishes rather than inside postStartup.
				display.asyncExec(new Runnable() {
					public void run() {
						JUnitCore junit = new JUnitCore();
						junit.addListener(new TextListener(System.out));
						Result result = junit.run(TESTS);
						// For example, 12 tests run with 2 failures print "10 passed, 2 failed".
						System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		display.dispose();
		// EXIT_OK whatever the results; the outcome is only in the printed line.
		return EXIT_OK;
	}

	public void stop() {
	}
}
