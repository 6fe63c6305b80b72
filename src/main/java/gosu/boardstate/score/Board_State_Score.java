/*
 * Shows the end-of-game score on the board and in a comment panel. The constructor passes the
 * board array and capture counts to a Calculate_Score. A location given to hasLocation is
 * forwarded to that calculator and the listener is asked to update, so the next getLabelDrawList
 * returns the calculator's new draw list. set_comment_view recomputes the score with the stored
 * scoring type and komi, fills in the winner, captures and points, and can offer a new-game
 * button. Resize is the only game action this state allows.
 */
package gosu.boardstate.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.enums.Game_Action;
import gosu.go.score.Calculate_Score;
import gosu.go.score.Scoring_Type;
import gosu.image.Board_Image;
import gosu.image.Text_Progress;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Board_State_Score extends Board_State {

    private final Calculate_Score score;
    private final boolean show_new_game_button;
    private final Scoring_Type scoring;
    private final float komi;

    public Board_State_Score (final PlaySettings game_settings, final byte[] boardState, final short location, final byte colour,
                              final Board_State parent, final short captures_black, final short captures_white,
                              final boolean show_new_game_button, final float komi, final Scoring_Type  scoring, int move_id) {
        // Fresh empty lists are passed for the superclass list arguments, so this state starts
        // with none of its own entries.
        super(game_settings, new ArrayList<>(), new ArrayList<>(), boardState, location, colour, parent,
                        new ArrayList<>(), captures_black, captures_white, move_id);

        this.komi = komi;
        this.scoring = scoring;

        // board_size is a superclass field, so it is only usable here after the super call has
        // run. The calculator gets the same board array and capture counts.
        score = new Calculate_Score(board_size, boardState, captures_black, captures_white);

        this.show_new_game_button = show_new_game_button;
    }

    @Override
    public boolean hasLocation (final short location) {
        // The location is handed to the score calculator and update() triggers a refresh that
        // reads the new label list. The method always returns false.
        score.change_location(location);
        callback_listener.update();
        return false;
    }
    @Override public boolean show_game_action(final Game_Action game_action) {
        return false;
    }
    @Override public void zoom(final Board_Image boardImage) {
    }
    @Override public void show_dialog(final Context context) {
    }

    @Override public List<DrawObject> getLabelDrawList() {
        return score.get_score_draw_list();
    }
    @Override public void action_performed(final Game_Action game_action) {

    }
    @Override public Board_State getWithRotation(final byte rotation, final List<? extends Board_State_Child> childs,
                                                 List<DrawObject> labels, final short location, final byte[] boardState) {
        return null;
    }
    @Override
    public boolean allow_game_action(final Game_Action game_action) {
        // Only Resize returns true; every other action is refused.
        switch (game_action) {
            case Resize:
                return true;
            default:
                return false;
        }
    }

    @Override public View set_comment_view(final Context context, final ViewGroup view) {
        // Computed on each call, so the panel always reflects the calculator's latest state.
        final Calculate_Score.Score game_score = score.get_score(scoring, komi);

        // Inflated with attachToRoot false, so the caller decides where the returned view goes.
        final View comment_scroll = LayoutInflater.from(context).inflate(R.layout.comment_play, view, false);

        TextView comment_text = comment_scroll.findViewById(R.id.text_move);
        comment_text.setText(context.getResources().getString(game_score.is_black_winner() ? R.string.comment_play_black_win : R.string.comment_play_white_win));

        // The capture counts are the superclass fields set from the constructor arguments.
        comment_text = comment_scroll.findViewById(R.id.black_captures);
        comment_text.setText(String.valueOf(captures_black));
        comment_text = comment_scroll.findViewById(R.id.black_points);
        comment_text.setText(String.valueOf(game_score.black_score));
        // The points values and their labels are explicitly set visible here.
        comment_text.setVisibility(View.VISIBLE);
        comment_text = comment_scroll.findViewById(R.id.black_text_points);
        comment_text.setVisibility(View.VISIBLE);
        comment_text = comment_scroll.findViewById(R.id.white_captures);
        comment_text.setText(String.valueOf(captures_white));
        comment_text = comment_scroll.findViewById(R.id.white_points);
        comment_text.setText(String.valueOf(game_score.white_score));
        comment_text.setVisibility(View.VISIBLE);
        comment_text = comment_scroll.findViewById(R.id.white_text_points);
        comment_text.setVisibility(View.VISIBLE);

        // The winner's background view is marked as the active player, which highlights the
        // winning side.
        final Text_Progress player = comment_scroll.findViewById(game_score.is_black_winner() ?
                R.id.black_background : R.id.white_background);
        player.setIs_active_player(true);

        final Button new_game_button = comment_scroll.findViewById(R.id.button_new_game);

        // When enabled, the button asks the listener to show its dialog. Otherwise it is set GONE,
        // so it takes no space in the layout.
        if (this.show_new_game_button) {
            new_game_button.setOnClickListener(view1 -> callback_listener.show_dialog());
        } else {
            new_game_button.setVisibility(View.GONE);
        }

        return comment_scroll;
    }
}
