/*
 * Shows the servers of the plugin model in a table and offers context-menu actions to add a phone
 * book entry, start, stop or remove the selected server. createPartControl registers the content
 * provider both as the table's content source and as its selection listener, sets the model's list
 * as input and subscribes monitorListener to the model; dispose unsubscribes it. Every model event
 * is written to the log view and then triggers a table refresh that is posted to the display
 * thread, since notifications can arrive from the monitor thread. Start and stop are enabled or
 * disabled from the selected server's state each time the context menu opens.
 */
package pelmeVio.views;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import pelmeVio.ServersPlugin;
import pelmeVio.model.IServerListener;
import pelmeVio.model.ServerEvent;
import pelmeVio.model.ServerListModel;
import pelmeVio.server.ServerElement;
import pelmeVio.util.ServerUtils;
import pelmeVio.wizard.AddPhoneBookEntryWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

//--------------------------------------
//
// PhoneBookServerListView
//
//--------------------------------------
public class PhoneBookServerListView extends ViewPart
{
  // Fields
  TableViewer viewer;
  /**
   * The actions are created once in makeActions and added to the menu on each opening by
   * fillContextMenu, which also sets their enabled state.
   */
  private Action removeAction;
  private Action addEntryAction;
  private Action startAction;
  private Action stopAction;
  /**
   * Besides feeding the table, the provider holds the model that getModel returns.
   */
  PhoneBookServerListContentProvider contentProvider;
  
  
  //------------------------------------
  //
  // ViewLabelProvider
  //
  //------------------------------------
  static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
  {
	final PhoneBookServerListView view;
    
    ViewLabelProvider(PhoneBookServerListView view) {
      this.view = view;
	}
    
    //---------------------------------------------------
    //
    // getColumnText
    //
    // Purpose: Returns label content
    //
    //---------------------------------------------------
    public String getColumnText(Object obj, int index)
    {
      // The table has a single column, so every index gets the same text, which
      // LabelProvider.getText takes from the element's toString.
      return getText(obj);
    }
    
    
    //-----------------------------------------------------
    //
    // getColumnImage
    //
    // Purpose: Returns label image
    //
    //-----------------------------------------------------
    public Image getColumnImage(Object obj, int index)
    {
      return getImage(obj);
    }
    
    
    //-----------------------------------------------------
    //
    // getImage
    //
    // Purpose: Returns label image
    //
    //-----------------------------------------------------
    public Image getImage(Object obj)
    {
      // Get the URL for the Images directory
      URL installURL = ServersPlugin.getDefault().getDescriptor().getInstallURL();
      
      // Now complete the path from the icon folder
      URL url = null;
      
      try
      {
        // Set the url depending on the object type
        if (obj instanceof ServerElement)
        {
          // A reachable server gets the start icon and an unreachable one the stop icon; other
          // objects leave url null.
          boolean alive = ((ServerElement)obj).isAvailable();
          if (alive) 
            url = new URL(installURL, "icons/start.gif"); //$NON-NLS-1$
          else
            url = new URL(installURL, "icons/stop.gif"); //$NON-NLS-1$
        }
      }
      catch (MalformedURLException e)
      {
    	  e.printStackTrace();
      }
      
      // Construct an image descriptor once per icon: the plugin's registry creates its image and
      // disposes it when the plugin stops
      ImageRegistry registry = ServersPlugin.getDefault().getImageRegistry();
      // The URL string is the registry key, so all running servers share one start image;
      // String.valueOf turns a null URL into the key "null" instead of throwing.
      String key = String.valueOf(url);
      Image image = registry.get(key);
      if (image == null) {
        ImageDescriptor desc = ImageDescriptor.createFromURL(url);
        registry.put(key, desc);
        image = registry.get(key);
      }
      return image;
    }
  }
  

