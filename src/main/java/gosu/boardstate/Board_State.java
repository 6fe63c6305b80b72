/*
 * Models one node of a game record tree: a board, the side to move, captures, labels and the
 * branches that follow. getChildAt plays the move on a MoveCheck and asks the matching
 * Board_State_Child to build the next state. forceMove instead builds a plain play state with one
 * open child. Subclasses choose which game actions show and are allowed, plus the dialog,
 * comments, zoom and rotation. Labels and children also feed drawing and SGF output.
 */
package gosu.boardstate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import gosu.Board;
import gosu.boardstate.play.Board_State_Child_Play;
import gosu.boardstate.play.Board_State_Play;
import gosu.enums.Game_Action;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.go.errors.IllegalPlay;
import gosu.go.errors.Illegal_Location;
import gosu.image.Board_Figure;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public abstract class Board_State {

    protected final PlaySettings game_settings;

    /**
     * Depth in the move sequence; each child state gets this plus one.
     */
    protected final int move_id;

    private final Board_State parent;

    protected final List<Board_State_Child> children;
    private final List<DrawObject> labels;
    /**
     * Locations the side to move may not play; do_move rejects them even when MoveCheck accepts
     * the play.
     */
    private final List<Short> illegal;

    private final byte colour;
    /**
     * One byte per point: 0 empty, 1 black stone, 2 white stone, as getStoneDrawList reads it.
     */
    private final byte[] boardState;

    protected Board.Game_Play_Listener callback_listener;

    private final short location;

    protected final short captures_black;
    protected final short captures_white;

    public final Board_Size board_size;

    public abstract boolean allow_game_action(Game_Action action);
    public abstract boolean show_game_action(Game_Action action);
    public abstract void action_performed(Game_Action action);
    public void getHint(Board.Game_Play_Listener callback) {}
    public abstract void show_dialog(Context context);
    public abstract View set_comment_view(Context context, ViewGroup dialog_parent);
    public int get_show_move_history(int move_id) {return move_id;}
    public abstract void zoom(Board_Image board_image);

    /**
     * Builds a state reached by a move. Arrays and lists other than children are kept as passed.
     * Children are copied into a new list, so addChild does not write to the caller's list.
     */
    public Board_State(PlaySettings game_settings, List<? extends Board_State_Child> children, List<DrawObject> labels, byte[] boardState, short location, byte colour, Board_State parent, List<Short> illegal, short captures_black, short captures_white, int move_id) {
        this.move_id = move_id;
        this.labels = labels;
        this.parent = parent;
        this.colour = colour;
        this.illegal = illegal;

        this.location = location;
        this.children = new ArrayList<>(children);

        board_size = game_settings.board_size;
        this.boardState = boardState;
        this.game_settings = game_settings;

        this.captures_black = captures_black;
        this.captures_white = captures_white;
    }

    /**
     * Builds the root: empty board, no parent, location -100, move 0 and no captures.
     */
    public Board_State(PlaySettings game_settings, List<? extends Board_State_Child> children, List<DrawObject> labels, int handicap) {
        this.labels = labels;
        move_id = 0;

        this.parent = null;

        this.illegal = new ArrayList<>();

        this.children = new ArrayList<>(children);
        this.location = -100;

        board_size = game_settings.board_size;
        this.boardState = board_size.get_empty_board();

        this.game_settings = game_settings;

        // Handicap stones go as black (1) on the first handicap points of the board size, and
        // colour becomes 1; with no handicap, colour is 2.
        if (handicap > 0) {
            for (int x = 0; x < handicap; x++) {
                boardState[board_size.get_handicap_locations()[x]] = 1;
            }
            colour = 1;
        } else {
            colour = 2;
        }

        captures_black = 0;
        captures_white = 0;
    }

    public short getLocation() {
        return location;
    }

    public List<Board_State_Child> get_children() { return children; }
    public boolean hasLocation (short location) {
        for (Board_State_Child aChild : children) {
            if (aChild.isLocation(location)) {
                return true;
            }
        }
        return false;
    }
    public boolean hasNext() { return !children.isEmpty();}
    public boolean hasOnlyOneChild() {
        return children.size()==1;
    }

    /**
     * Returns -1 when there are no children, otherwise the first child's location.
     */
    public Short getNext() {
        if (hasNext()) {
            return children.get(0).getLocation();
        }
        return -1;
    }

    public List<DrawObject> getStoneDrawList() {
        List<DrawObject> ret = new ArrayList<>();
        for (short x = 0; x < boardState.length; x++) {
            if (boardState[x] > 0) {
                // Each stone becomes a draw object named by its colour; empty points (0) are
                // skipped.
                ret.add(new DrawObject((boardState[x]==1?"BlackStone":"WhiteStone"),x,(boardState[x] == 1?Board_Figure.STONE_BLACK:Board_Figure.STONE_WHITE),""));
            }
        }
        return ret;
    }

    /**
     * Children are labelled 1, 2, 3 and so on in list order, then the state's own labels are
     * appended.
     */
    public List<DrawObject> getLabelDrawList() {
        List<DrawObject> ret = new ArrayList<>();
        int count = 1;
        for (Board_State_Child aChild : children) {
            ret.add(aChild.getDrawObject(count));
            count++;
        }
        ret.addAll(labels);
        return ret;
    }

    /**
     * Returns null when no child sits at the location; an illegal move there throws from do_move
     * before the child builds its state.
     */
    public Board_State getChildAt(short location) throws IllegalPlay, Illegal_Location {
        for (Board_State_Child child : children) {
            if (child.isLocation(location)) {
                return child.getBoardState(game_settings,do_move(location),location,this,move_id+1);
            }
        }
        return null;
    }

    /**
     * Plays the move whether or not a child exists, without adding it to this state's children,
     * and gives the new state a single play child for the next side.
     */
    public Board_State forceMove(short location) throws IllegalPlay {
        MoveCheck board_position = do_move(location);

        Board_State ret = new Board_State_Play(game_settings,
                board_position.getNewBoardLayout(),
                location,
                board_position.getNextActivePlayer(),
                this,
                new ArrayList<>(),
                board_position.get_black_capture_count(),
                board_position.get_white_capture_count(),
                move_id+1);
        ret.addChild(new Board_State_Child_Play(board_size,board_position.getNextActivePlayer(),game_settings));

        return ret;
    }

    private MoveCheck do_move(short location) throws IllegalPlay {
        MoveCheck board_position = new MoveCheck(
                boardState,
                colour,
                board_size,
                captures_black,
                captures_white);

        // playMove returning true marks a failed play, as does a location in the illegal list.
        if (board_position.playMove(location) || illegal.contains(location)) {
            throw new IllegalPlay("Illegal move on " + location);
        }
        return board_position;
    }

    public abstract Board_State getWithRotation(byte rotation,List<? extends Board_State_Child> children,List<DrawObject> labels,short location,byte[] board_state);

    public List<Short> getIllegal() {
        return illegal;
    }

    public void addChild(Board_State_Child child) {
        children.add(child);
    }

    public boolean isLocationEmpty(short location) {
        return boardState[location] == 0;
    }

    /**
     * Rebuilds this state through the subclass's getWithRotation with its own children, labels,
     * location and board.
     */
    public Board_State getRootWithRotation(byte root_rotation) {
        return getWithRotation(root_rotation,children, labels,location,boardState);
    }

    public Board_State getParent() {return parent;}

    public byte getColour() {
        return colour;
    }

    public byte[] get_board_state() {
        // Returns a copy so callers cannot change this state's board.
        return boardState.clone();
    }
    public int get_move_id() {
        return move_id;
    }
    public float get_komi() {
        return game_settings.komi;
    }

    public String get_sgf_comment() { return ""; }
    /**
     * Writes its own labels first, then the numbered child labels: the reverse of
     * getLabelDrawList's order.
     */
    public String get_sgf_labels() throws Illegal_Location {

        StringBuilder ret = new StringBuilder();

        for (DrawObject label : labels) {
            ret.append(label.get_sgf_property(game_settings.board_size));
        }

        int count = 1;
        for (Board_State_Child aChild : children) {
            ret.append(aChild.getDrawObject(count).get_sgf_property(game_settings.board_size));
            count++;
        }
        return ret.toString();
    }

    public void set_game_play_listener(Board.Game_Play_Listener listener) {
        callback_listener = listener;
    }

    /**
     * Called once the board that shows this root is dropped; ends the root's own work.
     */
    public void stop() {}
}
