package pelmeVio.wizard;

import pelmeVio.ServersPlugin;
import pelmeVio.server.ServerElement;
import pelmeVio.util.ServerUtils;
import pelmeVio.views.PhoneBookServerListView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that defines a new phone book server and adds it
 * to the server list view.
 */

public class NewPhoneBookServerWizard extends Wizard implements INewWizard {

	/**
	 * Constructor for NewPhoneBookServerWizard.
	 */
	public NewPhoneBookServerWizard() {
		super();
	}

	//opened from File > New > Other..., nothing to take from the selection
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. It adds the new server to the model and
	 * refreshes the server list view.
	 */
	public boolean performFinish() {
		NewPhoneBookServerWizardPage page  = (NewPhoneBookServerWizardPage) getStartingPage();
		String connectionName = page.name.getText();
		String host = page.host.getText();
		// The port is read trimmed, as canFinish accepted it.
		int port = Integer.parseInt(page.port.getText().trim());
		boolean isLocal = page.isLocal.getSelection();
		
		ServerElement serverElement = new ServerElement(connectionName, host, port, isLocal);	
		// The server is added to the model only when the list view is obtained. If it is not,
		// nothing is stored, but the wizard still closes.
		PhoneBookServerListView listView = (PhoneBookServerListView)ServerUtils.showView("pelmeVio.views.PhoneBookServerListView", false);
		if (listView != null) {
			ServersPlugin.getDefault().getModel().addServerElement(serverElement);
			listView.getViewer().refresh();
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		NewPhoneBookServerWizardPage page = new NewPhoneBookServerWizardPage("", "Define new server", null);
		addPage(page);
	}
	
	/**
	 * Finish needs non-blank name, host and port, and a port that parses as an int. An old error
	 * message stays while a field is blank, because it is cleared only after the port parses.
	 */
	public boolean canFinish() {
		NewPhoneBookServerWizardPage page  = (NewPhoneBookServerWizardPage) getStartingPage();
		String connectionName = page.name.getText().trim();
		String host = page.host.getText().trim();
		String portStr = page.port.getText().trim();
		if ("".equals(connectionName) || "".equals(host) || "".equals(portStr)) {
			return false;
		}
		try {
			Integer.parseInt(portStr);
		} catch (NumberFormatException exc) {
			page.setErrorMessage("Port entry should be a number");
			return false;
		}
		page.setErrorMessage(null);
		return true;
	}


}
