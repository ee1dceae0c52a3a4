/*
 * Client side of a small socket protocol in which every call opens a new connection and sends a
 * request name with writeUTF. Each call then reads the answer and closes the socket. request does
 * the opening and sending, and each public method reads the reply that matches its request. The
 * read and write order here must stay in step with PhoneBookServer.serve.
 */
package pelmeVio.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 
 * PhoneBookClient talks to a PhoneBookServer; each call opens its own connection
 */
public class PhoneBookClient {

	String host;
	int port;

	public PhoneBookClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	//returns the number of entries of the server's phone book
	public int getEntryCount() throws IOException {
		Socket socket = request(PhoneBookServer.COUNT);
		try {
			// The server answers COUNT with a single int.
			return new DataInputStream(socket.getInputStream()).readInt();
		} finally {
			socket.close();
		}
	}

	//returns all entries of the server's phone book
	public PhoneBookEntry[] getEntries() throws IOException {
		Socket socket = request(PhoneBookServer.ENTRIES);
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The count comes first, then a name and a phone number per entry, in the order the
			// server writes them.
			PhoneBookEntry[] entries = new PhoneBookEntry[in.readInt()];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = new PhoneBookEntry(in.readUTF(), in.readUTF());
			}
			return entries;
		} finally {
			socket.close();
		}
	}

	//adds the entry, or updates the entry of the same name
	public void updateEntry(PhoneBookEntry entry) throws IOException {
		Socket socket = request(PhoneBookServer.UPDATE);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// Name before number, the order serve reads them; a null name or number makes writeUTF
			// throw NullPointerException.
			out.writeUTF(entry.getName());
			out.writeUTF(entry.getPhoneNumber());
			out.flush();
			// the server answers once the entry is stored
			new DataInputStream(socket.getInputStream()).readInt();
		} finally {
			socket.close();
		}
	}

	//opens a connection and sends the request
	Socket request(String request) throws IOException {
		// Connection failures, such as nothing listening on the port, reach the caller here as
		// IOException.
		Socket socket = new Socket(host, port);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(request);
			out.flush();
		} catch (IOException e) {
			// The socket is closed before rethrowing, so a failed send leaves no open connection;
			// on success the caller owns the socket and must close it.
			socket.close();
			throw e;
		}
		return socket;
	}

}
