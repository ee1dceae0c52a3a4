/*
 * Supplies the server list table with its rows and reacts to a row selection by loading that
 * server's phone book entries into the content view and showing the entry count on the list view's
 * status line. The model is taken from the plugin singleton when the provider is built, and the
 * list view reads it back through getModel to set the table input. On dispose, every server in the
 * model is written as a "Server" child of a "Monitor" memento into connection.xml, using the same
 * Name, Host and Port keys that ServerUtils.foundChild compares.
 */
package pelmeVio.views;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import pelmeVio.ServersPlugin;
import pelmeVio.model.ServerListModel;
import pelmeVio.server.PhoneBookClient;
import pelmeVio.server.PhoneBookEntry;
import pelmeVio.server.ServerElement;
import pelmeVio.util.ServerUtils;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

//--------------------------------------
//
// Provides content to the view that
// displays the list of Servers
//
//--------------------------------------
class PhoneBookServerListContentProvider implements IStructuredContentProvider, ISelectionChangedListener
{
  // Fields
  private ServerListModel model = ServersPlugin.getDefault().getModel();
  /**
   * The list view that owns this provider; refreshContentView uses its site to reach the status
   * line.
   */
  private PhoneBookServerListView view;
  
  
  //-------------------------------------------------------
  //
  // PhoneBookServerListContentProvider
  //
  // Purpose: Constructor.
  //
  //-------------------------------------------------------
  public PhoneBookServerListContentProvider(PhoneBookServerListView view)
  {
    this.view = view;
  }
  
  
  //----------------------------------------
  //
  // inputChanged
  //
  //----------------------------------------
  public void inputChanged(Viewer v, Object oldInput, Object newInput)
  {
  }
  
  
  //----------------------------------------
  //
  // dispose
  //
  // Purpose: Saves the server list to
  //          connection.xml in the plugin
  //          state location.
  //
  //----------------------------------------
  public void dispose()
  {
	// Builds the whole memento in memory first, one child per model element, so the file is
	// written in one save.
	XMLMemento memento = XMLMemento.createWriteRoot("Monitor"); //$NON-NLS-1$
	Iterator  it = model.getContent().iterator();
	while (it.hasNext()) {
		ServerElement element = (ServerElement)it.next();
		IMemento child = memento.createChild("Server"); //$NON-NLS-1$
		child.putString("Name", element.getName()); //$NON-NLS-1$
		child.putString("Host", element.getHostname()); //$NON-NLS-1$
		child.putString("Port", Integer.toString(element.getPort())); //$NON-NLS-1$
		// All values are stored as strings, so a port of 8080 is saved as "8080" and read back the
		// same way by foundChild.
		child.putString("IsLocal", Boolean.toString(element.isLocal())); //$NON-NLS-1$
	}
	
	// The file is recreated on every dispose, so a server removed from the model is gone from the
	// saved list.
	File file = ServersPlugin.getDefault().getStateLocation().append("connection.xml").toFile(); //$NON-NLS-1$
	try {
		Writer writer = new FileWriter(file);
		try {
			memento.save(writer);
		} finally {
			// Closing in finally releases the file even when save throws.
			writer.close();
		}
	} catch (IOException e) {
		// On failure the error is only printed and the previous file may be left truncated or
		// unchanged.
		e.printStackTrace();
	}
  }
  
  
  //----------------------------------------------------
  //
  // getElements
  //
  // Purpose: Converts the content of the model into an
  //          array.
  //
  //----------------------------------------------------
  public Object[] getElements(Object parent)
  {
    // The input must be a List, which the list view supplies as model.getContent(); any other
    // input throws ClassCastException.
    return ((List)parent).toArray();
  }
  
  
  public ServerListModel getModel()
  {
    return model;
  }
  
  public  void selectionChanged(final SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof StructuredSelection) {
			// Only the first selected row is used, so selecting three servers shows the entries of
			// the first one.
			Object element = ((StructuredSelection) selection).getFirstElement();
			if (element instanceof ServerElement) {
				ServerElement serverElement = (ServerElement) element;
				refreshContentView(serverElement);
			}
		}
  }
  
  
  public void refreshContentView(final ServerElement serverElement) {
	  	// With activate false, showView opens the content view if it is closed and hands focus
	  	// back to the part that had it; an already open view is not brought to the top. It may
	  	// return null, which is why the viewer is checked below.
	  	PhoneBookContentView contentView = (PhoneBookContentView) ServerUtils.showView("pelmeVio.views.PhoneBookContentView", false); //$NON-NLS-1$
		Viewer contentViewer = null;
		if (contentView != null) {
			contentViewer = contentView.getViewer();
		}
				
		IStatusLineManager statusLineManager = view.getViewSite().getActionBars().getStatusLineManager();
		
		try
		{
			// getConnection, getEntries and getEntryCount can throw IOException, which sends
			// control to the catch below.
			PhoneBookClient connection = serverElement.getConnection();
	 	    if (contentViewer != null) {
	 			contentViewer.setInput(connection.getEntries());
	 			contentViewer.refresh();
	 	    }
	 	   // For a server named "Alpha" holding 3 entries this shows "Number of entries in Alpha
	 	   // is 3".
	 	   statusLineManager.setMessage(new StringBuffer("Number of entries in ").append(serverElement.getName()).append(" is ").append(connection.getEntryCount()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			// set message is not connected if server is down
			if (contentView != null) {
	 			// Replaces the whole table with a single placeholder entry so old entries from
	 			// another server are not left on screen.
	 			contentViewer.setInput(new PhoneBookEntry[]{new PhoneBookEntry("Server not connected!", "")}); //$NON-NLS-1$ //$NON-NLS-2$
	 	    	contentViewer.refresh();
	 	    }
			
			// The status line gets "Server Alpha is unreachable " in place of the entry count.
			statusLineManager.setMessage(new StringBuffer("Server ").append(serverElement.getName()).append(" is unreachable ").toString());  //$NON-NLS-1$//$NON-NLS-2$
		}
		
	}
}
