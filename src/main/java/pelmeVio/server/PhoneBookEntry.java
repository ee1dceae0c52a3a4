/*
 * Holds one name and phone number pair, as the client sends it to and reads it from the server.
 */
package pelmeVio.server;

/**
 * 
 * PhoneBookEntry is one entry of a phone book: a name and its phone number
 */
public class PhoneBookEntry {

	String name;
	String phoneNumber;

	public PhoneBookEntry(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

}
