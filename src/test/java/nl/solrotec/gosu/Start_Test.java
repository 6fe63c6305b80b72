/*
 * Starts the main activity as on a first run and follows what it shows: the drawer menu, the
 * board, then the dialog about the data download and where dismissing it leads. The second start
 * in the same test sees what the first stored, so it finds the tutorial already seen. The
 * no-network case is set up by clearing the shadowed ConnectivityManager's active network before
 * the start.
 */
package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start_Test {

    @Test
    public void first_start_shows_the_drawer_and_the_board_and_offers_the_download() {
        Activity_Main main = App_Driver.start();

        Menu menu = ((NavigationView) main.findViewById(R.id.frame_menu)).getMenu();
        // The drawer lists these seven titles in this order, so the loop checks each title's
        // position as well as its text.
        String[] titles = {"Play", "Joseki", "Games", "Practice", "Save", "Settings", "Tutorial"};
        for (int x = 0; x < titles.length; x++) {
            assertEquals(titles[x], menu.getItem(x).getTitle().toString());
        }
        assertTrue(menu.getItem(0).isChecked());
        // No data yet: Joseki, Games and Practice stay disabled
        for (int x = 1; x <= 3; x++) {
            assertFalse(menu.getItem(x).isEnabled());
        }
        // A board with no moves yet reads move 0.
        assertEquals("Move 0", App_Driver.text(main.getWindow().getDecorView(), R.id.text_move));

        // On a mobile network the download is offered; Cancel still opens the tutorial
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is identified as the download warning by its title view, taken from
        // the appcompat alert layout.
        assertEquals(main.getString(R.string.dialog_data_warning), App_Driver.text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App_Driver.idle();
        // The tutorial is the next activity the main one started, read from its shadow.
        assertEquals(Activity_Tutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second start offers the download again, but the tutorial has been seen
        Activity_Main second = App_Driver.start();
        // The second activity's dialog is now the latest one, in place of the first.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App_Driver.idle();
        // Null means the second activity started nothing after Cancel.
        assertNull(shadowOf(second).getNextStartedActivity());
        // The drawer opens it always
        ((NavigationView) second.findViewById(R.id.frame_menu)).getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        assertEquals(Activity_Tutorial.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void without_a_network_the_start_says_so_and_opens_the_tutorial() {
        // With a null active network the app shows the no-internet dialog instead of the download
        // warning.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity_Main main = App_Driver.start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_no_internet_title), App_Driver.text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // Here the positive button is the one that leads on to the tutorial.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App_Driver.idle();
        assertEquals(Activity_Tutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
