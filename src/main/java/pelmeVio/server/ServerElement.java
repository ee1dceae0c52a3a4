package pelmeVio.server;

import pelmeVio.views.PhoneBookServerPropertySource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * 
 * ServerElement represents a runtime server 
 */
public class ServerElement implements IAdaptable, IWorkbenchAdapter {

	//server attributes
	PhoneBookClient connection;
	ServerThread serverThread;
	ILaunch launch;
	String name;
	String hostname;
	int port;
	boolean local;
	/**
	 * available and full start false and are set by the model's monitor thread.
	 */
	boolean available;
	boolean full;
	
	public ServerElement(String name, String host, int port, boolean isLocal) {
		// Each element owns one client for its host and port; the monitor thread polls through it.
		connection = new PhoneBookClient(host, port);
		this.name = name;
		this.hostname = host;
		this.port = port;
		this.local = isLocal;
	}

	/**
	 * This method is used by the property sheet implementation, which
	 * expects the object selected in the navigator to be adaptable to
	 * IPropertySource
	 */
	public Object getAdapter(Class adapter) {
		// Only IPropertySource yields an adapter, and every other type gets null.
		if (adapter == IPropertySource.class) {
			return new PhoneBookServerPropertySource(this);
		}
		return null;
	}

	/**
	 * IWorkbenchAdapter implementation.
	 */
	public Object[] getChildren(Object o) {
		return null;
	}
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}
	public String getLabel(Object o) {
		return ""; //$NON-NLS-1$
	}
	public Object getParent(Object o) {
		return null;
	}

	/**
	 * Start server
	 * @throws Exception
	 */
	public synchronized void start() throws Exception {
		// Does nothing while a launch is still running; after termination a new launch replaces
		// it.
		if (launch == null || launch.isTerminated()) {
			try {
				ServerLauncher launcher = new ServerLauncher();
				// The port is the only program argument passed to the server's main class.
				launch = launcher.launch(PhoneBookServer.class.getName(),
					Integer.toString(getPort()));
			}
			catch (Exception e) {
                // A failed launch leaves launch null, so a later start tries again.
                launch = null;
                throw e;			
			}
		}
	}
	
	public synchronized void stop() throws DebugException {
		if (launch != null && launch.canTerminate()) {
			try {
				launch.terminate();
			}
			finally {
				// Cleared even when terminate throws, so start can launch again.
				launch = null;
			}
		}
	}

	public PhoneBookClient getConnection() {
		return connection;
	}

	public String toString() {
		return getName();
	}

	/**
	 * 
	 * ServerThread encapsulates a PhoneBook server
	 */
	static class ServerThread extends Thread {
		PhoneBookServer server;
		
		final ServerElement element;
		
		ServerThread(ServerElement element) {
			this.element = element;
		}
		
		public void run() {
			try {
				server = new PhoneBookServer(element.port, null);
				server.start();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Get the launch
	 * @return ILaunch
	 */
	public ILaunch getLaunch() {
		return launch;
	}

	/**
	 * @return Returns the local.
	 */
	public boolean isLocal() {
		return local;
	}

	/**
	 * Get the name
	 * @return String name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the hostname.
	 * @return String host
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Returns the port.
	 * @return int port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the server available flag
	 * @return boolean available
	 */
	public boolean isAvailable() {
		return available;
	}
	
	public void setAvailable(boolean flag) {
		available = flag;
	}

	public boolean isFull(){
		return full;
	}
	
	public void setFull(boolean flag){
		this.full = flag;
	}


}
