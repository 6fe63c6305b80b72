/*
 * Presents puzzles from Puzzle_Generator as a board state that the user guesses on. The
 * generator's callback stores each new Practice_Data, returns to guessing mode and asks the game
 * play listener to redraw. That callback can run on a background thread when no puzzle is queued.
 * While guessing, the board shows the lettered options and the side to play. The first tap on an
 * empty point scores the guess against the children's game shares and switches to answer mode.
 * After that, location checks, children and the comment view go to the puzzle's own game state,
 * and Next_Puzzle requests another puzzle.
 */
package gosu.boardstate.practice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gosu.Board;
import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.dialogs.Dialog_Practice_Difficulty;
import gosu.enums.Game_Action;
import gosu.go.errors.IllegalPlay;
import gosu.go.errors.Illegal_Location;
import gosu.image.Board_Figure;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;
import gosu.sql.GOSU_Settings;
import gosu.sql.sql_database.Sql_Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.solrotec.gosu.R;

/**
 * Gamestate wich will generate a random position with a few possible moves, and allow the user to guess the next move
 */
public class Board_State_Practice extends Board_State implements View.OnClickListener {
    /**
     * Texts shown when black or white is to play
     */
    private final String black_to_play;
    private final String white_to_play;

    /**
     * Generates the random puzzles in a separate thread
     */
    private final Puzzle_Generator generator;

    /**
     * Contains the active puzzle to solve
     */
    private Practice_Data active_puzzle;

    /**
     * True: the player is guessing the next move, False: the answer is shown
     */
    private boolean player_is_guessing;

    /**
     * Inflated on first use in guessing mode and then reused, so the difficulty button gets its
     * click listener only once.
     */
    private View comment_view;

    public Board_State_Practice(PlaySettings game_settings, Practice_Setting setting, Sql_Games db_games, String black_to_play, String white_to_play) {
        // Starts with no moves, no labels and move id 0; each puzzle's own state supplies these
        // once it arrives.
        super(game_settings, new ArrayList<>(), new ArrayList<>(), 0);
        this.black_to_play = black_to_play;
        this.white_to_play = white_to_play;
        player_is_guessing = true;

        //initialize puzzle ready callback
        Puzzle_Generator.Puzzle_Ready_Listener callback = new_puzzle ->{
            active_puzzle = new_puzzle;
            player_is_guessing = true;
            // The first puzzle can arrive before set_game_play_listener has been called, hence the
            // null check.
            if(callback_listener != null)
                callback_listener.clear_and_update();
        };

        generator = new Puzzle_Generator(setting, db_games, game_settings, callback);
        // If nothing is queued yet, the generator builds this puzzle on a separate thread and
        // delivers it through the callback.
        generator.next_puzzle();
    }

    @Override
    public void onClick(View view) {
        // Only the difficulty button in the practice comment view registers this class as its
        // click listener.
        callback_listener.show_dialog();
    }

    //Board_State Interface

    @Override
    public int get_move_id() {
        // Before the first puzzle arrives this falls back to the inherited move_id, which the
        // constructor set to 0.
        return active_puzzle == null ? move_id : active_puzzle.state.get_move_id();
    }

    @Override
    public void set_game_play_listener(Board.Game_Play_Listener listener) {
        callback_listener = listener;
        callback_listener.clear_and_update();
    }

    @Override
    public void stop() {
        generator.stop();
    }

    @Override
    public int get_show_move_history(int move_history) {
        // While guessing, the history count comes from the practice setting; once the answer is
        // shown, the caller's value passes through unchanged.
        return player_is_guessing ? generator.get_setting().get_move_history() : move_history;
    }

    @Override
    public Board_State getParent() {
        return active_puzzle == null ? null : active_puzzle.state.getParent();
    }

    @Override
    public View set_comment_view(Context context, ViewGroup parent) {
        if (player_is_guessing) {
            if (comment_view == null)
                comment_view = create_comment_view(context, parent);

            TextView active_player = comment_view.findViewById(R.id.player_active);

            if(active_puzzle != null) {
                // Colour 1 shows the white text; any other value shows the black text.
                active_player.setText(active_puzzle.state.getColour() == 1 ? white_to_play : black_to_play);
            }

            return comment_view;
        } else {
            // The inner state gets the same listener before it builds its view, so it reports to
            // the same board.
            active_puzzle.state.set_game_play_listener(callback_listener);
            return active_puzzle.state.set_comment_view(context, parent);
        }
    }

