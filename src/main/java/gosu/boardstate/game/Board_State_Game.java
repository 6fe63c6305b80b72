/*
 * A board state reached through the game database or through a move string. When its comment is
 * empty, it shows its game children with their counts and Black win rates, as a tappable list or
 * as SGF comment text. When it has a comment, it shows that text, and tapping the text plays the
 * next move if there is one. It also limits the toolbar to a fixed set of game actions, opens the
 * games filter dialog on demand, and keeps the board at full zoom.
 */
package gosu.boardstate.game;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import gosu.Board;
import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.dialogs.Dialog_Games_Filter;
import gosu.enums.Game_Action;
import gosu.go.Board_Size;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Board_State_Game extends Board_State {
    private final List<Board_State_Child_Game> game_children;
    private final String comment;

    public Dialog_Games_Filter filter_dialog;

    public Board_State_Game(PlaySettings game_settings, List<Board_State_Child_Game> children, List<DrawObject> labels, byte[] boardState, short location,
                            String comment, byte colour, Board_State parent, short captures_black, short captures_white, int move_id) {
        super(game_settings, children, labels, boardState, location, colour, parent, new ArrayList<>(), captures_black, captures_white, move_id);
        // Kept as the typed list so game counts and win totals can be read without casts; the base
        // class receives the same list.
        game_children = children;
        this.comment = comment;
    }

    public Board_State_Game(PlaySettings game_settings, String comment, List<Board_State_Child> children, List<DrawObject> labels, byte[] boardState, short location,
                            byte colour, Board_State parent, short captures_black, short captures_white, int move_id) {
        super(game_settings, children, labels, boardState, location, colour, parent, new ArrayList<>(), captures_black, captures_white, move_id);
        // String-based states have no game statistics, so this list stays empty and getGameCount
        // falls back on hasNext.
        game_children = new ArrayList<>();
        this.comment = comment;
    }

    @Override
    public View set_comment_view(final Context context, ViewGroup view) {
        View result;
        // An empty comment marks a database state, which shows the statistics list; any other
        // state shows its text.
        if (comment.isEmpty()) {
            ListView list  = new ListView(context);
            result = list;

            list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            list.setAdapter(get_adapter(context, callback_listener));
        }
        else {
            TextView comment_view = (TextView)LayoutInflater.from(context).inflate(R.layout.comment_text, view, false);
            comment_view.setText(comment);
            // The text acts like a button only when a next move exists: a click plays that move
            // and a touch previews it.
            if (hasNext()) {
                comment_view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_dark));
                comment_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback_listener.play_move_at_location(getNext());
                    }
                });
                comment_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        callback_listener.show_selected_move(getNext());
                        // Returning false leaves the event to the click listener, so one tap both
                        // previews and plays the move.
                        return false;
                    }
                });
            }
            result = comment_view;
        }
        return result;
    }

    @Override
    public Board_State getWithRotation (byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardState) {
        return null;
    }

    @Override
    public void zoom(Board_Image boardImage) {
        // Always resets to no zoom and no offset, whatever the previous zoom was.
        boardImage.setZoom(1f, 0, 0);
    }

    @Override
    public String get_sgf_comment() {
        StringBuilder ret = new StringBuilder();
        // The else below pairs with this if, not with the loop. With an empty comment, one line is
        // built per child: 12 games with 7 Black wins gives "1: 12 games - Black win percentage:
        // 58%", since 700 / 12 truncates to 58. Otherwise the comment is used only when there are
        // no children.
        if (comment.isEmpty())
            for (int x = 0; x < game_children.size(); x++) {
                Board_State_Child_Game child = game_children.get(x);
                ret.append(x + 1).append(": ").append(child.getGameAmount()).
                    append(" games - Black win percentage: ").append(calculatePercentage(child.getBlackWinAmount(), child.getGameAmount())).
                    append("%\n");
            }
        else if (children.isEmpty())
            ret.append(comment);
        return ret.toString();
    }

    @Override
    public void show_dialog(Context context) {
        // Created once and then reused. It takes its database from the first game child, so this
        // path needs at least one game child.
        if (filter_dialog == null)
            filter_dialog = new Dialog_Games_Filter(context, game_settings, game_children.get(0).db, callback_listener, this, Board_Size.
                    SIZE_19_19);
        filter_dialog.show();
    }

    @Override
    public boolean show_game_action(Game_Action game_action) {
        boolean result = true;
        switch (game_action) {
            case Clear:
            case Previous:
            case Next:
            case Search:
            case Resize:
            case Tenuki:
                break;
            case Set_Future_Moves:
                // Future moves are offered only when exactly one game leads here; a count of 0, or
                // of 2 or more, hides the action.
                if (getGameCount() != 1)
                    result = false;
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    public boolean allow_game_action(Game_Action game_action) {
        boolean enabled = false;
        switch (game_action) {
            case Next:
                enabled = hasNext();
                break;
            case Resize:
            case Force_Move:
                enabled = true;
                break;
            case Tenuki:
                // Tenuki is enabled only when hasLocation reports location 400.
                enabled = hasLocation((short)400);
                break;
        }

        return enabled;
    }

    @Override
    public void action_performed(Game_Action game_action) {}

    public List<Board_State_Child_Game> get_game_children() {
        return game_children;
    }

    public int getGameCount() {
        int ret = 0;
        for (Board_State_Child_Game aChild : game_children) ret += aChild.getGameAmount();
        // A string-based state has no counted games but can still have a next move. Counting it as
        // one game lets Set_Future_Moves show: 0 games plus a next move gives 1.
        if (ret == 0 && hasNext())
            ret = 1;
        return ret;
    }

    private int calculatePercentage(int value, int max) {
        // Integer arithmetic rounds the result down, so 1 of 3 gives 33.
        return (100 * value)/max;
    }

    private GameListAdapter get_adapter(Context context, Board.Game_Play_Listener playSelectListener) {
        return new GameListAdapter(context, this.game_children, playSelectListener);
    }
}
