/*
 * Tests the settings screen that stores the rung switch and a delay. A delay typed as "5" is
 * stored as 5000 under TOCDO, and a fresh screen shows the switch and the "5" again. A blank delay
 * opens a dialog and stores nothing at all. Values are read back through RungSettings and
 * SpeedPreferences.
 */
package ml.vnedu.exscanner.SMajor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Switch;
import android.widget.TextView;

import ml.vnedu.exscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RungSettings;
import unnamed.SpeedPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void savedSettingsAreReadBackByANewScreen() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        ((Switch) screen.findViewById(R.id.toggle_rung)).setChecked(false);
        ((TextView) screen.findViewById(R.id.toc_do)).setText("5");
        screen.findViewById(R.id.savebutt).performClick();
        assertTrue(screen.isFinishing());

        assertFalse(new RungSettings(screen).isRungEnabled());
        assertEquals(5000, new SpeedPreferences(screen).preferences.getInt("TOCDO", 0));
        // A new screen must load both values from preferences, so it shows them unchanged.
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.toggle_rung)).isChecked());
        assertEquals("5", ((TextView) again.findViewById(R.id.toc_do)).getText().toString());
    }

    @Test
    public void blankDelayShowsTheDialogAndSavesNothing() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        ((Switch) screen.findViewById(R.id.toggle_rung)).setChecked(false);
        ((TextView) screen.findViewById(R.id.toc_do)).setText("  ");
        screen.findViewById(R.id.savebutt).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.blank_delay), message.getText().toString());
        assertFalse(screen.isFinishing());
        // The switch was set to off but never saved, and with nothing stored RungSettings reports
        // true.
        assertTrue(new RungSettings(screen).isRungEnabled());
        assertFalse(new SpeedPreferences(screen).preferences.contains("TOCDO"));
    }
}
