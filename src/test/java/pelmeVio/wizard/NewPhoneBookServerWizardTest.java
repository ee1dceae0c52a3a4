/*
 * Tests the wizard that creates a phone book server, opened the way File > New > Other... does.
 * Before each test it looks the wizard up by id in the new-wizard registry and initializes it with
 * an empty selection. It then opens it without blocking and keeps its page and Finish button in
 * fields for the tests to use. After each test the dialog is closed. The tests check that Finish
 * stores the server in the model and the list view, and they check the field validation.
 */
package pelmeVio.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pelmeVio.WorkbenchTestCase;
import pelmeVio.server.ServerElement;

public class NewPhoneBookServerWizardTest extends WorkbenchTestCase {

	WizardDialog dialog;
	NewPhoneBookServerWizardPage page;
	Button finish;

	//opens the wizard as File > New > Other... does
	@Before
	public void open() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("pelmeVio.wizard.NewPhoneBookServerWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (NewPhoneBookServerWizardPage) dialog.getCurrentPage();
		finish = button(dialog.getShell(), "Finish");
	}

	@After
	public void close() {
		// Runs even when a test fails, so no dialog is left open for the next test.
		dialog.close();
	}

	@Test
	public void finishAddsTheServer() throws Exception {
		page.name.setText("Main");
		page.host.setText("localhost");
		// Surrounding spaces must be trimmed, so the stored port is 4711.
		page.port.setText(" 4711 ");
		// The local option is enabled only while the host is "localhost".
		assertTrue(page.isLocal.isEnabled());
		page.isLocal.setSelection(true);
		press(finish);
		ServerElement element = (ServerElement) model().getContent().get(0);
		assertEquals("Main localhost 4711 true", element.getName() + " " + element.getHostname() + " " + element.getPort() + " " + element.isLocal());
		assertEquals("Main", listView().getViewer().getTable().getItem(0).getText());
	}

	@Test
	public void finishNeedsEveryFieldAndANumericPort() throws Exception {
		page.name.setText("Main");
		page.host.setText("localhost");
		page.isLocal.setSelection(true);
		// Changing the host away from localhost must disable the local option and clear it.
		page.host.setText("remote");
		assertFalse(page.isLocal.isEnabled());
		assertFalse(page.isLocal.getSelection());
		// Finish is still disabled here because the port is empty.
		assertFalse(finish.isEnabled());
		page.port.setText("47a1");
		assertFalse(finish.isEnabled());
		assertEquals("Port entry should be a number", page.getErrorMessage());
		page.port.setText("4711");
		assertTrue(finish.isEnabled());
		assertNull(page.getErrorMessage());
		// A blank name disables Finish even though every other field is valid.
		page.name.setText(" ");
		assertFalse(finish.isEnabled());
	}
}
