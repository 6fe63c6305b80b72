/*
 * Holds one joseki position, its comment text and the orientation it is viewed in, and limits game
 * actions to those used when browsing a joseki tree. The comment is stored as read and converted
 * by the orientation each time it is shown or exported. getWithRotation rebuilds the state for a
 * new orientation by asking every child and label for a rotated copy.
 */
package gosu.boardstate.joseki;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.enums.Game_Action;
import gosu.go.Board_Orientation;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Board_State_Joseki extends Board_State {

    private final String comment;
    private final Board_Orientation boardOrientation;

    public Board_State_Joseki(PlaySettings game_settings, List<Board_State_Child_Joseki> children,
                              List<DrawObject> labels, byte[] boardState, short location, String comment,
                              byte orientation, byte colour, Board_State parent, short captures_black,
                              short captures_white, int move_id) {
        // Joseki states get no illegal-move list, so an empty one is passed to the base class.
        super(game_settings, children, labels, boardState, location, colour, parent, new ArrayList<>(),
                captures_black, captures_white, move_id);
        this.comment = comment;
        boardOrientation = new Board_Orientation(game_settings.board_size, orientation);
    }

    @Override
    public View set_comment_view(Context context, ViewGroup view) {
        ScrollView comment_scroll = (ScrollView) LayoutInflater.from(context).inflate(R.layout.comment_text_scroll, view, false);
        TextView comment_text = comment_scroll.findViewById(R.id.comment_text);
        // The comment goes through changeText of this state's orientation, the same conversion
        // get_sgf_comment uses, so the view and the export match.
        comment_text.setText(boardOrientation.changeText(comment));
        return comment_scroll;
    }

    @Override
    public Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardState) {
        Board_Orientation newBoardOrientation = new Board_Orientation(game_settings.board_size, rotation);
        List<Board_State_Child_Joseki> newChildren = new ArrayList<>();
        for (Board_State_Child child : children) {
            // Every child must be a Board_State_Child_Joseki, or this cast throws
            // ClassCastException.
            Board_State_Child_Joseki josekiChild = (Board_State_Child_Joseki) child;
            newChildren.add(josekiChild.getWithOrientation(newBoardOrientation));
        }
        List<DrawObject> newLabels = new ArrayList<>();
        for (DrawObject object : labels) {
            newLabels.add(object.getWithOrientation(newBoardOrientation));
        }
        // The board array is used as passed and the location is rotated. The copy gets colour 2
        // and no parent, and keeps the captures and move id.
        return new Board_State_Joseki(game_settings, newChildren, newLabels,
                boardState, newBoardOrientation.rotateLocation(location),
                comment, rotation, (byte) 2, null, captures_black, captures_white, move_id);
    }

    @Override
    public void zoom(Board_Image boardImage) {
        boardImage.setZoom(.52f, .50f, 0f);
    }

    @Override
    public String get_sgf_comment() {
        return boardOrientation.changeText(comment);
    }

    /**
     * Joseki states open no dialog.
     */
    @Override
    public void show_dialog(Context context) {
    }
    
    @Override
    public boolean show_game_action(Game_Action gameAction) {
        // Navigation, tenuki, corner selection and resizing are shown; every other action stays
        // hidden.
        switch(gameAction) {
            case Clear:
            case Previous:
            case Next:
            case Tenuki:
            case Select_Corner:
            case Resize:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean allow_game_action(Game_Action gameAction) {
        // Next is enabled only when hasNext finds a continuation, and Tenuki only when a child
        // sits at the pass location. Force_Move is allowed even though show_game_action does not
        // list it.
        switch(gameAction) {
            case Clear:
            case Select_Corner:
            case Resize:
            case Force_Move:
                return true;
            case Next:
                return hasNext();
            case Tenuki:
                // 400 is the tenuki (pass) location
                return hasLocation((short) 400);
            default:
                return false;
        }
    }

    @Override
    public void action_performed(Game_Action gameAction) {
        
    }
}
