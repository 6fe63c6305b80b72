/*
 * AI for play without an engine: generate_move and generate_hint do nothing, so no move or hint
 * reaches the board from it.
 */
package gosu.ai;

import gosu.Board;
import gosu.boardstate.Board_State;
import gosu.go.Board_Size;

public class AI_None extends AI {
    public AI_None(Board_Size board_size){
        super(board_size);
    }

    @Override
    public void generate_move(Board_State current_position, Board.Game_Play_Listener game_play_listener) {}

    @Override
    public void generate_hint(Board_State last_position, Board.Game_Play_Listener game_play_listener) {}
}
