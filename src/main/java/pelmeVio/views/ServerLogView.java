/*
 * Shows server events in a five-column table tree (icon, server name, host, message, date), newest
 * first. Events arrive through addLogEntry, which prepends them to the shared list under the
 * view's lock and queues a viewer refresh on the UI thread. Each refresh makes the content
 * provider pull a fresh array from getLogs, and the label provider turns each ServerEvent into an
 * icon and column texts. A clear action on the toolbar and the context menu empties the list, and
 * selecting a row puts its message on the status line. createPartControl must run before
 * addLogEntry, since the refresh path reads the viewer it creates.
 */
package pelmeVio.views;

import java.util.ArrayList;
import java.util.Date;

import pelmeVio.model.ServerEvent;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ServerLogView extends ViewPart {

	/**
	 * Null until createPartControl runs; asyncRefresh, handleClear and setFocus all dereference
	 * it.
	 */
	private TableTreeViewer tableTreeViewer;
	/**
	 * Holds ServerEvent objects with the newest at index 0; every read and write happens while
	 * holding the view's monitor.
	 */
	private ArrayList logs = new ArrayList();
	private Action clearAction;

	/**
	 * This is a callback that will allow us
	 * to create the tableTreeViewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// FULL_SELECTION highlights the whole row rather than only the first cell.
		final TableTree tableTree = new TableTree(parent, SWT.FULL_SELECTION);
		TableLayout tlayout = new TableLayout();
		Table table = tableTree.getTable();
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("");
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Server name");		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Host");		
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Message");
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Date");
		
		// Layout data is added in the same order as the columns above: a 20 px icon column, then
		// 100 px each for name and host.
		ColumnLayoutData cLayout = new ColumnPixelData(20);
		tlayout.addColumnData(cLayout);
		
		cLayout = new ColumnPixelData(100);
		tlayout.addColumnData(cLayout);
		
		cLayout = new ColumnPixelData(100);
		tlayout.addColumnData(cLayout);
		
		// The message column is the only weighted one, so it takes whatever width the fixed
		// columns leave; true lets the user resize it.
		cLayout = new ColumnWeightData(100, true);
		tlayout.addColumnData(cLayout);			

		// The date column gets a fixed 200 px, wide enough for the default Date.toString form.
		cLayout = new ColumnPixelData(200);
		tlayout.addColumnData(cLayout);
		
		table.setLayout(tlayout);
		
		table.setHeaderVisible(true);
		tableTreeViewer = new TableTreeViewer(tableTree);
		// Both providers hold this view; the content provider ignores the viewer input and reads
		// rows from getLogs.
		tableTreeViewer.setContentProvider(new LogViewContentProvider(this));
		tableTreeViewer.setLabelProvider(new LogViewLabelProvider(this));
		tableTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
			handleSelectionChanged(e.getSelection());
		}
		});

		// context menu management
		MenuManager popupMenuManager = new MenuManager();
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager mng) {
				fillContextMenu(mng);
			}
		};
		popupMenuManager.addMenuListener(listener);
		// The menu is emptied before each showing, so fillContextMenu can add clearAction every
		// time without piling up duplicates.
		popupMenuManager.setRemoveAllWhenShown(true);
		Menu menu = popupMenuManager.createContextMenu(tableTree);
		tableTree.setMenu(menu);
		
		// The content provider ignores its argument, so this object does not affect which rows
		// appear.
		tableTreeViewer.setInput(Platform.class);
		// Publishes the table's selection to the workbench, so other parts can listen to the
		// selected events.
		getSite().setSelectionProvider(tableTreeViewer);

		ISharedImages registry = PlatformUI.getWorkbench().getSharedImages();
		// One action instance serves both the toolbar and the context menu.
		clearAction =
			new Action("Clear Monitor Log") {
			public void run() {
				handleClear();
			}
		};
		clearAction.setImageDescriptor(registry.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		clearAction.setDisabledImageDescriptor(registry.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
		clearAction.setHoverImageDescriptor(registry.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_HOVER));
		clearAction.setToolTipText("Clear Monitor Log");
		clearAction.setText("Clear Monitor Log");
		
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = bars.getToolBarManager();
		toolBarManager.add(clearAction);


	}

	/**
	 * Runs each time the context menu is about to open, just after the menu manager has removed
	 * all items.
	 */
	public void fillContextMenu(IMenuManager manager) {
		manager.add(clearAction);
	}
	

	
	/**
	 * @return the logged events, newest first
	 */
	public synchronized ServerEvent[] getLogs() {
		// Returns a new array on each call, so the viewer works on a snapshot in newest-first
		// order. Synchronized with addLogEntry and the clear, which change the list on other threads.
		return (ServerEvent[])logs.toArray(new ServerEvent[logs.size()]);
	}
	
	/**
	 * @return the viewer showing the log entries
	 */
	public TableTreeViewer getTableTreeViewer() {
		return tableTreeViewer;
	}

	/**
	 * The lock is held only while clearing the list; the refresh runs after it is released and
	 * reads the now empty list through getLogs.
	 */
	protected void handleClear() {
		BusyIndicator.showWhile(tableTreeViewer.getControl().getDisplay(), new Runnable() {
			public void run() {
				synchronized (ServerLogView.this) {
					logs.clear();
				}
				tableTreeViewer.refresh();
			}
		});
	}

	/**
	 * Inserting at the front keeps newest first. The refresh is queued rather than run here.
	 * Called on the monitor thread.
	 */
	public synchronized void addLogEntry(ServerEvent event) {
		// Inserting at index 0 shifts every existing element, so each insert costs time in
		// proportion to the log length.
		logs.add(0, event);
		// Only a runnable is queued here, so no widget work happens while this thread holds the
		// view's lock.
		asyncRefresh();
	}

	/*
	 * Do the tableTreeViewer.refresh in an asyncExec because
	 * widgets can only be accessed from the UI thread.
	 */
	private void asyncRefresh() {
		final Control control = tableTreeViewer.getControl();
		// After the view closes, entries still go into the list, but no refresh is queued.
		if (control.isDisposed())
			return;
		Display display = control.getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					// Checked again because the view may be closed between queueing and running
					// this runnable.
					if (!control.isDisposed())
						tableTreeViewer.refresh();
				}
			});
		}
	}

	public void setFocus() {
		// Focus goes to the table inside the table tree, which receives keyboard input.
		tableTreeViewer.getTableTree().getTable().setFocus();
	}
	
	private void handleSelectionChanged(ISelection selection) {
		updateStatus(selection);
	}
	/**
	 * An empty selection clears the status line; otherwise only the first selected event's message
	 * is shown, e.g. selecting three rows shows the topmost selected one.
	 */
	public void updateStatus(ISelection selection) {
		IStatusLineManager  statusLineManager = getViewSite().getActionBars().getStatusLineManager();
		if (selection.isEmpty()) {
			statusLineManager.setMessage(null);
		} else {
			ServerEvent event = (ServerEvent)  ((IStructuredSelection) selection).getFirstElement();
			statusLineManager.setMessage(event.getMessage());
		}
	}
	
	
	/**
	 * Presents the log as a flat list: no element has children or a parent.
	 */
	public class LogViewContentProvider implements ITreeContentProvider, IStructuredContentProvider {
	
		private ServerLogView logView;

		public LogViewContentProvider(ServerLogView lv) {
			logView = lv;
		}
		public void dispose() {
		}
		public Object[] getChildren(Object element) {
			return new Object[0];
		}
		public Object[] getElements(Object element) {			
			// Each refresh gets a new snapshot array, so later additions appear only on the next
			// refresh.
			return logView.getLogs();
		}
		public Object getParent(Object element) {
			return null;
		}
		public boolean hasChildren(Object element) {
			return false;
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		public boolean isDeleted(Object element) {
			return false;
		}
	}
	
	/**
	 * The images come from the workbench's shared registry, so one lookup per provider is enough.
	 */
	public static class LogViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		private Image infoImage;
		private Image errorImage;
		private Image warningImage;
		final ServerLogView serverLogView;

		public LogViewLabelProvider(ServerLogView view) {
			serverLogView = view;
			ISharedImages registry = PlatformUI.getWorkbench().getSharedImages();
			errorImage = registry.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
			warningImage = registry.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
			infoImage = registry.getImage(ISharedImages.IMG_OBJS_BKMRK_TSK);
		}
		public void dispose() {
			// the images belong to the workbench's shared registry and must not be disposed here
			super.dispose();
		}
		public Image getColumnImage(Object element, int columnIndex) {
			ServerEvent e = (ServerEvent) element;
			if (columnIndex == 0) {
				// Id 1 maps to the info image, 2 to the warning image and 4 to the error image;
				// any other id, such as 3, falls back to the info image.
				switch (e.getId()) {
					case 1 :
						return infoImage;
					case 2 :
						return warningImage;
					case 4 :
						return errorImage;
					default :
						return infoImage;
				}
			} else {
				// Only column 0 shows an image; the other columns are text only.
				return null;
			}
		}
		public String getColumnText(Object element, int columnIndex) {

			ServerEvent event = (ServerEvent) element;
			// Column 0 returns an empty string, so that cell shows only the icon.
			switch (columnIndex) {
				case 1 :		
					return event.getServerName();
				case 2 :		
					return event.getHostName();
				case 3 :		
					return event.getMessage();
				case 4 :
					// The timestamp is taken as milliseconds since the epoch and printed in the
					// default time zone.
					return new Date(event.getTimestamp()).toString();
				default :
					return "";
			}
		}
	}
	

}
