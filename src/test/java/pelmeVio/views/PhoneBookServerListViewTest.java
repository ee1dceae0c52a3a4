/*
 * Drives the server list view as a user would by defining servers, selecting them and pressing
 * items of the context menu. It then checks the content view, status line, log, property sheet and
 * saved server file. Servers are either real in-process phone book servers from serve, or free
 * ports that nothing answers on. That difference is how reachable and unreachable servers are told
 * apart. Each test relies on the after hook to stop and remove what it defines.
 */
package pelmeVio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.Test;

import pelmeVio.ServersPlugin;
import pelmeVio.WorkbenchTestCase;
import pelmeVio.model.ServerListModel;
import pelmeVio.server.PhoneBookClient;
import pelmeVio.server.PhoneBookEntry;
import pelmeVio.server.PhoneBookServerTest;
import pelmeVio.server.ServerElement;

public class PhoneBookServerListViewTest extends WorkbenchTestCase {

	//the content view's rows; finding the view leaves the list active, and its status line shown
	static Table content() throws Exception {
		return ((PhoneBookContentView) page().findView(CONTENT)).getViewer().getTable();
	}

	static Control list() throws Exception {
		return listView().getViewer().getControl();
	}

	@Test
	public void selectingAServerShowsItsPhoneBook() throws Exception {
		int port = serve();
		// The entries exist on the server before it is defined in the list.
		new PhoneBookClient("localhost", port).updateEntry(new PhoneBookEntry("Ann", "111"));
		new PhoneBookClient("localhost", port).updateEntry(new PhoneBookEntry("Bob", "222"));
		select(define("Book", port, false));
		assertEquals(2, content().getItemCount());
		// Row 1 is Bob because the server lists names in the order they were first added.
		assertEquals("Bob 222", content().getItem(1).getText(0) + " " + content().getItem(1).getText(1));
		assertStatus("Number of entries in Book is 2");
		// A free port that nobody listens on plays a server that is down.
		select(define("Down", PhoneBookServerTest.freePort(), false));
		assertEquals(1, content().getItemCount());
		// An unreachable server still yields one row, with this text in the name column.
		assertEquals("Server not connected!", content().getItem(0).getText(0));
		assertStatus("Server Down is unreachable");
	}

	@Test
	public void contextMenuEnablesStartOnlyForAnUnreachableLocalServer() throws Exception {
		// Nothing is selected yet, so the menu has no Start item at all.
		assertNull(menuItem(list(), "Start"));
		select(define("Local", PhoneBookServerTest.freePort(), true));
		// A local, unreachable server can be started but not stopped.
		assertTrue(menuItem(list(), "Start").getEnabled());
		assertFalse(menuItem(list(), "Stop").getEnabled());
		select(define("Remote", PhoneBookServerTest.freePort(), false));
		// For a server that is not local, neither item is enabled.
		assertFalse(menuItem(list(), "Start").getEnabled());
		assertFalse(menuItem(list(), "Stop").getEnabled());
		final ServerElement running = define("Running", serve(), true);
		// The selection waits until the monitor has seen the server answer, so the menu is built
		// from its reachable state.
		waitFor("Running found answering", new Condition() {
			public boolean holds() {
				return running.isAvailable();
			}
		});
		select(running);
		assertFalse(menuItem(list(), "Start").getEnabled());
		assertFalse(menuItem(list(), "Stop").getEnabled());
		// Local, Remote and Running are the three rows, Running at index 2.
		assertEquals(3, listView().getViewer().getTable().getItemCount());
		assertNotNull(listView().getViewer().getTable().getItem(2).getImage());
		// one image for every row that shows the icon
		assertSame(listView().getViewer().getTable().getItem(2).getImage(), ((ITableLabelProvider) listView().getViewer().getLabelProvider()).getColumnImage(running, 0));
	}

	@Test
	public void startAndStopALocalServer() throws Exception {
		final ServerElement element = define("Local", PhoneBookServerTest.freePort(), true);
		select(element);
		press(menuItem(list(), "Start"));
		assertStatus("Server Local started");
		// Start leaves a launch that is still running, and a console named after the launched
		// class.
		ILaunch launch = element.getLaunch();
		assertFalse(launch.isTerminated());
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		assertTrue(consoles[consoles.length - 1].getName().indexOf("pelmeVio.server.PhoneBookServer") >= 0);
		waitFor("Server started", new Condition() {
			public boolean holds() throws Exception {
				return logged("Local", "Server started") == 1;
			}
		});
		// Once the monitor sees the server answer, Start is off again.
		assertFalse(menuItem(list(), "Start").getEnabled());
		press(menuItem(list(), "Stop"));
		assertStatus("Server Local stopped");
		// The launch is already terminated when Stop's handler returns, so no wait comes first.
		assertTrue(launch.isTerminated());
		waitFor("Server offline", new Condition() {
			public boolean holds() throws Exception {
				// The prefix ends with a space, so only the offline message's exact start matches.
				return logged("Local", "Server offline. ") == 1;
			}
		});
		// each change is logged once, however many passes follow
		spin(1000);
		assertEquals(1, logged("Local", "Server started"));
		assertEquals(1, logged("Local", "Server offline. "));
	}

	@Test
	public void removeTakesTheServerOutAndClearsTheContent() throws Exception {
		ServerElement element = define("Gone", PhoneBookServerTest.freePort(), false);
		select(element);
		press(menuItem(list(), "Remove"));
		// Removal reaches both the model and the list, and the content view is emptied rather than
		// left with the removed server's rows.
		assertFalse(model().getContent().contains(element));
		assertEquals(0, listView().getViewer().getTable().getItemCount());
		assertEquals(0, content().getItemCount());
	}

	@Test
	public void propertiesShowTheSelectedServer() throws Exception {
		PropertySheet sheet = (PropertySheet) page().showView(IPageLayout.ID_PROP_SHEET);
		// The properties come from the element alone, and the sheet lists them in alphabetical
		// order of their names.
		select(define("Props", 4711, true));
		TreeItem[] items = ((Tree) sheet.getCurrentPage().getControl()).getItems();
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < items.length; i++)
			rows.append(items[i].getText(0)).append('=').append(items[i].getText(1)).append(' ');
		assertEquals("Host=localhost Local=true Name=Props Port=4711 ", rows.toString());
	}

	@Test
	public void closingTheListKeepsTheServersForTheNextStart() throws Exception {
		define("Kept", 4711, true);
		// Hiding the list is what writes the servers to the plug-in's state file checked below.
		page().hideView(listView());
		File file = ServersPlugin.getDefault().getStateLocation().append(ServersPlugin.FILENAME).toFile();
		// Reads the whole file in one call, sized by its length.
		char[] xml = new char[(int) file.length()];
		new FileReader(file).read(xml);
		assertTrue(new String(xml).indexOf("Name=\"Kept\"") >= 0);
		// A new model loads the saved servers, so its first element is the one written above.
		ServerElement element = (ServerElement) new ServerListModel().getContent().get(0);
		assertEquals("Kept localhost 4711 true", element.getName() + " " + element.getHostname() + " " + element.getPort() + " " + element.isLocal());
		// the closed list is no longer told of events, so the monitor goes on for the reopened one
		define("Up", serve(), false);
		define("Next", serve(), false);
		// Next is defined after the list was hidden, and its start must still reach the log.
		waitFor("Next started", new Condition() {
			public boolean holds() throws Exception {
				return logged("Next", "Server started") == 1;
			}
		});
	}
}
