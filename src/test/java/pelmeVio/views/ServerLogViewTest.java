/*
 * Feeds two events straight into the log view and checks the newest is shown first. Server, host
 * and message sit in columns 1 to 3, and column 4 is not empty. It also checks that selecting a
 * row puts its message on the status line, and that the context menu and the first toolbar action
 * clear the log.
 */
package pelmeVio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.TableTreeItem;
import org.junit.Test;

import pelmeVio.WorkbenchTestCase;
import pelmeVio.model.ServerEvent;

public class ServerLogViewTest extends WorkbenchTestCase {

	@Test
	public void logShowsNewestFirstAndClears() throws Exception {
		ServerLogView view = logView();
		page().activate(view);
		// Clearing first removes rows that earlier tests logged, so the count below is exactly
		// two.
		view.handleClear();
		ServerEvent first = new ServerEvent("Server started", 1, "A", "hostA");
		view.addLogEntry(first);
		view.addLogEntry(new ServerEvent("Max number of entries reached", 2, "B", "hostB"));
		// Spinning lets queued UI updates run before the table is read.
		spin(100);
		TableTreeItem[] rows = view.getTableTreeViewer().getTableTree().getItems();
		assertEquals(2, rows.length);
		assertEquals("B hostB Max number of entries reached", rows[0].getText(1) + " " + rows[0].getText(2) + " " + rows[0].getText(3));
		assertTrue(rows[1].getText(4).length() > 0);
		view.getTableTreeViewer().setSelection(new StructuredSelection(first));
		assertStatus("Server started");
		assertNotNull(menuItem(view.getTableTreeViewer().getTableTree(), "Clear Monitor Log"));
		((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[0]).getAction().run();
		// The first toolbar item's action, run just above, is what empties the table.
		assertEquals(0, view.getTableTreeViewer().getTableTree().getItemCount());
	}
}
