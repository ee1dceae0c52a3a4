/*
 * Preference page with two integer fields, the maximum number of entries and the refresh interval
 * in seconds, backed by the plugin preference store. Defaults are registered when the page is
 * constructed. After Apply or OK, the stored values are read back, converted and pushed into the
 * shared server list model, so the monitor thread uses them on its next pass without a restart.
 */
package pelmeVio.preferences;

import pelmeVio.ServersPlugin;
import pelmeVio.model.ServerListModel;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the common Monitoring preference page.
 * It extends the common field editor preference page and passes
 * the stored values on to the server model when applied.
 */
public class ServerPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
	{	
	//name definitions
	public final static String P_MAXENTRIES = "maxEntriesPreferences";
	public final static String P_REFRESHINTERVAL = "refreshIntervalPreferences";

	public ServerPreferencesPage() {
		super(GRID);
		setPreferenceStore(ServersPlugin.getDefault().getPreferenceStore());
		setDescription("Specify the server attributes");
		// Registers the model constants as store defaults, so the field editors show them for keys
		// never set.
		initializeDefaults();
		}

	//Set the defaults values
	private void initializeDefaults() {
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(P_MAXENTRIES, ServerListModel.MAXENTRIES);
		store.setDefault(P_REFRESHINTERVAL, ServerListModel.REFRESHRATE);
		}

	//create fields
	public void createFieldEditors() {
		//entries
		addField(new IntegerFieldEditor(P_MAXENTRIES,
				"&Maximum number of entries:", getFieldEditorParent()));
		//refresh rate
		addField(new IntegerFieldEditor(P_REFRESHINTERVAL,
				"&Refresh interval(seconds):", getFieldEditorParent()));
		}

	//Init
	public void init(IWorkbench workbench) {
		}
	
	//overriden
	protected void performApply(){
		super.performApply();
		// Runs after the superclass has stored the field values, so the store already holds the
		// new numbers.
		setModelParameters();
	}
	
	//overriden
	public boolean performOk(){
		boolean toReturn = super.performOk();
		setModelParameters();
		return toReturn;
	}

	
	/**
	 * Reads the values the same way the model constructor does, so applied values match those read
	 * at startup.
	 */
	public void setModelParameters(){
		IPreferenceStore store = ServersPlugin.getDefault().getPreferenceStore();
		int maxEntries = store.getInt(ServerPreferencesPage.P_MAXENTRIES);
		// A stored 0 falls back to ServerListModel.MAXENTRIES.
		if (maxEntries==0) maxEntries = ServerListModel.MAXENTRIES;
		// Seconds become milliseconds: a stored 5 gives 5000, and a 0 falls back to REFRESHRATE
		// times 1000, which is 10000.
		int monitorInterval = store.getInt(ServerPreferencesPage.P_REFRESHINTERVAL) * 1000;
		if (monitorInterval==0) monitorInterval = ServerListModel.REFRESHRATE * 1000;
		ServersPlugin.getDefault().getModel().resetParameters(maxEntries,monitorInterval);
	}

}
