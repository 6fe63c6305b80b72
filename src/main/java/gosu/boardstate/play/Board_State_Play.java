/*
 * Represents a position in a free game against another player or the AI. Board_State_Child_Play
 * supplies each next state, and the handicap constructor makes the root and gives it its first
 * wildcard child. After set_game_play_listener stores the listener, the AI may start its move. The
 * comment view shows the move number, captures and who is to play, and the new-game button and
 * dialog report back through that same listener. Which game actions are offered depends on the
 * board size and on how many children the state has.
 */
package gosu.boardstate.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gosu.Board;
import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.dialogs.Dialog_New_Game;
import gosu.enums.Game_Action;
import gosu.go.Board_Size;
import gosu.go.Player_Colour;
import gosu.image.Board_Image;
import gosu.image.Text_Progress;
import gosu.image.drawobject.DrawObject;
import gosu.sql.GOSU_Settings;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Board_State_Play extends Board_State {

    private View comment_view;

    public Board_State_Play(PlaySettings game_settings, byte[] boardState, short location, byte colour,
                            Board_State parent, List<Short> illegal, short captures_black, short captures_white, int move_id) {
        // Starts with no children; Board_State_Child_Play adds the wildcard child after
        // construction.
        super(game_settings, new ArrayList<>(), new ArrayList<>(), boardState, location, colour, parent, illegal, captures_black, captures_white, move_id);
    }

    public Board_State_Play (PlaySettings game_settings, int handicap, Context context) {
        super(game_settings, new ArrayList<>(), new ArrayList<>(), handicap);
        // Without this child, no first move could be turned into a new state.
        addChild(new Board_State_Child_Play(board_size, getColour(), game_settings));
    }

    @Override
    public void set_game_play_listener(Board.Game_Play_Listener listener){
        callback_listener = listener;
        // If this move belongs to the AI, generation starts as soon as the listener is set.
        // getColour is the colour that played last; the other one is to play.
        byte to_play = (getColour() == Player_Colour.WHITE.get_value()) ? Player_Colour.BLACK.get_value() : Player_Colour.WHITE.get_value();
        if (game_settings.is_ai_move(to_play))
            game_settings.ai.generate_move(this, listener);
    }

    @Override
    public void getHint(Board.Game_Play_Listener game_play_listener) {
        // The hint comes back through the listener passed in, not the stored one.
        game_settings.ai.generate_hint(this, game_play_listener);
    }
    
    @Override
    public View set_comment_view(Context context, ViewGroup view) {
        View comment_scroll = LayoutInflater.from(context).inflate(R.layout.comment_play, view, false);
        TextView comment_text = comment_scroll.findViewById(R.id.text_move);
        // The move number is formatted into the comment_play string resource.
        String text = String.format(context.getResources().getString(R.string.comment_play), move_id);
        comment_text.setText(text);
        TextView black_captures_text = comment_scroll.findViewById(R.id.black_captures);
        black_captures_text.setText(String.valueOf(captures_black));
        TextView white_captures_text = comment_scroll.findViewById(R.id.white_captures);
        white_captures_text.setText(String.valueOf(captures_white));

        // getColour is the colour that played last, so after White (or at a root without
        // handicap) Black is the active player.
        Text_Progress player = comment_scroll.findViewById( (getColour() == Player_Colour.WHITE.get_value()) ? R.id.black_background : R.id.white_background);
        player.setIs_active_player(true);
        // The highlighted player view becomes the AI's progress indicator.
        game_settings.ai.set_progress_indicator(player);

        Button new_game_button = comment_scroll.findViewById(R.id.button_new_game);
        if (game_settings.show_new_game_button){
            // callback_listener is read at click time, so set_game_play_listener must have run
            // before the button is pressed.
            new_game_button.setOnClickListener(view1 -> callback_listener.show_dialog());
        } else {
            new_game_button.setVisibility(View.GONE);
        }
        return comment_scroll;
    }

    @Override
    public Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardState) {
        return null;
    }

    @Override
    public boolean hasLocation(short location) {
        // Any location above 361, such as pass 400 or wildcard 500, is accepted without checking
        // the board; every lower location must be empty.
        return ((location > 361) || isLocationEmpty(location));
    }

    @Override
    public void zoom(Board_Image boardImage) {
        boardImage.setZoom(1f, 0f, 0f);
    }
    
    @Override
    public void show_dialog(Context context) {
        // A new GOSU_Settings is created for each dialog, and the dialog is given
        // callback_listener.
        Dialog_New_Game dialog_new_game = new Dialog_New_Game(context, new GOSU_Settings(), callback_listener);
        dialog_new_game.show();
    }
    
    @Override
    public boolean show_game_action(Game_Action gameAction) {
        switch(gameAction) {
            case Clear:
            case Previous:
            case Next:
            case Tenuki:
            case Resize:
                return true;
            case Hint:
                // Hints are shown on every board size except 13x13.
                return (board_size != Board_Size.SIZE_13_13);
            default:
                return false;
        }
    }

    @Override
    public boolean allow_game_action(Game_Action gameAction) {
        switch(gameAction) {
            case Clear:
            case Tenuki:
            case Resize:
                return true;
            case Next:
                // Each state built by Board_State_Child_Play starts with one wildcard child. Next
                // therefore needs at least one more child, which getBoardState adds to the parent
                // when branches are saved.
                return (children.size() > 1);
            case Hint:
                // Hints can be requested only on a 19x19 board.
                return (board_size == Board_Size.SIZE_19_19);
            default:
                return false;
        }
    }

    @Override
    public void action_performed(Game_Action gameAction) {
        
    }
    
}
