/*
 * Runs a real PhoneBookServer on a daemon thread and talks to it through PhoneBookClient. It
 * checks that updating an existing name replaces its number in place. It also checks that a client
 * fails with IOException when nothing is listening.
 */
package pelmeVio.server;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

public class PhoneBookServerTest {

	public static int freePort() throws IOException {
		// Port 0 asks the system for any free port; the socket is closed at once so a server can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void serverKeepsOneEntryAName() throws Exception {
		final int port = freePort();
		Thread server = new Thread() {
			public void run() {
				try {
					PhoneBookServer.main(new String[] {Integer.toString(port)});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		server.setDaemon(true);
		server.start();
		PhoneBookClient client = new PhoneBookClient("localhost", port);
		for (int i = 0; ; i++) {
			try {
				client.getEntryCount();
				break;
			} catch (IOException e) {
				// Retries every 50 ms while the server starts, rethrowing the last failure on the
				// 101st try, after about 5 seconds.
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
		client.updateEntry(new PhoneBookEntry("Ann", "111"));
		client.updateEntry(new PhoneBookEntry("Bob", "222"));
		client.updateEntry(new PhoneBookEntry("Ann", "333"));
		assertEquals(2, client.getEntryCount());
		PhoneBookEntry[] entries = client.getEntries();
		assertEquals(2, entries.length);
		// Ann stays first with the newer number because the server's map keeps each name's first
		// insertion position.
		assertEquals("Ann 333", entries[0].getName() + " " + entries[0].getPhoneNumber());
		assertEquals("Bob 222", entries[1].getName() + " " + entries[1].getPhoneNumber());
	}

	@Test(expected = IOException.class)
	public void clientWithoutServerFails() throws Exception {
		// The port was just found free, so the connection is refused and getEntries throws.
		new PhoneBookClient("localhost", freePort()).getEntries();
	}
}
