package pelmeVio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import pelmeVio.model.ServerListModel;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 * <p>
 */
public class ServersPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static ServersPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	public final static String FILENAME = "connection.xml"; //file name to read in

	/**
	 * The constructor.
	 */
	public ServersPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		// The shared instance is set before the model is built, because the ServerListModel
		// constructor reaches the plugin through getDefault().
		plugin = this;
		model = new ServerListModel();
		try {
			resourceBundle = ResourceBundle.getBundle("MonitorProject.MonitorProjectPluginResources");
		} catch (MissingResourceException x) {
			// When the bundle is missing, resourceBundle stays null.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static ServersPlugin getDefault() {
		return plugin;
	}

	//server list model
	private ServerListModel model;

	//the monitor thread must not outlive the plugin
	public void stop(BundleContext context) throws Exception {
		model.stopMonitor();
		super.stop(context);
	}

	//returns the model
	public ServerListModel getModel() {
		return model;
	}

}
