package pelmeVio.wizard;

import java.io.IOException;

import pelmeVio.server.PhoneBookEntry;
import pelmeVio.server.ServerElement;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard that adds a new entry to the phone book of a server.
 */

public class AddPhoneBookEntryWizard extends Wizard {

	private ServerElement element;
	
	/**
	 * Constructor for AddPhoneBookEntryWizard.
	 */
	public AddPhoneBookEntryWizard(ServerElement element) {
		super();
		this.element = element;
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. It sends the new entry to the server.
	 */
	public boolean performFinish() {
		// The wizard has only the page added in addPages, so the starting page is that page.
		AddPhoneBookEntryWizardPage page  = (AddPhoneBookEntryWizardPage) getStartingPage();
		String personName = page.name.getText();
		String phoneNumber = page.phoneNumber.getText();
		// When the update throws, the wizard stays open with the error on its page.
		try {
			element.getConnection().updateEntry(new PhoneBookEntry(personName, phoneNumber));
		} catch (IOException e) {
			e.printStackTrace();
			page.setErrorMessage(new StringBuffer("Entry cannot be sent: ").append(e.toString()).toString()); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		AddPhoneBookEntryWizardPage page = new AddPhoneBookEntryWizardPage("", "Add new phone book entry", null);
		addPage(page);
	}
	
	/**
	 * Finish is allowed only when both fields hold non-blank text. The page calls updateButtons on
	 * every edit, so this is re-checked per keystroke.
	 */
	public boolean canFinish() {
		AddPhoneBookEntryWizardPage page  = (AddPhoneBookEntryWizardPage) getStartingPage();
		String name = page.name.getText().trim();
		String phoneNumber = page.phoneNumber.getText().trim();
		if ("".equals(name) || "".equals(phoneNumber)) {
			return false;
		}
		return true;
	}


}
