package gosu.boardstate.practice;

import android.support.annotation.StringRes;

import nl.solrotec.gosu.R;

/**
 * Ids are stored in the settings and looked up by init_with_id, so they must stay unique and
 * unchanged. Child weight is games^temperature: for 100 vs 10 games, 1.2 gives 251 vs 15.8 and
 * favours popular moves, while 0.25 gives 3.16 vs 1.78 and flattens the choice.
 */
public enum Practice_Difficulty {
    /**                   id, min_game_amount, min_options, history_moves, string_id, string_explanation_id, visible_game_part, temperature*/
    EASY                  ((byte) 0,       50,  4,       9, R.string.practice_difficulty_easy,   R.string.practice_explanation_easy, 1, 1.2f),
    MEDIUM   (     (byte) 1,        1,  4,        6,  R.string.practice_difficulty_medium, R.string.practice_explanation_medium, 3, 1.2f),
    HARD      (     (byte) 2,        1,  8,        3,  R.string.practice_difficulty_hard,     R.string.practice_explanation_hard, 6, 0.5f),
    /**
     * With min_options 0, GOSU puzzles get no labelled options and no AI fill-up.
     */
    GOSU                ( (byte) 3,        1,  0,        3,  R.string.practice_difficulty_gosu,    R.string.practice_explanation_gosu, 6, .25f);


    //the id of this enum
    private final byte id;

    //number of visible game parts
    private final int visible_game_parts;

    //temperature used to select a random child node
    public final float temperature;

    //minimal number of options to show
    public final int min_options;

    //number of history moves visible in the gamestate
    public final int history_moves;

    //minimal number of games a move needs before it is followed to a puzzle position
    public final int min_game_amount;

    //Id of the string resource comntaining the name and explanation of the puzzle setting
    @StringRes
    public final int string_name_id;
    @StringRes
    public final int string_explanation_id;

    //needs all the variables from the difficulty, they make the difficulty
    Practice_Difficulty(byte id, int min_game_amount, int min_options, int history_moves, @StringRes int string_name_id, @StringRes int string_explanation_id, int visible_game_parts, float temperature ) {
        this.id = id;
        this.visible_game_parts = visible_game_parts;
        this.temperature = temperature;
        this.min_options = min_options;
        this.history_moves = history_moves;
        this.string_name_id = string_name_id;
        this.min_game_amount = min_game_amount;
        this.string_explanation_id = string_explanation_id;
    }

    /**
     *
     * @return The number of game parts visible  in the practce board_state
     */
    public int get_visible_game_parts() {
        // Returns visible_game_parts.
        return visible_game_parts;
    }

    /**
     * Returns the practice difficulty with the given id. Invalid ids will return EASY
     * @param id id of the Practice Difficulty
     * @return A practice difficulty with the given id
     */
    public static Practice_Difficulty init_with_id(long id) {
        // The long id is compared with the byte id. Unknown ids fall back to EASY.
        for(Practice_Difficulty difficulty : values()){
            if(id == difficulty.id)
                return difficulty;
        }
        return EASY;
    }


    public int get_id() {
        return id;
    }
}
