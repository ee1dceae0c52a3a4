package pelmeVio.model;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import pelmeVio.ServersPlugin;
import pelmeVio.preferences.ServerPreferencesPage;
import pelmeVio.server.ServerElement;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * ServerListModel hold a list of known servers
 */

public class ServerListModel {

	//tag names 
	public static final String TOPENTRY = "Monitor";
	public static final String SERVERENTRY = "Server";
	public static final String NAME = "Name";
	public static final String HOST = "Host";
	public static final String PORT = "Port";
	public static final String ISLOCAL = "IsLocal";
	public static final int MAXENTRIES = 10;
	public static final int REFRESHRATE = 10;
	
	//list of server elements
	private List serverElements = Collections.synchronizedList(new ArrayList());
	//list of registered listeners
	private List serverListeners = new ArrayList();
	//list of registered property listeners
	private List propertyChangeListeners = new ArrayList();
	//thread for monitoring
	private volatile Thread monitorThread;
	//interval in milliseconds at which servers are monitored
	private int monitorInterval;
	//max number of entries to be monitored
	private int maxEntries;

	/**
	 * Constructor
	 */
	public ServerListModel() {
		// The connection file lives in the plugin state location; it is created empty when absent.
		File file = ServersPlugin.getDefault().getStateLocation().append(ServersPlugin.FILENAME).toFile();
		try {
			if (!file.exists())
				file.createNewFile();
				
			FileReader reader = new FileReader(file);

			try {
				// A file that does not parse, such as a newly created empty one, goes to the
				// WorkbenchException branch, which starts the monitor on an empty root.
				XMLMemento element = XMLMemento.createReadRoot(reader);
				initContentFromFile(element);
			} catch (WorkbenchException exc) {
				initContentFromFile(XMLMemento.createWriteRoot(TOPENTRY));
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// Other failures, such as a file that cannot be read, are printed.
			e.printStackTrace();
		}
		IPreferenceStore store = ServersPlugin.getDefault().getPreferenceStore();
		maxEntries = store.getInt(ServerPreferencesPage.P_MAXENTRIES);
		// A value of 0 from the store falls back to MAXENTRIES (10).
		if (maxEntries==0) maxEntries = ServerListModel.MAXENTRIES;
		// The preference is in seconds, so 5 becomes 5000 ms; 0 falls back to 10000 ms.
		monitorInterval = store.getInt(ServerPreferencesPage.P_REFRESHINTERVAL) * 1000;
		if (monitorInterval==0) monitorInterval = ServerListModel.REFRESHRATE * 1000;
	}

	
	/**
	 * Adds the property change listener.
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
	}

	/**
	 * Fire property change event
	 */
	public void firePropertyChangeListeners(PropertyChangeEvent event) {
		// Listeners run on the caller's thread; add and remove pass a null event, so listeners
		// must accept null.
		Iterator iterator = propertyChangeListeners.iterator();
		while(iterator.hasNext()) {
			IPropertyChangeListener element = (IPropertyChangeListener) iterator.next();
			element.propertyChange(event);
		}
	}

	/**
	 * Read server elements from the XML memento into the list model
	 * and start the monitor thread
	 */
	public void initContentFromFile(XMLMemento element) throws IOException {
		// Boolean.valueOf treats a missing IsLocal as false; an entry with a missing or non-numeric
		// Port is printed and skipped.
		IMemento[] children = element.getChildren(SERVERENTRY);
		for (int i = 0; i < children.length; i++) {
			String name = children[i].getString(NAME);
			String host = children[i].getString(HOST);
			String port = children[i].getString(PORT);
			String local = children[i].getString(ISLOCAL);
			boolean isLocal = Boolean.valueOf(local).booleanValue();
			try {
				ServerElement serverElement = new ServerElement(name, host, Integer.parseInt(port), isLocal);
				serverElements.add(serverElement);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		//start monitor thread
		monitorThread = new MonitorThread(this);
		// Started only after every element is loaded; the run loop lasts as long as monitorThread
		// refers to this thread.
		monitorThread.start();
	}

	//returns content of serverElements list
	public List getContent() {
		// Returns the live list, not a copy.
		return serverElements;
	}

	//ends the monitor thread after its current pass, performed when the plugin stops
	public void stopMonitor() {
		monitorThread = null;
	}

	/**
	 * Add Server
	 * 
	 * @param element
	 */
	public void addServerElement(ServerElement element) {
		serverElements.add(element);
		// Fired with a null event.
		firePropertyChangeListeners(null);
	}

	/**
	 * Remove Server
	 * 
	 * @param element
	 */
	public void removeServerElement(ServerElement element) {
		serverElements.remove(element);
		firePropertyChangeListeners(null);	
	}
	
	/**
	 * Add server event listener
	 */
	public synchronized void addServerListener(IServerListener listener) {
		// Null is ignored and a listener is added only once.
		if (listener != null) {
			if (! serverListeners.contains(listener))
				serverListeners.add(listener);
		}
	}

	/**
	 * Remove server event listener
	 */
	public synchronized void removeServerListener(IServerListener listener) {
		if (listener != null) 
			serverListeners.remove(listener);
	}

	/**
	 * Launch a thread to poll known servers
	 * and fire appropriate listener events 
	 */
	static class MonitorThread extends Thread {
		
		final ServerListModel model;
		
		MonitorThread(ServerListModel model) {
			this.model = model;
		}
		
		/**
		 * Launch a thread to poll known servers
		 * and fire appropriate listener events 
		 */
		public void run() {
			// Clearing or replacing model.monitorThread ends the loop after the current pass and
			// sleep.
			while (model.monitorThread == this) {
				// The pass works on a copy of the list, so elements added or removed meanwhile are
				// seen on the next pass.
				ServerElement[] elements = (ServerElement[])
				model.serverElements.toArray(new ServerElement[0]);
				for (int i = 0; i < elements.length; i++) {
					ServerElement element = elements[i];
					try {
						//check if server is available, capture snapshot 
						int entryCount = element.getConnection().getEntryCount();
						// Elements start unavailable, so the first successful poll fires a started
						// event; after that it fires only on the change from offline to online.
						if (!element.isAvailable()) {
							element.setAvailable(true);
							model.notifyStarted(new ServerEvent("Server started",1,element.getName(),element.getHostname()));
						}
						//check if server is full
						if (!element.isFull() && entryCount >= model.maxEntries){
							element.setFull(true);
							model.notifyUpdate(new ServerEvent("Max number of entries reached",2,element.getName(),element.getHostname()));
						}
						else if (entryCount < model.maxEntries)
							element.setFull(false);
					} catch (IOException e) {
						//No server found
						if (element.isAvailable()) {
							// Stopped fires only when the server was available, so a server that
							// never answered produces no event.
							element.setAvailable(false);
							model.notifyStopped(new ServerEvent(new StringBuffer("Server offline. ").append(e.getMessage()).toString(),1,element.getName(),element.getHostname()));
						}
					}
				}
				try {
					// The interval is read on every pass, so resetParameters takes effect after
					// the current sleep; an interrupt just starts the next pass early.
					Thread.sleep(model.monitorInterval);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	//notify server started event
	synchronized void notifyStarted(ServerEvent event) {
		// Listeners are called on the monitor thread while it holds the model's lock, not on the
		// UI thread.
		Iterator it = serverListeners.iterator();
		while (it.hasNext()) {
			IServerListener listener = (IServerListener) it.next();
			listener.serverStarted(event);
		}
	}

	//notify server stopped event
	synchronized void notifyStopped(ServerEvent event) {
		Iterator it = serverListeners.iterator();
		while (it.hasNext()) {
			IServerListener listener = (IServerListener) it.next();
			listener.serverStopped(event);
		}
	}
	
	synchronized void notifyUpdate(ServerEvent event) {
		Iterator it = serverListeners.iterator();
		while (it.hasNext()) {
			IServerListener listener = (IServerListener) it.next();
			listener.serverUpdate(event);
		}
	}

	/**
	 * Reset parameters, performed by preference page
	 * @param newMaxEntries
	 * @param newMonitorInterval
	 */
	public void resetParameters(int newMaxEntries, int newMonitorInterval) {
		// Values are stored without checks; the interval is in milliseconds and both apply on the
		// next monitor pass.
		this.maxEntries = newMaxEntries;
		this.monitorInterval = newMonitorInterval;
	}

}
