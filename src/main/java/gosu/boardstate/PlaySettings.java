/*
 * Holds the fixed rules of a game (board size, komi, scoring) and who plays which side. Each
 * constructor starts from a different set of choices. The last one resolves NIGIRI to one AI side
 * at random, and is_ai_move reads playMode to tell whether the AI should move.
 */
package gosu.boardstate;

import gosu.ai.AI;
import gosu.go.Board_Size;
import gosu.go.score.Scoring_Type;

import java.util.Random;

public class PlaySettings {

    public final float komi;
    /**
     * Values for playMode; the last constructor never stores NIGIRI, and the others start at
     * HUMAN.
     */
    public static byte HUMAN = 0;
    public static byte AI_BLACK = 1;
    public static byte AI_WHITE = 2;
    public static byte NIGIRI = 3;

    public final boolean show_new_game_button;

    public AI ai;
    public final Board_Size board_size;
    public final Scoring_Type scoring;
    public boolean saveBranches;
    public byte playMode;

    public PlaySettings(boolean saveBranches,boolean show_new_game_button,float komi, Scoring_Type scoring) {
        this.komi = komi;
        // This constructor always uses a 19x19 board and leaves ai null.
        this.board_size = Board_Size.SIZE_19_19;
        this.scoring = scoring;
        this.saveBranches = saveBranches;
        playMode = HUMAN;
        this.show_new_game_button = show_new_game_button;
    }

    public PlaySettings(boolean saveBranches,boolean show_new_game_button,Board_Size board_size, float komi, Scoring_Type scoring, AI ai) {
        this.ai = ai;
        this.komi = komi;
        this.board_size = board_size;
        this.scoring = scoring;
        this.saveBranches = saveBranches;
        playMode = HUMAN;
        this.show_new_game_button = show_new_game_button;
    }

    public PlaySettings(boolean saveBranches, Board_Size board_size,AI ai) {
        this.ai = ai;
        // Komi comes from the board size's default, scoring is area, and no new-game button is
        // shown.
        this.komi = board_size.get_default_komi();
        this.board_size = board_size;
        this.scoring = Scoring_Type.Area;
        this.saveBranches = saveBranches;
        playMode = HUMAN;
        this.show_new_game_button = false;
    }

    public PlaySettings(boolean saveBranches, boolean show_new_game_button,float komi, Scoring_Type scoring, byte playMode, AI ai, Board_Size boardSize) {
        this.ai = ai;
        this.komi = komi;
        this.scoring = scoring;
        this.board_size = boardSize;
        this.saveBranches = saveBranches;
        this.show_new_game_button = show_new_game_button;
        if (playMode == NIGIRI) {

            Random random = new Random();
            // Nigiri gives the AI black or white with even odds.
            this.playMode = random.nextBoolean()?AI_BLACK:AI_WHITE;

        } else {
            this.playMode = playMode;
        }
    }

    public boolean is_ai_move(byte colour_to_play) {
        // AI_BLACK moves when Black (1) is to play, AI_WHITE when White (2) is.
        return (colour_to_play == 1 && playMode == AI_BLACK) || (colour_to_play == 2 && playMode == AI_WHITE);
    }


}
