/*
 * Sets up a new game. The constructor loads the stored defaults (board size from the default play
 * component, komi from that size's default, plus scoring, handicap, colour and opponent) and
 * selects them in the spinners. Each spinner selection updates the matching field, and a board
 * size change also resets komi and the opponent. Start saves the choices back to the settings,
 * builds PlaySettings with the AI for the chosen board size, and hands a new Board_State_Play to
 * the listener.
 */
package gosu.dialogs;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import gosu.Board;
import gosu.ai.AI;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.play.Board_State_Play;
import gosu.enums.Component;
import gosu.go.Board_Size;
import gosu.go.score.Scoring_Type;
import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

import nl.solrotec.gosu.R;

public class Dialog_New_Game implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private final AppCompatDialog new_game_dialog;

    private final Board.Game_Play_Listener callback_listener;
    private final Context context;
    private final GOSU_Settings db;

    /**
     * Always a spinner position plus 0.5 once the user picks a value.
     */
    private float komi;
    private Board_Size board_size;
    private int handicap;
    private Scoring_Type scoring;
    private int opponent_id;
    private int colour_id;

    public Dialog_New_Game(final Context context, final GOSU_Settings db, final Board.Game_Play_Listener callback_listener) {
        this.db = db;
        this.context = context;
        board_size = db.get_default_play_component().get_board_size();
        komi = board_size.get_default_komi();
        scoring = Scoring_Type.init(db.get_setting_long(Setting.PLAY_SCORING));
        handicap = (int)db.get_setting_long(Setting.PLAY_HANDICAP);
        colour_id = (int)db.get_setting_long(Setting.PLAY_COLOUR);
        opponent_id = (int)db.get_setting_long(Setting.PLAY_OPPONENT);

        this.callback_listener = callback_listener;


        // custom dialog
        new_game_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.dialog_new_game, null, false);

        new_game_dialog.setContentView(main);
        new_game_dialog.setTitle(context.getResources().getString(R.string.dialog_new_game_title));

        // The komi spinner position is the whole part of komi: 6.5 selects position 6, and picking
        // position 6 gives back 6 + 0.5 = 6.5.
        set_spinner(R.id.spinner_komi, (int)komi, true);
        set_spinner(R.id.spinner_opponent, opponent_id, false);
        // The colour spinner is usable only when the opponent is not position 0, the human
        // opponent.
        set_spinner(R.id.spinner_colour, colour_id, opponent_id > 0);
        set_spinner(R.id.spinner_scoring, scoring.get_id(), true);
        set_spinner(R.id.spinner_handicap, handicap, true);
        set_spinner(R.id.spinner_board_size, board_size.get_id(), true);

        Button button = new_game_dialog.findViewById(R.id.button_cancel);
        if (button != null) button.setOnClickListener(this);
        button = new_game_dialog.findViewById(R.id.button_start_game);
        if (button != null) button.setOnClickListener(this);
    }

    public void show() {
        new_game_dialog.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.button_cancel: {
                new_game_dialog.dismiss();
                break;
            }
            case R.id.button_start_game: {
                // Komi is not stored; the constructor always derives it from the board size
                // instead.
                db.set_setting(Setting.PLAY_HANDICAP, handicap);
                db.set_setting(Setting.PLAY_SCORING, scoring.get_id());
                db.set_setting(Setting.PLAY_OPPONENT, opponent_id);
                db.set_setting(Setting.PLAY_COLOUR, colour_id);

                // The board size is saved as the id of the matching Play component; a size outside
                // these three cases saves nothing.
                switch (board_size) {
                    case SIZE_9_9:
                        db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play9.get_id());
                        break;
                    case SIZE_13_13:
                        db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play13.get_id());
                        break;
                    case SIZE_19_19:
                        db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play19.get_id());
                        break;
                }
                // The colour spinner holds the user's colour (Black, White, Random); the computer
                // plays the other one.
                byte colour = opponent_id == 0 ? PlaySettings.HUMAN : colour_id == 0 ? PlaySettings.AI_WHITE
                        : colour_id == 1 ? PlaySettings.AI_BLACK : PlaySettings.NIGIRI;

                // The AI is taken from the board size and is created even when the opponent is
                // human.
                final AI ai = board_size.get_ai().get_ai_player(context);

                // The first two constructor arguments are always true here.
                final PlaySettings play_settings = new PlaySettings(true, true, komi, scoring, colour, ai, board_size);

                callback_listener.update_root_state(new Board_State_Play(play_settings, handicap, context), board_size);
                new_game_dialog.dismiss();
                break;
            }
        }
    }

    /**
     * Sets the selection before attaching the listener. The same method re-enables spinners when
     * the board size or opponent changes.
     */
    private void set_spinner(final int id, final int selection, final boolean enabled) {
        Spinner spinner = new_game_dialog.findViewById(id);
        if (spinner != null) {
            spinner.setSelection(selection);
            spinner.setEnabled(enabled);
            spinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        switch (adapterView.getId()) {
            case R.id.spinner_board_size: {
                // Changing board size resets komi to that size's default and the opponent to
                // position 0. The opponent spinner is enabled for 19x19 only, the one size with a
                // network.
                board_size = Board_Size.init(position);
                // The new size's default komi replaces any komi picked earlier.
                komi = board_size.get_default_komi();
                set_spinner(R.id.spinner_komi, (int)komi, true);

                set_spinner(R.id.spinner_opponent, 0, board_size == Board_Size.SIZE_19_19);
                break;
            }
            case R.id.spinner_colour: {
                // The colour is kept as the raw spinner position, which the start button maps to a
                // PlaySettings constant.
                colour_id = position;
                break;
            }
            case R.id.spinner_handicap: {
                handicap = position;
                break;
            }
            case R.id.spinner_komi: {
                // Position 0 gives 0.5 and position 7 gives 7.5.
                komi = position + 0.5f;
                break;
            }
            case R.id.spinner_opponent: {
                opponent_id = position;
                // The colour spinner's enabled state follows the opponent choice.
                set_spinner(R.id.spinner_colour, colour_id, opponent_id > 0);
                break;
            }
            case R.id.spinner_scoring: {
                // The spinner position is read as the Scoring_Type id.
                scoring = Scoring_Type.init(position);
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