    @Override
    public Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] board_stones) {
        return null;
    }

    @Override
    public List<DrawObject> getStoneDrawList() {
        // Returns a copy, so callers can't alter the puzzle's own options list.
        return active_puzzle == null ? new ArrayList<>() : new ArrayList<>(active_puzzle.options);
    }

    @Override
    public boolean hasLocation(short location) {
        // Location 400, occupied points and taps before the first puzzle are all rejected.
        if(active_puzzle == null || location == 400 || !active_puzzle.state.isLocationEmpty(location))
            return false;

        if(player_is_guessing) {
            boolean selected_guess = false;

            active_puzzle.options.clear();
            // The letters drawn while guessing are replaced by the state's label list. The loop
            // below indexes this list by child position, so it needs one entry per child, in the
            // same order.
            active_puzzle.options.addAll(active_puzzle.state.getLabelDrawList());
            List<Board_State_Child> children = active_puzzle.state.get_children();
            int total = active_puzzle.state.getGameCount();
            // Worked example: if the top child has 60 of 100 games (60%), the threshold is 50%. A
            // child with 55 games then gets the LBG draw type, and one with 40 games does not.
            float min_percentage = children.get(0).getGameAmount() * 100f / total - 10;

            for (int x = 0; x < children.size(); x++) {
                Board_State_Child child = children.get(x);
                if (child.getGameAmount() * 100f / total >= min_percentage) {
                    active_puzzle.options.get(x).setSelected(true);
                    active_puzzle.options.get(x).addDrawTypes(Collections.singletonList("LBG"));
                } else if (active_puzzle.options.get(x).getLocation() == location) {
                    active_puzzle.options.get(x).addDrawTypes(Collections.singletonList("LBO"));
                }
                if (active_puzzle.options.get(x).getLocation() == location) {
                    active_puzzle.options.get(x).setSelected(true);
                    selected_guess = true;
                }
            }
            // A tap that matches no child is drawn as a red X.
            if (!selected_guess) {
                DrawObject object = new DrawObject("LBR", location, Board_Figure.SELECTION_RED, "X");
                object.setSelected(true);
                active_puzzle.options.add(object);
            }

            // Any guess ends guessing. Returning false keeps the tap from playing a move, and
            // update redraws the revealed answer.
            player_is_guessing = false;
            active_puzzle.options.addAll(active_puzzle.state.getStoneDrawList());
            callback_listener.update();
            return false;
        }
        return active_puzzle.state.hasLocation(location);
    }

    @Override
    public short getLocation() {
        return active_puzzle == null ? (short) -100 : active_puzzle.state.getLocation();
    }

    @Override
    public Board_State getChildAt(short location) throws Illegal_Location, IllegalPlay {
        Board_State child = active_puzzle.state.getChildAt(location);
        // The child gets the same listener so play can go on from the revealed position.
        child.set_game_play_listener(callback_listener);
        return child;
    }

    @Override
    public void zoom(Board_Image boardImage) {
        boardImage.setZoom(1,0,0);
    }

    @Override
    public void show_dialog(Context context) {
        // Choices made in the dialog go straight to the generator, whose set_setting discards the
        // puzzles queued under the old setting.
        Dialog_Practice_Difficulty.Difficulty_Changed_Listener listener = generator::set_setting;

        GOSU_Settings db = new GOSU_Settings();

        Dialog_Practice_Difficulty dialog = new Dialog_Practice_Difficulty(context, db, this.generator.get_setting(), listener);
        dialog.show();
    }

    @Override
    public boolean show_game_action(Game_Action game_action) {
        switch (game_action) {
            // These three actions are shown, but only Next_Puzzle is handled in action_performed.
            case Next_Puzzle:
            case Previous:
            case Clear:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void action_performed(Game_Action game_action) {
        if(game_action == Game_Action.Next_Puzzle) {
            generator.next_puzzle();
        }
    }

    @Override
    public boolean allow_game_action(Game_Action game_action) {
        switch (game_action){
            case Next_Puzzle:
                // Next_Puzzle is enabled only after the answer is shown; every other action is
                // disabled.
                return !player_is_guessing;
        }
        return false;
    }

    private View create_comment_view(Context context, ViewGroup parent) {
        final View comment = LayoutInflater.from(context).inflate(R.layout.comment_practice, parent, false);
        final View button = comment.findViewById(R.id.practice_button_difficulty);
        button.setOnClickListener(this);
        return comment;
    }
}
