/*
 * Serves an in-memory phone book over TCP. start binds a server socket and handles one accepted
 * connection at a time, and serve reads a request name and answers it from the shared map. An
 * update to an existing name replaces its number without moving it, so ENTRIES lists names in
 * first-insertion order. Connections are served one by one on the thread that called start, so the
 * map is never touched by two requests at once.
 */
package pelmeVio.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * PhoneBookServer serves one phone book, kept in memory, to PhoneBookClient
 */
public class PhoneBookServer {

	//requests
	static final String COUNT = "count"; //$NON-NLS-1$
	static final String ENTRIES = "entries"; //$NON-NLS-1$
	static final String UPDATE = "update"; //$NON-NLS-1$

	//phone numbers by name, in the order the names were added
	private Map entries = new LinkedHashMap();
	private int port;
	//local address to listen on, null for all addresses of this machine
	private InetAddress bindAddress;

	public PhoneBookServer(int port, InetAddress bindAddress) {
		this.port = port;
		this.bindAddress = bindAddress;
	}

	/**
	 * Serves requests, one connection at a time, until the process ends
	 */
	public void start() throws IOException {
		// A backlog of 50 queues incoming connections while one is being served.
		ServerSocket serverSocket = new ServerSocket(port, 50, bindAddress);
		System.out.println(new StringBuffer("Phone book server listening on port ").append(port).toString()); //$NON-NLS-1$
		while (true) {
			Socket socket = serverSocket.accept();
			try {
				serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
			} catch (IOException e) {
				// An I/O failure on one connection is printed, and the loop goes on with the next
				// connection.
				e.printStackTrace();
			} finally {
				socket.close();
			}
		}
	}

	//answers one request
	void serve(DataInputStream in, DataOutputStream out) throws IOException {
		String request = in.readUTF();
		if (UPDATE.equals(request)) {
			String name = in.readUTF();
			// put on an existing name replaces its number but keeps its LinkedHashMap position;
			// Ann, Bob, then Ann again leaves Ann first with the new number.
			entries.put(name, in.readUTF());
			System.out.println(new StringBuffer("Entry ").append(name).append(" stored").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			// The reply is the new size; the client only waits for it as an acknowledgement.
			out.writeInt(entries.size());
		} else if (ENTRIES.equals(request)) {
			out.writeInt(entries.size());
			Iterator it = entries.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				out.writeUTF((String) entry.getKey());
				out.writeUTF((String) entry.getValue());
			}
		} else if (COUNT.equals(request)) {
			out.writeInt(entries.size());
		}
		// An unknown request writes nothing, so the flush sends no bytes and the connection is
		// then closed.
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		// args[0] is the port; a missing or non-numeric argument throws before any socket opens.
		new PhoneBookServer(Integer.parseInt(args[0]), null).start();
	}

}
