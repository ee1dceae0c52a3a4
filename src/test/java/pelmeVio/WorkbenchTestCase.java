/*
 * Shared helpers for workbench tests. They cover view ids and lookups, a before hook that speeds
 * up the monitor, and an after hook that stops and removes every defined server. waitFor drives
 * the SWT event loop so asynchronous UI updates and monitor notifications are processed while a
 * test waits, and spin is waitFor on a clock. The rest find widgets by type or text, fire their
 * events directly, start in-process phone book servers and count log rows. All of it must run on
 * the UI thread of a workbench with at least one window.
 */
package pelmeVio;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;

import pelmeVio.model.ServerEvent;
import pelmeVio.model.ServerListModel;
import pelmeVio.server.PhoneBookClient;
import pelmeVio.server.PhoneBookServer;
import pelmeVio.server.PhoneBookServerTest;
import pelmeVio.server.ServerElement;
import pelmeVio.views.PhoneBookServerListView;
import pelmeVio.views.ServerLogView;

/**
 * Helpers of the workbench tests, which run on the UI thread; servers they define are removed
 * after each test.
 */
public class WorkbenchTestCase {

	public static final String PERSPECTIVE = "pelmeVio.ServerAdminPerspective";
	public static final String LIST = "pelmeVio.views.PhoneBookServerListView";
	public static final String CONTENT = "pelmeVio.views.PhoneBookContentView";
	public static final String LOG = "pelmeVio.views.ServerLogView";

	/**
	 * A predicate for waitFor; an exception from holds ends the wait with that exception.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	//a short refresh interval, so that the monitor's passes come quickly
	@Before
	public void fastMonitor() {
		model().resetParameters(ServerListModel.MAXENTRIES, 300);
	}

	@After
	public void removeServers() throws Exception {
		// The loop walks an array taken before the first removal, not the model's content itself.
		ServerElement[] elements = (ServerElement[]) model().getContent().toArray(new ServerElement[0]);
		for (int i = 0; i < elements.length; i++) {
			elements[i].stop();
			model().removeServerElement(elements[i]);
		}
		// Refreshing lets the list view drop the removed rows before the next test starts.
		listView().getViewer().refresh();
	}

	public static ServerListModel model() {
		return ServersPlugin.getDefault().getModel();
	}

	public static IWorkbenchPage page() {
		// Every helper goes through the first window's active page.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	public static PhoneBookServerListView listView() throws Exception {
		// showView opens the view if it is closed and returns it, so callers get a live view.
		return (PhoneBookServerListView) page().showView(LIST);
	}

	public static ServerLogView logView() throws Exception {
		return (ServerLogView) page().showView(LOG);
	}

	//runs the event loop until the condition holds, for 30 seconds at most
	public static void waitFor(String what, Condition condition) throws Exception {
		// The deadline is fixed before the first check, so a condition that never holds fails
		// after 30000 ms with the given text.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// readAndDispatch returns false when no event was waiting, and the short sleep then
			// avoids a busy loop; Display.getCurrent is null off the UI thread, so callers must be
			// on it.
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
	}

	public static void spin(long millis) throws Exception {
		// end is final so the anonymous Condition can read it; spin(100) keeps dispatching events
		// for about 100 ms.
		final long end = System.currentTimeMillis() + millis;
		waitFor("", new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	//adds a server as the wizard does, to the model and the list
	public static ServerElement define(String name, int port, boolean local) throws Exception {
		// The host is always localhost; only the name, port and local flag vary.
		ServerElement element = new ServerElement(name, "localhost", port, local);
		model().addServerElement(element);
		// The viewer is refreshed so its rows include the element before a test selects it.
		listView().getViewer().refresh();
		return element;
	}

	//selects the server in the list, as a click does
	public static void select(ServerElement element) throws Exception {
		// The list becomes the active part before its selection is set, as it would after a click.
		page().activate(listView());
		listView().getViewer().setSelection(new StructuredSelection(element));
		// Setting the selection does not run queued UI work; spinning for 100 ms lets listeners'
		// asynchronous updates land.
		spin(100);
	}

	//opens the context menu of the control and returns its item of that text, or null
	public static MenuItem menuItem(Control control, String text) {
		Menu menu = control.getMenu();
		// Firing SWT.Show runs the menu's show listeners, where menu managers fill in their items;
		// the control must have a context menu, or getMenu returns null and this throws
		// NullPointerException.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			// The text must match exactly, including any mnemonic ampersand.
			if (items[i].getText().equals(text))
				return items[i];
		}
		return null;
	}

	public static void press(Widget widget) {
		// Fires Selection with an empty Event straight to the widget's listeners, without any real
		// click.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	//the controls of that type inside the control, in tree order
	public static List controls(Control control, Class type) {
		List found = new ArrayList();
		// The control itself is checked before its children, so results come depth-first with
		// parents before descendants.
		if (type.isInstance(control))
			found.add(control);
		// Non-composites have no children, which ends the recursion there.
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
			found.addAll(controls(children[i], type));
		return found;
	}

	//the button of that label (without its mnemonic) inside the control
	public static Button button(Control control, String label) {
		Iterator it = controls(control, Button.class).iterator();
		while (it.hasNext()) {
			Button button = (Button) it.next();
			// Ampersands are stripped before comparing, so a button labelled "&Apply" matches
			// "Apply"; null means no such button.
			if (button.getText().replaceAll("&", "").equals(label))
				return button;
		}
		return null;
	}

	//the texts of the labels inside the control, such as the status line's, a line each
	public static String texts(Control control) {
		StringBuffer buf = new StringBuffer();
		// A CLabel with null text is skipped; a Label's text is always appended, an empty one
		// giving a blank line.
		if (control instanceof CLabel && ((CLabel) control).getText() != null)
			buf.append(((CLabel) control).getText()).append('\n');
		if (control instanceof Label)
			buf.append(((Label) control).getText()).append('\n');
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
			buf.append(texts(children[i]));
		return buf.toString();
	}

	public static void assertStatus(String message) {
		String texts = texts(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
		// The window's whole label text becomes the failure message, so a miss shows what the
		// window did display.
		assertTrue(texts, texts.indexOf(message) >= 0);
	}

	//starts a phone book server in this JVM and returns its port
	public static int serve() throws Exception {
		// The port is picked before the thread starts, so the condition below knows where to
		// probe.
		final int port = PhoneBookServerTest.freePort();
		Thread thread = new Thread() {
			public void run() {
				try {
					new PhoneBookServer(port, InetAddress.getByName("localhost")).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so the endless accept loop in start does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		// The server counts as up once a count request succeeds; until then each failed connection
		// makes the condition false and the event loop keeps running.
		waitFor("server on " + port, new Condition() {
			public boolean holds() {
				try {
					new PhoneBookClient("localhost", port).getEntryCount();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		return port;
	}

	//the number of log rows of that server that start with the message
	public static int logged(String server, String message) throws Exception {
		ServerEvent[] logs = logView().getLogs();
		int count = 0;
		for (int i = 0; i < logs.length; i++) {
			// The server name must match exactly and the message only by prefix, so "Server
			// offline. " also counts longer messages that begin with it.
			if (logs[i].getServerName().equals(server) && logs[i].getMessage().startsWith(message))
				count++;
		}
		return count;
	}
}
