/*
 * Builds a two-column table viewer whose input is an array of PhoneBookEntry. ArrayContentProvider
 * turns each array element into a row, and EntryLabelProvider fills the name and number cells.
 * getViewer exposes the viewer so other code can set its input, and setFocus hands the view's
 * focus to the table.
 */
package pelmeVio.views;

import pelmeVio.server.PhoneBookEntry;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the phone book entries of the server selected in the server list, one row an entry. The
 * input is the PhoneBookEntry array set by the list's content provider, or null for none.
 */
public class PhoneBookContentView extends ViewPart {

	private TableViewer viewer;

	public void createPartControl(Composite parent) {
		// FULL_SELECTION highlights the whole row rather than only its first cell.
		viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = viewer.getTable();
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Name");
		tableColumn.setWidth(200);
		tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("Phone number");
		tableColumn.setWidth(200);
		// Column titles only appear once headers are made visible.
		table.setHeaderVisible(true);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new EntryLabelProvider());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Column 0 is the name, column 1 the phone number.
	 */
	static class EntryLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		public String getColumnText(Object element, int columnIndex) {
			PhoneBookEntry entry = (PhoneBookEntry) element;
			// Any index other than 0 gives the phone number; an element that is not a
			// PhoneBookEntry makes the cast throw ClassCastException.
			return columnIndex == 0 ? entry.getName() : entry.getPhoneNumber();
		}
	}

}
