/*
 * Main screen: a navigation drawer switches between board fragments, one per Component, and the
 * drawer menu's checked and enabled items follow what is shown and which data is ready. Each
 * screen choice creates a new fragment and pushes it onto a Fragment_Manager history, which the
 * back button unwinds. A settings dialog writes each change to GOSU_Settings and tells the active
 * fragment to redraw. Data downloads go through network checks: they start at once on Wi-Fi, ask
 * first on other networks and only report when offline. The tutorial can be chained onto any of
 * these paths.
 */
package nl.solrotec.gosu;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.AppCompatDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import gosu.enums.Component;
import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

public class Activity_Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Fragment_Board.Fragment_Board_Listener {

    private DrawerLayout navigation_menu;
    private Fragment_Board active_fragment;
    private GOSU_Settings db;
    private Fragment_Manager history;
    /**
     * Drawer menu items by index: 0 Play, 1 Joseki, 2 Games, 3 Practice. Both set_active_menu_item
     * and set_menu_items depend on this order.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationView navigationView = findViewById(R.id.frame_menu);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        navigation_menu = findViewById(R.id.frame_main);
        // Once the games are downloaded the callback makes Games the start screen, and it re-reads
        // the ready flags so the menu enables its entries. It uses the field db, so it must not
        // run before this assignment completes.
        db = new GOSU_Settings(this, () -> {
            if (db.get_setting_boolean(Setting.GAMES_READY))
                db.set_setting(Setting.START_ACTIVITY, Component.Games.get_id());
            set_menu_items();
        });
        // Called now as well, so the menu shows the stored ready flags before any download
        // callback arrives.
        set_menu_items();
        set_night_mode(db.get_setting_boolean(Setting.NIGHT_MODE));

        history = new Fragment_Manager();
        // The first screen is read from settings, and it is pushed onto the history like any later
        // choice.
        Component type = db.get_start_component();
        start_fragment(type);
        set_active_menu_item(type);

        // With no data yet, download it and show the tutorial if it has not been seen. Otherwise,
        // check for an update only when the local data counts as up to date and a network is
        // available.
        if (!db.is_database_ready()) {
            // The tutorial is attached only when it has not been seen before.
            update_database(this, !db.get_setting_boolean(Setting.TUTORIAL_SEEN));
        } else if (db.is_database_up_to_date() && has_internet_connection(this)) {
            db.check_for_update();
        }
    }

    /**
     * Closes the drawer first. The four screen entries each create a new fragment, while save,
     * settings and tutorial keep the current one. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        navigation_menu.closeDrawer(GravityCompat.START);

        switch (item.getItemId()) {
            case R.id.menu_games:
                start_fragment(Component.Games);
                break;
            case R.id.menu_joseki:
                start_fragment(Component.Joseki);
                break;
            case R.id.menu_play:
                // Play opens the board-size Component chosen in settings, not a fixed one.
                start_fragment(db.get_default_play_component());
                break;
            case R.id.menu_practice:
                start_fragment(Component.Practice);
                break;
            case R.id.menu_save:
                active_fragment.show_share_dialog(this);
                break;
            case R.id.menu_setting:
                show_settings_dialog();
                break;
            case R.id.menu_tutorial:
                show_tutorial(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void open_menu() {
        navigation_menu.openDrawer(GravityCompat.START);
    }

    /**
     * Shows the previous fragment and re-applies board settings, since they may have changed while
     * it was hidden. Finishes the activity when there is nothing earlier.
     */
    @Override
    public void onBackPressed() {
        if (history.has_previous()) {
            set_active_menu_item(history.previous_component());
            active_fragment = history.previous_fragment();
            set_fragment();
            active_fragment.board_settings_changed();
        } else {
            finish(); // If the history is empty we finish the app
        }
    }

    /**
     * Play9, Play13 and Play19 all check item 0. Any other Component leaves the checked item as it
     * is.
     */
    private void set_active_menu_item(Component type) {
        switch (type) {
            case Play9:
            case Play13:
            case Play19:
                menu.getItem(0).setChecked(true);
                break;
            case Joseki:
                menu.getItem(1).setChecked(true);
                break;
            case Games:
                menu.getItem(2).setChecked(true);
                break;
            case Practice:
                menu.getItem(3).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * The fragment is added to history before it is shown, so back always has the screen that was
     * just left.
     */
    private void start_fragment(Component type) {
        active_fragment = Fragment_Board.create_new(type);
        history.add_fragment(type, active_fragment);
        set_fragment();
    }

    private void set_fragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_content, active_fragment);
        // commit schedules the replacement and does not perform it immediately.
        ft.commit();
    }

    private void show_tutorial(Context context) {
        Intent intent = new Intent(context, Activity_Tutorial.class);
        startActivity(intent);
        // Marked as seen as soon as the tutorial activity is started, whether or not the user goes
        // through it.
        db.set_setting(Setting.TUTORIAL_SEEN, true);
    }

