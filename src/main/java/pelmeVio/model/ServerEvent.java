/*
 * Carries one server notification: a message, a numeric id, the server and host names, and a
 * creation time in milliseconds. toString formats it as "[id] Server name: message".
 */
package pelmeVio.model;

/**
 * 
 * ServerEvent is a wrapper for server events
 */

public class ServerEvent {

	
	String message;
	int id;
	String serverName;
	String hostName;
	long timestamp;	
	
	public ServerEvent(String message, int id, String serverName, String hostName){
		this.message = message;
		this.id = id;
		this.serverName = serverName;
		this.hostName = hostName;
		// Stamped when the event is built, not when a listener gets it.
		timestamp = System.currentTimeMillis();
	}
	
	public int getId(){
		return id;
	}
	
	public String getMessage(){
		return message;
	}
	
	public String getServerName(){
		return serverName;
	}
	
	public String toString(){
		return new StringBuffer("[").append(id).append("] Server ").append(serverName).append(": ").append(message).toString();
	}

	public long getTimestamp(){
		return timestamp;
	}

	public String getHostName() {
		return hostName;
	}

}