  //-------------------------------------
  //
  // createPartControl
  //
  //-------------------------------------
  public void createPartControl(Composite parent)
  {
    // MULTI lets several rows be selected, but the actions and the content view only act on the
    // first one.
    viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    contentProvider = new PhoneBookServerListContentProvider(this);
	viewer.setContentProvider(contentProvider);
    // The provider listens to selection so that clicking a server loads its entries into the
    // content view.
    viewer.addSelectionChangedListener(contentProvider);
    viewer.setLabelProvider(new ViewLabelProvider(this));
	
    
    // Set the input
    ServerListModel model = contentProvider.getModel();
    // Without a model the table stays empty and no listener is registered.
    if (model != null) {
    	viewer.setInput(model.getContent());
    	model.addServerListener(monitorListener);
    }

	// Actions exist before the menu is hooked, so fillContextMenu always finds them built.
	makeActions();
	hookContextMenu();
	contributeToActionBars();
    // Publishes the table's selection to the workbench so other parts can follow the selected
    // server.
    getSite().setSelectionProvider(viewer);
  }
  
  
  private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing so fillContextMenu rebuilds it with the current
		// selection and enablement.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				PhoneBookServerListView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins contribute items into the "Additions"
		// group.
		getSite().registerContextMenu(menuMgr, viewer);
	}
  
	private void contributeToActionBars() {
		getViewSite().getActionBars();
	}
  
  private void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator("Additions")); //$NON-NLS-1$
		
			// With no server selected the menu holds only the separator.
			if (getElementSelected() != null) {
			// if a server is selected
			manager.add(addEntryAction);
			manager.add(startAction);
			manager.add(stopAction);
			manager.add(removeAction);
			
			// Local with a launch: start only when terminated, stop only while running. Local with
			// no launch but reachable: both off. Local and unreachable: start only. Remote: both
			// off.
			ServerElement element = getElementSelected();
			if (element.isLocal()) {
				if (element.getLaunch() != null) {
					if (element.getLaunch().isTerminated()) {
						startAction.setEnabled(true);
						stopAction.setEnabled(false);
					} else {
						startAction.setEnabled(false);
						stopAction.setEnabled(true);
					}
				} else if (element.isAvailable()) {
					startAction.setEnabled(false);
					stopAction.setEnabled(false);
				} else {
					// could not connect, must have died
					startAction.setEnabled(true);
					stopAction.setEnabled(false);
				}
			} else {
				// server is a remote server, not local VM
				startAction.setEnabled(false);
				stopAction.setEnabled(false);
			}
		}
	}
  
  private void makeActions() {
		// The shell is captured here so the add-entry wizard dialog can be parented to it later.
		final IWorkbenchPartSite site = getSite();
		final Shell shell = site.getShell();
		
		URL installURL = ServersPlugin.getDefault().getDescriptor().getInstallURL();
		 ImageDescriptor descriptor = null;
		try {
		  // If the URL cannot be built the descriptor stays null and the action is shown without
		  // an image.
		  descriptor = ImageDescriptor.createFromURL(new URL(installURL, 
		      		"icons/remote.gif")); //$NON-NLS-1$
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} 
		
		final IWorkbenchWindow window = getViewSite().getWorkbenchWindow();
		addEntryAction =  new Action() {
			public void run() {
				// if it is not running, then don't show the wizard. 
				try {
					// Probes the server: an IOException means it is unreachable, and the action
					// returns quietly without opening the wizard.
					getElementSelected().getConnection().getEntryCount();
				} catch (IOException exc) {
					return;
				}
				
				AddPhoneBookEntryWizard wizard = new AddPhoneBookEntryWizard(getElementSelected());
				WizardDialog dialog = new WizardDialog(shell, wizard);				
				dialog.create();
				dialog.open();
				// Runs whether the wizard was finished or cancelled, reloading the entries so a
				// new one appears.
				contentProvider.refreshContentView(getElementSelected());
			}
		};
			
			addEntryAction.setText("Add entry");
			addEntryAction.setToolTipText("Add entry");
			addEntryAction.setImageDescriptor(descriptor );
					
			startAction = new Action() {
				public void run() {
					try {
						ServerElement element = getElementSelected();
						element.start();
						// The content view sets its own status message, so the started message
						// goes after it.
						contentProvider.refreshContentView(element);
						updateStatus(new StringBuffer("Server ").append(element.getName()).append(" started").toString()); //$NON-NLS-1$ //$NON-NLS-2$
						// Queues a table refresh so the server's icon switches to the running
						// state.
						refresh();
					} catch (Exception e) {
						// Any failure, including a null selection, is shown in an error dialog
						// titled with the action's text.
						MessageDialog.openError(window.getShell(),
								getText(), new StringBuffer("Server cannot be started: ").append(e.toString()).toString()); //$NON-NLS-1$
					} 
				}
			};
			startAction.setText("Start");
			startAction.setToolTipText("start");
			startAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
					getImageDescriptor("IMG_OBJS_BKMRK_TSK")); //$NON-NLS-1$
					
			stopAction = new Action() {
				public void run() {
					try {
						ServerElement element = getElementSelected();
						element.stop();
						// The table refresh is queued before the content view is reloaded; the
						// reload then shows the unreachable placeholder if the server no longer
						// answers.
						refresh();
						contentProvider.refreshContentView(element);
						updateStatus(new StringBuffer("Server ").append(element.getName()).append(" stopped ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (Exception e) {
						MessageDialog.openError(window.getShell(),
								getText(), new StringBuffer("Server cannot be stopped: ").append(e.toString()).toString()); //$NON-NLS-1$
					} 
				}
			};
			stopAction.setText("Stop");
			stopAction.setToolTipText("stop");
			// Stop starts disabled; fillContextMenu sets the real state once a server is selected.
			stopAction.setEnabled(false);
			stopAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
					getImageDescriptor("IMG_OBJS_BKMRK_TSK")); //$NON-NLS-1$
			 
			removeAction = new Action() {
				public void run() {
					ServerElement element = getElementSelected();
					// The removed server is no longer in the model, so the provider's next dispose
					// leaves it out of connection.xml.
					getModel().removeServerElement(element);
					viewer.refresh();
					
					// clear the content view
					PhoneBookContentView contentView = (PhoneBookContentView) ServerUtils.showView("pelmeVio.views.PhoneBookContentView", false); //$NON-NLS-1$
					contentView.getViewer().setInput(null);
				}
			};
			removeAction.setText("Remove");
			removeAction.setToolTipText("remove");
			removeAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
					getImageDescriptor("IMG_TOOL_DELETE"));  //$NON-NLS-1$  	    
	 } 
  
  
  public void updateStatus(String message) {
		IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager(); 
		statusLineManager.setMessage(message);
	}
  
  public ServerElement getElementSelected()
  {
    ISelection selection = viewer.getSelection();
    // The cast relies on the table always giving a structured selection; an empty selection yields
    // null from getFirstElement and so null here.
    Object obj = ((IStructuredSelection) selection).getFirstElement();
    if (obj instanceof ServerElement) {
      return (ServerElement) obj;
    } else {
      return null;
    }
  }
  
  
  public void setFocus()
  {
    viewer.getControl().setFocus();
  }
  
  
  public void dispose()
  {
    // The model outlives the view: a closed view must not be called by the monitor thread.
    getModel().removeServerListener(monitorListener);
    // The listener is removed before the superclass releases the part.
    super.dispose();
  }

  
  public TableViewer getViewer()
  {
	return viewer;
  }
  
  
  public ServerListModel getModel()
  {
	return contentProvider.getModel();
  }
  
  void log(final ServerEvent event) {
	  try {
			// The log view is opened without taking focus; any failure is printed so the caller's
			// refresh still runs.
			final ServerLogView logView = (ServerLogView) ServerUtils.showView("pelmeVio.views.ServerLogView", false); //$NON-NLS-1$
			if (logView != null) {
				logView.addLogEntry(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

  }
  
  
  void refresh() {
	  // asyncExec moves the refresh onto the display thread, because SWT widgets may only be
	  // touched there and listener calls can come from another thread.
	  viewer.getTable().getDisplay().asyncExec(refreshOperation);
  }
	  
	  final Runnable refreshOperation = new Runnable() {
	    public void run() {
	    	// The queued runnable may run after the view was closed, so a disposed table is
	    	// skipped.
	    	if (!viewer.getTable().isDisposed()) {
	    		viewer.refresh();
	    	}
	    }
	  };
	  
	  /**
	   * All four event kinds are handled the same way: log the event, then refresh the table.
	   */
	  IServerListener monitorListener = new IServerListener() {
 	   	public void serverStarted(ServerEvent event) {
			log(event);
    	   	refresh();
		}

		public void serverStopped(ServerEvent event) {
			log(event);
			refresh();
		}

		public void serverUpdate(ServerEvent event) {
			log(event);
			refresh();
		}

		public void serverError(ServerEvent event) {
			log(event);
			refresh();
		}
	  };
}
