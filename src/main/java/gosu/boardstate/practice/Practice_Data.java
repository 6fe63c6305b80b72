/*
 * Pairs a puzzle's game state with the draw objects shown for it; Board_State_Practice rebuilds
 * options in place when a guess is scored.
 */
package gosu.boardstate.practice;

import gosu.boardstate.game.Board_State_Game;
import gosu.image.drawobject.DrawObject;

import java.util.List;

/**
 * Contains a puzzle position and the matching options
 */
public class Practice_Data {
    public final Board_State_Game state;
    public final List<DrawObject> options;

    Practice_Data(Board_State_Game state, List<DrawObject> options) {
        this.state = state;
        this.options = options;
    }
}
