/*
 * Acts as a wildcard child in free play: whatever move is played from a Board_State_Play, this
 * child turns it into the next state. getBoardState builds a Board_State_Play, or a
 * Board_State_Score after two passes, and gives a new play state its own fresh wildcard so play
 * can go on. With saveBranches on, built states are cached and the parent gets a new wildcard for
 * each move played, so earlier lines stay reachable.
 */
package gosu.boardstate.play;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.score.Board_State_Score;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;

public class Board_State_Child_Play extends Board_State_Child {

    private final Board_Size board_size;
    private final PlaySettings playSettings;
    /**
     * Cached result of getBoardState, reused while saveBranches is on.
     */
    private Board_State thisBoardState;

    public Board_State_Child_Play(Board_Size board_size, byte colour, PlaySettings playSettings) {
        // 500 marks a child that accepts any location
        super((byte) 0, (short) 500, colour);
        this.board_size = board_size;
        this.playSettings = playSettings;
        thisBoardState = null;
    }

    @Override
    public Board_State getBoardState(PlaySettings game_settings, MoveCheck board_position, byte orientation,
                                     short location, Board_State parent, int move_id) {
        // Without saveBranches a new state is built on every call, so any earlier continuation is
        // lost.
        if ((thisBoardState == null) || !game_settings.saveBranches) {
            // Two consecutive passes (location 400) end the game and start scoring
            if ((location == 400) && (parent.getLocation() == 400)) {
                thisBoardState = new Board_State_Score(game_settings, board_position.getNewBoardLayout(), location, board_position.getNextActivePlayer(),
                        parent, board_position.get_black_capture_count(), board_position.get_white_capture_count(),
                        game_settings.show_new_game_button, game_settings.komi, game_settings.scoring, move_id);
            } else {
                thisBoardState = new Board_State_Play(game_settings, board_position.getNewBoardLayout(), location, board_position.getNextActivePlayer(),
                        parent, board_position.getIllegalMoves(), board_position.get_black_capture_count(), board_position.get_white_capture_count(), move_id);
                thisBoardState.addChild(new Board_State_Child_Play(board_size, board_position.getNextActivePlayer(), game_settings));
            }
        }
        if (playSettings.saveBranches) {
            // The new wildcard has this child's colour, so the parent can still accept a different
            // move while this child keeps its state.
            parent.addChild(new Board_State_Child_Play(board_size, getColour(), game_settings));
        }
        return thisBoardState;
    }

    @Override
    public boolean isLocation(short location) {
        // With saveBranches off, every location matches, so the single child handles all moves.
        return (getLocation() == 500) || (getLocation() == location) || !playSettings.saveBranches;
    }
}
