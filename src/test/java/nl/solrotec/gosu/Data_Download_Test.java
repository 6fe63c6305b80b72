package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import gosu.sql.Setting;
import gosu.sql.sql_database.Sql_Settings;
import stubs.Data_Server;

/**
 * The first-start download of both databases through the data server stand-in, its error path,
 * and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class Data_Download_Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Data_Server server;

    @After
    public void stop_server() {
        server.stop();
    }

    /**
     * Starts the app and downloads both databases. The server must already be the proxy.
     */
    static Activity_Main start_download() throws InterruptedException {
        Activity_Main main = App_Driver.start();
        continue_download(2);
        return main;
    }

    /**
     * Presses Continue on the no-Wi-Fi dialog and waits until that many toasts have been shown,
     * one at the end of each download.
     */
    private static void continue_download(int toasts) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App_Driver.idle();
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() < toasts; i++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
    }

    private static Menu menu(Activity_Main main) {
        return ((NavigationView) main.findViewById(R.id.frame_menu)).getMenu();
    }

    private File database(String name, String version) throws IOException {
        File database = new File(folder.getRoot(), name);
        database.mkdirs();
        Files.write(new File(database, "version").toPath(), (version + "\n").getBytes());
        return database;
    }

    @Test
    public void first_start_downloads_both_databases() throws Exception {
        server = new Data_Server(new File("stubs/data"));
        server.use_as_proxy();
        Activity_Main main = start_download();

        assertEquals("Database update successful", ShadowToast.getTextOfLatestToast());
        assertTrue(menu(main).getItem(1).isEnabled());
        assertTrue(menu(main).getItem(2).isEnabled());
        assertTrue(menu(main).getItem(3).isEnabled());
    }

    @Test
    public void server_errors_leave_the_databases_not_ready() throws Exception {
        // The joseki database lacks its table, the games database is missing altogether.
        database("joseki", "1");
        server = new Data_Server(folder.getRoot());
        server.use_as_proxy();
        Activity_Main main = start_download();

        assertTrue(ShadowToast.showedToast("Download error: Server returned HTTP 404 Not Found"));
        assertTrue(ShadowToast.showedToast("Download error: java.io.IOException: no file"));
        assertFalse(menu(main).getItem(1).isEnabled());
        assertFalse(menu(main).getItem(2).isEnabled());
        assertFalse(menu(main).getItem(3).isEnabled());

        // The next start opens the Play board again and offers the download again
        main = App_Driver.start();
        assertEquals("Move 0", App_Driver.text(main.getWindow().getDecorView(), R.id.text_move));
        assertTrue(menu(main).getItem(0).isChecked());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.dialog_data_warning), App_Driver.text(offer.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
    }

    @Test
    public void update_check_follows_each_database_version_and_settings_brings_the_newer_one() throws Exception {
        // Both local databases are at version 5; the server has joseki 6 and profull 5.
        Sql_Settings settings = new Sql_Settings(RuntimeEnvironment.getApplication());
        for (Setting flag : new Setting[]{Setting.GAMES_READY, Setting.GAMES_UP_TO_DATE, Setting.JOSEKI_READY, Setting.JOSEKI_UP_TO_DATE}) {
            settings.set_setting(flag, true);
        }
        settings.set_setting(Setting.GAMES_VERSION, 5);
        settings.set_setting(Setting.JOSEKI_VERSION, 5);
        File joseki = database("joseki", "6");
        Files.copy(new File("stubs/data/joseki/joseki").toPath(), new File(joseki, "joseki").toPath());
        database("profull", "5");
        server = new Data_Server(folder.getRoot());
        server.use_as_proxy();

        // A ready, up to date app checks for an update at start, on its own thread.
        Activity_Main main = App_Driver.start();
        for (int i = 0; i < 400 && settings.get_setting_boolean(Setting.JOSEKI_UP_TO_DATE); i++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
        assertFalse(settings.get_setting_boolean(Setting.JOSEKI_UP_TO_DATE));
        assertTrue(settings.get_setting_boolean(Setting.GAMES_UP_TO_DATE));

        // Settings offers the update, which downloads the joseki alone
        menu(main).performIdentifierAction(R.id.menu_setting, 0);
        App_Driver.idle();
        View settings_dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(settings_dialog.findViewById(R.id.button_update_database).isEnabled());
        App_Driver.click(settings_dialog, R.id.button_update_database);
        continue_download(1);
        assertEquals("Database update successful", ShadowToast.getTextOfLatestToast());
        assertEquals(6, settings.get_setting_long(Setting.JOSEKI_VERSION));
        assertTrue(settings.get_setting_boolean(Setting.JOSEKI_UP_TO_DATE));
        Thread.sleep(200);
        App_Driver.idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
