/*
 * A wizard page collecting a server's name, host and port in bordered text fields, plus a check
 * box for starting and stopping the server from the workbench, laid out in a two-column grid. The
 * fields are package-visible so the wizard's canFinish and performFinish can read them directly,
 * and they are null until createControl runs. Every text edit and every toggle of the check box
 * goes to handleEvent, which makes the container re-evaluate the Finish button. Host edits also
 * decide whether the check box is enabled.
 */
package pelmeVio.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewPhoneBookServerWizardPage extends WizardPage implements Listener {

	Text name;
	Text host;
	Text port;
	Button isLocal;


	
	/**
	 * A small preferred width; each field still widens, because FILL_HORIZONTAL fills the cell and
	 * grabs spare space.
	 */
	private static int WIDTH_HINT = 20;

	public NewPhoneBookServerWizardPage(String pageName) {
		super(pageName);

	}
	public NewPhoneBookServerWizardPage(String pageName, String title,  ImageDescriptor titleImage) {
		super(pageName, title, titleImage);	
		setDescription("Specify server details");
	}
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data;
		Label l = new Label(composite, 0);
		l.setText("Name");
		name = new Text(composite, SWT.BORDER);
	
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = WIDTH_HINT;
		name.setLayoutData(data);

		l = new Label(composite, 0);
		l.setText("Host");
		host = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = WIDTH_HINT;
		host.setLayoutData(data);

		l = new Label(composite, 0);
		l.setText("Port");
		port = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = WIDTH_HINT;
		port.setLayoutData(data);

		// The grid fills cells left to right, so this empty label takes the label column and puts
		// the check box under the text fields.
		new Label(composite, 0); // skip one slot
		isLocal = new Button(composite, SWT.CHECK);
		isLocal.setText("Start/stop from workbench");

		setControl(composite);
		
		name.addListener(SWT.Modify, this);
		port.addListener(SWT.Modify, this);
		host.addListener(SWT.Modify, this);
		// The check box reports toggles through Selection events, as buttons send no Modify
		// events.
		isLocal.addListener(SWT.Selection, this);
	}

	public void handleEvent(Event event) {
		// The wizard's canFinish does not read the check box, so refreshing the buttons before the
		// check box update below gives the same result.
		getWizard().getContainer().updateButtons();
		// The check box is enabled only while the host text is exactly "localhost", case-sensitive
		// and untrimmed. Disabling it also unchecks it, so another host is never saved as local.
		if (event.widget == host) {
			if ("localhost".equals(host.getText())) {
				isLocal.setEnabled(true);
			} else {
				isLocal.setEnabled(false);
				isLocal.setSelection(false);
			}
		}
	}
}