    /**
     * Each control is set from the stored value before its listener is attached, so setting it up
     * does not write the value back. Board-related changes then call board_settings_changed on the
     * active fragment.
     */
    private void show_settings_dialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.Theme_App_AppCompatDialogStyle);
        dialog.setContentView(R.layout.dialog_setting);
        dialog.setTitle(getResources().getString(R.string.menu_settings));

        // Show coordinates checkbox
        CheckBox coordinate_box = dialog.findViewById(R.id.setting_check_coordinate);
        if (coordinate_box != null) {
            coordinate_box.setChecked(db.get_setting_boolean(Setting.SHOW_COORDINATE));
            coordinate_box.setOnCheckedChangeListener((compoundButton, checked) -> {
                db.set_setting(Setting.SHOW_COORDINATE, checked);
                active_fragment.board_settings_changed();
            });
        }

        // Show history slider checkbox
        CheckBox long_click_box = dialog.findViewById(R.id.setting_check_long_click);
        if (long_click_box != null) {
            long_click_box.setChecked(db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));
            long_click_box.setOnCheckedChangeListener((compoundButton, checked) -> {
                db.set_setting(Setting.SHOW_HISTORY_SLIDER, checked);
                active_fragment.board_settings_changed();
            });
        }

        // Night mode checkbox
        CheckBox night_box = dialog.findViewById(R.id.setting_check_night);
        if (night_box != null) {
            night_box.setChecked(db.get_setting_boolean(Setting.NIGHT_MODE));
            night_box.setOnCheckedChangeListener((compoundButton, checked) -> {
                db.set_setting(Setting.NIGHT_MODE, checked);
                set_night_mode(checked);
                // setDefaultNightMode only changes the default, and applyDayNight applies it to
                // this activity right away.
                getDelegate().applyDayNight();
            });
        }

        // Default startup activity
        Spinner start_spinner = dialog.findViewById(R.id.setting_spinner_startup);
        if (start_spinner != null) {
            // The stored START_ACTIVITY value is the spinner position, the same setting the
            // download callback fills with Component.Games.get_id(). So the spinner entries must
            // follow the Component id order. The spinner stays disabled until the data is ready.
            if (db.is_database_ready()) {
                start_spinner.setSelection((int) db.get_setting_long(Setting.START_ACTIVITY));
                start_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        db.set_setting(Setting.START_ACTIVITY, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                start_spinner.setEnabled(false);
                start_spinner.setClickable(false);
            }
        }

        // Saved moves in history
        Spinner history_spinner = dialog.findViewById(R.id.setting_spinner_history);
        if (history_spinner != null) {
            // The setting is 1-based and the spinner is 0-based. A stored 3 selects position 2,
            // and picking position 0 stores 1.
            history_spinner.setSelection((int) db.get_setting_long(Setting.VISIBLE_HISTORY) - 1);
            history_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    db.set_setting(Setting.VISIBLE_HISTORY, position + 1);
                    active_fragment.board_settings_changed();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Update database button
        Button update_button = dialog.findViewById(R.id.button_update_database);
        if (update_button != null) {
            // Enabled only when the data is not marked up to date.
            update_button.setEnabled(!db.is_database_up_to_date());
            update_button.setOnClickListener(v -> {
                dialog.dismiss();
                update_database(this, false);
            });
        }

        dialog.show();
    }

    private void set_night_mode(boolean night) {
        // This is process-wide, so it also applies to activities created later, such as the
        // tutorial.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void set_menu_items() {
        menu.getItem(1).setEnabled(db.get_setting_boolean(Setting.JOSEKI_READY));
        menu.getItem(2).setEnabled(db.get_setting_boolean(Setting.GAMES_READY));
        menu.getItem(3).setEnabled(db.get_setting_boolean(Setting.GAMES_READY));
    }

    /**
     * On Wi-Fi the download starts at once and the tutorial follows. On other networks the user is
     * asked first, and with no network only a notice is shown. In both dialogs the tutorial still
     * follows once a button is pressed.
     */
    private void update_database(Context context, boolean show_tutorial) {
        if (has_internet_connection(context)) {
            if (has_wifi_connection(context)) {
                db.update_databases(context);
                if (show_tutorial) {
                    show_tutorial(context);
                }
            } else {
                show_no_wifi_dialog(context, show_tutorial);
            }
        } else {
            show_no_internet_dialog(context, show_tutorial);
        }
    }

    /**
     * The dialog can be cancelled. Dismissing it by back or an outside tap presses no button, so
     * neither the download nor the tutorial happens.
     */
    private void show_no_wifi_dialog(Context context, boolean show_tutorial) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_App_AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_data_warning));
        alertDialogBuilder.setMessage(getResources().getString(R.string.dialog_wifi_explanation));
        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.button_text_cancel),
                        (dialog, which) -> {
                            if (show_tutorial) {
                                show_tutorial(context);
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.button_text_continue),
                        (dialog, id) -> {
                            db.update_databases(context);
                            if (show_tutorial) {
                                show_tutorial(context);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void show_no_internet_dialog(Context context, boolean show_tutorial) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_App_AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_no_internet_title));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_text_ok),
                        (dialog, id) -> {
                            if (show_tutorial) {
                                show_tutorial(context);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private boolean has_internet_connection(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * wifi_default is always true, so only the active network's type decides the result. This runs
     * only after has_internet_connection found an active network.
     */
    private boolean has_wifi_connection(Context context) {
        boolean wifi_default = true;
        boolean wifi_connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo wifi_info = cm.getActiveNetworkInfo();
            wifi_connected = wifi_info.getType() == ConnectivityManager.TYPE_WIFI && wifi_default;
        }
        return wifi_connected;
    }
}
