/*
 * Builds the starting layout of the server administration perspective: the editor area is hidden,
 * the server list view sits at the top with the phone book content view to its right, the server
 * log view sits below, and the property sheet and console share a folder under the log.
 */
package pelmeVio;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Server administration perspective.
 * <p>
 *
 */
public class ServerAdminPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		defineLayout(layout);
	}

	/**
	 * defines server perspective layout
	 */
	public void defineLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);

		IFolderLayout leftFolder = layout.createFolder("topLeft", IPageLayout.TOP, 0.5f, editorArea);
		leftFolder.addView("pelmeVio.views.PhoneBookServerListView");
		IFolderLayout rightFolder = layout.createFolder("topRight", IPageLayout.RIGHT, 0.5f, "pelmeVio.views.PhoneBookServerListView");
		rightFolder.addView("pelmeVio.views.PhoneBookContentView");

		IFolderLayout log = layout.createFolder("center", IPageLayout.BOTTOM, 0.5f, editorArea);
		log.addView("pelmeVio.views.ServerLogView");

		// Anchored to the "center" folder id, so this must come after the log folder is created.
		IFolderLayout consoleProperty = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.5f, "center");
		consoleProperty.addView(IPageLayout.ID_PROP_SHEET);
		consoleProperty.addView("org.eclipse.ui.console.ConsoleView");
	}

}
