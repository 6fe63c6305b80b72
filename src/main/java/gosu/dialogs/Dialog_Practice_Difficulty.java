/*
 * Lets the user choose a practice difficulty and game part. Every spinner change builds a new
 * Practice_Setting from the current difficulty and game part and updates the explanation text for
 * that spinner. A difficulty change also refills the game part spinner with only as many parts as
 * that difficulty allows. OK saves the setting to the database and then reports it to the
 * listener, while cancel only closes the dialog.
 */
package gosu.dialogs;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import gosu.boardstate.practice.Practice_Difficulty;
import gosu.boardstate.practice.Practice_Game_Part;
import gosu.boardstate.practice.Practice_Setting;
import gosu.sql.GOSU_Settings;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Dialog_Practice_Difficulty implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Receives the setting after it has been saved, when OK is pressed.
     */
    public interface Difficulty_Changed_Listener {
        void difficulty_changed(Practice_Setting setting);
    }

    private final AppCompatDialog practice_difficulty_dialog;
    private final Difficulty_Changed_Listener callback_listener;
    private final String[] game_part_names;
    private final GOSU_Settings db;
    private final Context context;
    /**
     * Rebuilt on every spinner change but stored only when OK is pressed.
     */
    private Practice_Setting setting;
    private Practice_Game_Part setting_game_part;
    private Practice_Difficulty setting_difficulty;

    public Dialog_Practice_Difficulty(final Context context, final GOSU_Settings db, final Practice_Setting setting, final Difficulty_Changed_Listener callback_listener) {
        this.db = db;
        this.context = context;
        this.setting = setting;
        setting_game_part = setting.get_game_part();
        setting_difficulty = setting.get_difficulty();
        this.callback_listener = callback_listener;

        game_part_names = context.getResources().getStringArray(R.array.practice_game_part);

        practice_difficulty_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
        practice_difficulty_dialog.setContentView(R.layout.dialog_practice_settings);
        practice_difficulty_dialog.setTitle(context.getResources().getString(R.string.dialog_practice_title));

        set_button(R.id.button_cancel);
        set_button(R.id.button_ok);

        set_text(R.id.text_explanation_difficulty, setting_difficulty.string_explanation_id);
        set_text(R.id.text_explanation_game_part, setting_game_part.string_explanation_id);

        // The game part spinner is filled for the difficulty before its saved selection is
        // applied, since the selection needs the filled adapter.
        set_spinner(R.id.spinner_difficulty, setting_difficulty.get_id());
        set_spinner_game_part(setting_difficulty);
        set_spinner(R.id.spinner_game_part, setting_game_part.get_id());
    }

    public void show() {
        practice_difficulty_dialog.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.button_cancel: {
                practice_difficulty_dialog.dismiss();
                break;
            }
            case R.id.button_ok: {
                // Saved first, so the listener sees a setting that is already in the database.
                setting.save_to_database(db);

                callback_listener.difficulty_changed(setting);
                practice_difficulty_dialog.dismiss();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        switch (parent.getId()) {
            case R.id.spinner_difficulty: {
                // The spinner position is read as the difficulty id.
                setting_difficulty = Practice_Difficulty.init_with_id(pos);
                setting = new Practice_Setting(setting_difficulty, setting_game_part);

                set_text(R.id.text_explanation_difficulty, setting_difficulty.string_explanation_id);
                // The game part list is refilled because the new difficulty may offer a different
                // number of parts.
                set_spinner_game_part(setting_difficulty);
                break;
            }
            case R.id.spinner_game_part: {
                // Spinner position equals game part id, because the list is always the first
                // entries of game_part_names.
                setting_game_part = Practice_Game_Part.init_with_id(pos);
                setting = new Practice_Setting(setting_difficulty, setting_game_part);

                set_text(R.id.text_explanation_game_part, setting_game_part.string_explanation_id);
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    private void set_button(final int id) {
        Button button = practice_difficulty_dialog.findViewById(id);
        if (button != null) button.setOnClickListener(this);
    }

    private void set_spinner(final int id, final int selection) {
        Spinner spinner = practice_difficulty_dialog.findViewById(id);
        if (spinner != null) {
            spinner.setSelection(selection);
            spinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Fills the game part spinner with the first get_visible_game_parts() names. With 3 options,
     * names 0 to 2 are shown, and a previous selection of 4 falls back to 0.
     */
    private void set_spinner_game_part(final Practice_Difficulty difficulty) {
        Spinner spinner = practice_difficulty_dialog.findViewById(R.id.spinner_game_part);
        if (spinner != null) {
            // Read before setAdapter replaces the items, so the choice can be restored afterwards.
            int current_selection = spinner.getSelectedItemPosition();
            final int visible_options = difficulty.get_visible_game_parts();

            final List<String> data = new ArrayList<>();
            // The spinner lists the names in their fixed order, so a position is always a game
            // part id.
            for (int x = 0; x < visible_options; x++) {
                // game_part_names must have at least visible_options entries.
                data.add(game_part_names[x]);
            }
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_spinner_item, data);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is built on every difficulty change.
            spinner.setAdapter(spinnerArrayAdapter);

            // Fall back to the first option if the previous one is no longer offered.
            if (current_selection >= visible_options) {
                current_selection = 0;
            }

            spinner.setSelection(current_selection);
        }
    }

    private void set_text(final int id, final int text) {
        TextView view = practice_difficulty_dialog.findViewById(id);
        // text is a string resource id, looked up through the context's resources.
        if (view != null) view.setText(context.getResources().getString(text));
    }

}
