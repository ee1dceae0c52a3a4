/*
 * Switches the first window to the admin perspective and checks where its views sit. It compares
 * the display coordinates of each view's top-left corner.
 */
package pelmeVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.Test;

import pelmeVio.views.PhoneBookContentView;

public class ServerAdminPerspectiveTest extends WorkbenchTestCase {

	@Test
	public void perspectiveLaysOutTheFiveViews() throws Exception {
		// Shown explicitly, so the check holds even if an earlier test switched the window
		// elsewhere.
		PlatformUI.getWorkbench().showPerspective(PERSPECTIVE, PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		assertEquals(PERSPECTIVE, page().getPerspective().getId());
		// The console view only needs a reference in the page; it does not have to be shown.
		assertNotNull(page().findViewReference("org.eclipse.ui.console.ConsoleView"));
		Point list = origin(listView().getViewer().getControl());
		Point content = origin(((PhoneBookContentView) page().showView(CONTENT)).getViewer().getControl());
		Point log = origin(logView().getTableTreeViewer().getControl());
		Point properties = origin(((PropertySheet) page().showView(IPageLayout.ID_PROP_SHEET)).getCurrentPage().getControl());
		String where = list + " " + content + " " + log + " " + properties;
		// The list must be left of the content view, both must be above the log, and the log must
		// be above the properties; the four points form the failure message.
		assertTrue(where, list.x < content.x && Math.max(list.y, content.y) < log.y && log.y < properties.y);
	}

	static Point origin(Control control) {
		// Converts the control's own origin to display coordinates, so controls inside different
		// parent composites can be compared.
		return control.toDisplay(0, 0);
	}
}
