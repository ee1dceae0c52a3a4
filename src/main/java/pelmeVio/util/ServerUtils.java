package pelmeVio.util;

import pelmeVio.server.ServerElement;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ServerUtils {

	/*
	 * For the memento children, find the same server element The memento is the XML-based storage 
	 * of data while sleeping (views, etc.)
	 */
	public static boolean foundChild(IMemento child, ServerElement element) {
		// These keys must match those written by the content provider's dispose. The port is
		// compared as a decimal string, so port 8080 matches only "8080".
		String name = child.getString("Name"); //$NON-NLS-1$
		String host = child.getString("Host"); //$NON-NLS-1$
		String port = child.getString("Port"); //$NON-NLS-1$
		
		// See if the name, host, port is the same. If so, return true. 
		// If not, return false. 
		if (  name.equals(element.getName()) &&
		      host.equals(element.getHostname()) &&
		      port.equals(Integer.toString(element.getPort()))){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Works on the first page of the first workbench window. A view that is not open yet is opened
	 * without keeping focus. One already open is brought to top only when activate is true. The
	 * result is null if opening fails.
	 */
	public static IViewPart showView(String viewId, boolean activate) {
		IViewPart view = null;
		
		// use the first workbench window
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		if (window != null) {
			IWorkbenchPage page = window.getPages()[0];
			if (page != null) {
				try {
					// check if the view is already open
					view = page.findView(viewId);
					if (view == null) {
						// showView activates the new view, so the previously active part is saved
						// here and reactivated afterwards to keep focus where it was.
						IWorkbenchPart activePart = page.getActivePart(); 
						view = page.showView(viewId);
						// return focus to the previously active part
						page.activate(activePart);
					} else {
						if (activate) {
							page.bringToTop(view);
						}
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		}
		return view;
	}
}
