/*
 * A wizard page collecting a name and a phone number, each in a bordered text field beside its
 * label in a two-column grid. The fields are package-visible so the owning wizard can read them
 * directly; they stay null until createControl runs. Every edit calls handleEvent, which makes the
 * container re-query the wizard, so the Finish button follows the wizard's canFinish check after
 * each keystroke.
 */
package pelmeVio.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AddPhoneBookEntryWizardPage extends WizardPage implements Listener {

	Text name;
	Text phoneNumber;
	
	/**
	 * A small preferred width; the fields still widen, because FILL_HORIZONTAL fills the cell and
	 * grabs spare space.
	 */
	private static int WIDTH_HINT = 20;



	public AddPhoneBookEntryWizardPage(String pageName) {
		super(pageName);
	}
	public AddPhoneBookEntryWizardPage(String pageName, String title,  ImageDescriptor titleImage) {
		super(pageName, title, titleImage);	
		setDescription("Specify the new name and phone number");

	}
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label l = new Label(composite, 0);
		l.setText("Name");
		name = new Text(composite, SWT.BORDER);
		GridData data;
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = WIDTH_HINT;
		name.setLayoutData(data);

		l = new Label(composite, 0);
		l.setText("Phone number");
		phoneNumber = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = WIDTH_HINT;
		phoneNumber.setLayoutData(data);
	
		setControl(composite);
		
		// Listeners are attached only after both fields exist, since an event makes the wizard
		// read both of them.
		name.addListener(SWT.Modify, this);
		phoneNumber.addListener(SWT.Modify, this);
	}
	public void handleEvent(Event event) {
		// Asks the container to call canFinish again and enable or disable Finish to match.
		getWizard().getContainer().updateButtons();
	}

}
