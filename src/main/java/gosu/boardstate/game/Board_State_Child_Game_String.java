/*
 * A child move backed by a string of moves instead of the database. Each getBoardState call turns
 * the head of the string into a single next child and hands the rest of the string to that child.
 * A line of play therefore unfolds one state per move, and every state in the chain shows the same
 * comment.
 */
package gosu.boardstate.game;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.go.Board_Orientation;
import gosu.go.MoveCheck;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class Board_State_Child_Game_String extends Board_State_Child {
    private final String positionList;
    private final String comment;

    public Board_State_Child_Game_String(byte orientation, short location, byte colour, String positionList, String comment) {
        super(orientation, location, colour);
        this.positionList = positionList;
        this.comment = comment;
    }

    @Override
    public Board_State getBoardState(PlaySettings game_settings, MoveCheck board_position,
                                     byte orientation, short location, Board_State parent, int move_id) {
        byte[] board = board_position.getNewBoardLayout();
        // The new child belongs to the player who is to move once this child's move is on the
        // board.
        byte colour = board_position.getNextActivePlayer();
        Board_Orientation rotate = new Board_Orientation(board_position.get_board_size(), orientation);
        List<Board_State_Child> children = new ArrayList<>();

        // Each move in the position list takes three characters; the rest is passed on to the next child
        if (positionList.length() > 0) {
            // The first three characters are read as a decimal location and rotated to the current
            // orientation. For example, "072145" gives a child at the rotated form of 72 and
            // passes on "145".
            short childLocation = rotate.rotateLocation(Short.valueOf(positionList.substring(0, 3)));
            children.add(new Board_State_Child_Game_String(orientation, childLocation, colour, positionList.substring(3), comment));
        }
        return new Board_State_Game(game_settings, comment, children, new ArrayList<DrawObject>(), 
                                    board, location, colour, parent, board_position.get_black_capture_count(), board_position.get_white_capture_count(), move_id);
    }
}
