package gosu.boardstate.practice;

import android.support.annotation.StringRes;

import nl.solrotec.gosu.R;

/**
 * a puzzle might be restricted to one specific game part
 *                                         id, min_moves, max_moves, string_id, string_explanation_id
 */
public enum Practice_Game_Part {
    /**
     * Ids are stored in the settings, so they must stay unique and unchanged. The moves bound the
     * random walk: for OPENING, queued puzzles walk 2 to 14 moves and the first puzzle 2 to 6.
     * Walks can stop earlier.
     */
    OPENING(               (byte) 0,  2,  15, R.string.practice_game_part_opening, R.string.practice_explanation_opening),
    OPENING_MIDDLE(        (byte) 1,  2,  50, R.string.practice_game_part_opening_middle, R.string.practice_explanation_opening_middle),
    MIDDLE(                (byte) 2, 15,  50, R.string.practice_game_part_middle, R.string.practice_explanation_middle),
    MIDDLE_END(            (byte) 3, 15, 400, R.string.practice_game_part_middle_end, R.string.practice_explanation_middle_end),
    END(                   (byte) 4, 50, 400, R.string.practice_game_part_end, R.string.practice_explanation_end),
    ALL(                   (byte) 5,  2, 400, R.string.practice_game_part_all, R.string.practice_explanation_all);

    //the id of this enum
    private final byte id;

    //number of moves before the puzzle
    public final int min_moves;
    /**
     * Exclusive upper bound. It must be greater than min_moves because the difference is passed to
     * Random.nextInt, which needs a positive bound.
     */
    public final int max_moves;

    //id of the game part string resource
    @StringRes
    public final int string_id;
    @StringRes public final int string_explanation_id;

    Practice_Game_Part(byte id, int min_moves, int max_moves, @StringRes int string_id, @StringRes int string_explanation_id) {
        this.id = id;
        this.min_moves = min_moves;
        this.max_moves = max_moves;
        this.string_id = string_id;
        this.string_explanation_id = string_explanation_id;
    }

    /**
     * Returns the Practice_Game_Part instance whichs id is given
     * @param id id of the requested Practice_Game_Part
     * @return Practice_Game_Part instance which matches the id
     */
    public static Practice_Game_Part init_with_id(long id) {
        // Unknown ids fall back to OPENING.
        for(Practice_Game_Part part : values()){
            if(id == part.id)
                return part;
        }
        return OPENING;
    }


    public int get_id() {
        return id;
    }
}
