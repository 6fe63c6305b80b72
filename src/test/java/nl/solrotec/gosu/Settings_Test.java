/*
 * Drives the settings dialog opened from the main activity's drawer and checks each change in the
 * stored settings, read back through a fresh GOSU_Settings, and, where it shows, on the main
 * activity itself. Both tests open the dialog through open_settings, so the views they click are
 * looked up in the dialog's window, not the activity's.
 */
package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

@RunWith(RobolectricTestRunner.class)
public class Settings_Test {

    /**
     * Picks the settings entry of the drawer menu and returns the window of the latest dialog,
     * which must be the one that entry shows.
     */
    private static View open_settings(Activity_Main main) {
        ((NavigationView) main.findViewById(R.id.frame_menu)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        App_Driver.idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void settings_change_the_board_and_are_stored() {
        Activity_Main main = App_Driver.start();
        GOSU_Settings db = new GOSU_Settings();
        db.set_setting(Setting.GAMES_READY, true);
        db.set_setting(Setting.JOSEKI_READY, true);
        View dialog = open_settings(main);

        ((CheckBox) dialog.findViewById(R.id.setting_check_coordinate)).performClick();
        // One click leaves the setting false, so the setting must be on when the dialog opens.
        assertFalse(db.get_setting_boolean(Setting.SHOW_COORDINATE));

        ((CheckBox) dialog.findViewById(R.id.setting_check_long_click)).performClick();
        // The change shows on the main activity's board straight away, with no idle before the
        // check.
        assertEquals(View.GONE, main.findViewById(R.id.history_slider).getVisibility());

        ((Spinner) dialog.findViewById(R.id.setting_spinner_startup)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.setting_spinner_history)).setSelection(4);
        // Spinner selections reach their listeners only once queued work runs, hence the idle.
        // Startup position 3 is then stored as 3, but history position 4 is stored as 5.
        App_Driver.idle();
        assertEquals(3, db.get_setting_long(Setting.START_ACTIVITY));
        assertEquals(5, db.get_setting_long(Setting.VISIBLE_HISTORY));
    }

    @Test
    public void night_mode_switches_the_activity_to_night() {
        Activity_Main main = App_Driver.start();
        View dialog = open_settings(main);

        ((CheckBox) dialog.findViewById(R.id.setting_check_night)).performClick();
        App_Driver.idle();
        assertTrue(new GOSU_Settings().get_setting_boolean(Setting.NIGHT_MODE));
        // The mask keeps only the night bits of uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
