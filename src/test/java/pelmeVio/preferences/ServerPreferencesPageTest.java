/*
 * Opens the server preference page without blocking and types into its two text fields. It presses
 * Apply and then OK, checking after each that the values reached the model's private fields, which
 * are read by reflection. The interval is typed in seconds and the model holds milliseconds, so
 * typing 3 gives 3000.
 */
package pelmeVio.preferences;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import pelmeVio.ServersPlugin;
import pelmeVio.WorkbenchTestCase;
import pelmeVio.model.ServerListModel;

public class ServerPreferencesPageTest extends WorkbenchTestCase {

	@Test
	public void applyAndOkHandTheValuesToTheModel() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(page().getWorkbenchWindow().getShell(), "pelmeVio.preferences.ServerPreferencesPage", null, null);
		// Without this, open would block the UI thread until the dialog closed, and the test could
		// not go on.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Fields come in tree order: the first text is the entry limit, the second the interval.
		List fields = controls(((ServerPreferencesPage) dialog.getSelectedPage()).getControl(), Text.class);
		Text maxEntries = (Text) fields.get(0);
		Text interval = (Text) fields.get(1);
		maxEntries.setText("7");
		interval.setText("3");
		press(button(dialog.getShell(), "Apply"));
		assertEquals("7 3000", modelValue("maxEntries") + " " + modelValue("monitorInterval"));
		maxEntries.setText("5");
		interval.setText("1");
		press(button(dialog.getShell(), "OK"));
		assertEquals("5 1000", modelValue("maxEntries") + " " + modelValue("monitorInterval"));
		// OK also stores the value as typed, 1, in the plug-in's preference store.
		assertEquals(1, ServersPlugin.getDefault().getPreferenceStore().getInt(ServerPreferencesPage.P_REFRESHINTERVAL));
	}

	static int modelValue(String name) throws Exception {
		Field field = ServerListModel.class.getDeclaredField(name);
		// The fields are private, so access is opened before reading.
		field.setAccessible(true);
		return field.getInt(model());
	}
}
