/*
 * Checks that the model's monitor reports a server's start once and its reaching the entry limit
 * once. It defines an in-process server with a limit of two and fills it with two entries. A
 * listener records every started, stopped and update message it receives.
 */
package pelmeVio.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pelmeVio.WorkbenchTestCase;
import pelmeVio.server.PhoneBookClient;
import pelmeVio.server.PhoneBookEntry;

public class ServerListModelTest extends WorkbenchTestCase {

	@Test
	public void monitorReportsStartedAndFullOnce() throws Exception {
		int port = serve();
		// A limit of 2, so the second update below reaches it.
		model().resetParameters(2, 300);
		final StringBuffer events = new StringBuffer();
		IServerListener listener = new IServerListener() {
			public void serverStarted(ServerEvent event) {
				events.append(event.getMessage()).append(';');
			}
			public void serverStopped(ServerEvent event) {
				events.append(event.getMessage()).append(';');
			}
			public void serverUpdate(ServerEvent event) {
				events.append(event.getMessage()).append(';');
			}
			// Error events are left out of the record.
			public void serverError(ServerEvent event) {
			}
		};
		model().addServerListener(listener);
		try {
			define("Full", port, false);
			waitFor("Server started", new Condition() {
				public boolean holds() throws Exception {
					return logged("Full", "Server started") == 1;
				}
			});
			PhoneBookClient client = new PhoneBookClient("localhost", port);
			client.updateEntry(new PhoneBookEntry("Ann", "111"));
			client.updateEntry(new PhoneBookEntry("Bob", "222"));
			waitFor("Max number of entries reached", new Condition() {
				public boolean holds() throws Exception {
					return logged("Full", "Max number of entries reached") == 1;
				}
			});
			// An extra second of monitor passes: a repeated message would appear twice in the
			// record and fail the comparison.
			spin(1000);
			assertEquals("Server started;Max number of entries reached;", events.toString());
		} finally {
			// The listener is removed even when the test fails, so later tests do not write into
			// this buffer.
			model().removeServerListener(listener);
		}
	}
}
