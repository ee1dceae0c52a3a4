/*
 * Tests the wizard that adds an entry to a phone book, driving it through the workbench UI. The
 * first test opens the wizard from the list view's "Add entry" menu item. Because that opening
 * blocks, it fills the fields from a runnable queued beforehand and records the Finish button's
 * state after each change. It then checks that the entry reached the connection and the content
 * view. The second test opens the wizard without blocking against a server on a free port, and
 * expects an error while the dialog stays open.
 */
package pelmeVio.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

import pelmeVio.WorkbenchTestCase;
import pelmeVio.server.PhoneBookEntry;
import pelmeVio.server.PhoneBookServerTest;
import pelmeVio.server.ServerElement;
import pelmeVio.views.PhoneBookContentView;

public class AddPhoneBookEntryWizardTest extends WorkbenchTestCase {

	@Test
	public void addEntryFinishesOnlyWithNameAndNumber() throws Exception {
		ServerElement element = define("Book", serve(), false);
		select(element);
		// The wizard's dialog blocks, so its fields are filled from the dialog's own event loop.
		final StringBuffer finishEnabled = new StringBuffer();
		// asyncExec runs only once the event loop turns, which first happens inside the dialog's
		// blocking open, so the dialog can be found here.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = Display.getCurrent().getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].getData() instanceof WizardDialog) {
						AddPhoneBookEntryWizardPage page = (AddPhoneBookEntryWizardPage) ((WizardDialog) shells[i].getData()).getCurrentPage();
						Button finish = button(shells[i], "Finish");
						finishEnabled.append(finish.isEnabled());
						page.name.setText("Ann");
						// A number of only whitespace must still leave Finish disabled, giving the
						// second "false".
						page.phoneNumber.setText(" ");
						finishEnabled.append(' ').append(finish.isEnabled());
						page.phoneNumber.setText("555 1234");
						finishEnabled.append(' ').append(finish.isEnabled());
						press(finish);
						return;
					}
				}
				// If the wizard shell is not up yet, re-queue this runnable so it polls again on a
				// later loop turn.
				Display.getCurrent().asyncExec(this);
			}
		});
		press(menuItem(listView().getViewer().getControl(), "Add entry"));
		// Expected: disabled when empty, disabled with a blank number, enabled once both are
		// filled.
		assertEquals("false false true", finishEnabled.toString());
		PhoneBookEntry[] entries = element.getConnection().getEntries();
		assertEquals(1, entries.length);
		assertEquals("Ann", entries[0].getName());
		// Column 0 of the first row holds the name and column 1 the number.
		TableItem row = ((PhoneBookContentView) page().showView(CONTENT)).getViewer().getTable().getItem(0);
		assertEquals("Ann 555 1234", row.getText(0) + " " + row.getText(1));
	}

	@Test
	public void finishWithTheServerDownKeepsTheWizardOpen() throws Exception {
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), new AddPhoneBookEntryWizard(define("Down", PhoneBookServerTest.freePort(), false)));
		// Non-blocking open returns at once, so the test drives the page directly.
		dialog.setBlockOnOpen(false);
		dialog.open();
		AddPhoneBookEntryWizardPage page = (AddPhoneBookEntryWizardPage) dialog.getCurrentPage();
		page.name.setText("Ann");
		page.phoneNumber.setText("111");
		press(button(dialog.getShell(), "Finish"));
		// String.valueOf turns a missing message into "null", so the assertion fails instead of
		// throwing.
		assertTrue(String.valueOf(page.getErrorMessage()).startsWith("Entry cannot be sent: "));
		// A shell that is still present shows that the failed finish did not close the dialog.
		assertNotNull(dialog.getShell());
		dialog.close();
	}
}
