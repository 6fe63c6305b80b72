package gosu.boardstate.practice;

import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

/**
 * Contains a Practice setting. a setting consits of a practice difficulty and a practice gamepart
 */
public class Practice_Setting {
    /**
     * The enum defaults are copied into separate fields, so stored values can override each one
     * independently.
     */
    private Practice_Difficulty difficulty;
    private Practice_Game_Part game_part;

    //setting created by the difficulty
    float temperature;
    /**
     * These fields are package-private and read directly by Puzzle_Generator.
     */
    int min_options;
    private int history_moves;
    int min_game_amount;

    //setting by the game part
    int min_moves;
    int max_moves;


    /**
     * Constructs a Practice Setting with the default setting of the difficulty given
     * @param difficulty Setting and goal of the puzzle
     * @param game_part  number of moves betwean root and puzzle
     */
    public Practice_Setting(Practice_Difficulty difficulty, Practice_Game_Part game_part) {
        this.difficulty = difficulty;
        temperature     = difficulty.temperature;
        min_options     = difficulty.min_options;
        history_moves   = difficulty.history_moves;
        min_game_amount = difficulty.min_game_amount;

        this.game_part = game_part;
        min_moves      = game_part.min_moves;
        max_moves      = game_part.max_moves;
    }

    /**
     * Saves the current setting to the database
     * @param db Database containing puzzle settings
     */
    public void save_to_database(GOSU_Settings db){
        // Every derived value is stored on its own, so the database can hold values that differ
        // from the enum defaults.
        db.set_setting(Setting.PRACTICE_DIFFICULTY, difficulty.get_id());
        db.set_setting(Setting.PRACTICE_GAME_PART, game_part.get_id());
        db.set_setting(Setting.PRACTICE_OPTION_MIN, min_options);
        db.set_setting(Setting.PRACTICE_SHOW_MOVES, history_moves);
        db.set_setting(Setting.PRACTICE_GAME_MIN, min_game_amount);
        db.set_setting(Setting.PRACTICE_MOVE_MIN, min_moves);
        db.set_setting(Setting.PRACTICE_MOVE_MAX, max_moves);
        db.set_setting(Setting.PRACTICE_TEMPERATUR, temperature);
    }

    /**
     * Loads the Setting from the database
     * @param db Database containing Puzzle sittings
     * @return practice setting containing info of the given database
     */
    public static Practice_Setting init_from_database(GOSU_Settings db){
        // The enums are restored first for their defaults. Each field is then overwritten with the
        // stored value. Long values are cast to int.
        Practice_Difficulty difficulty = Practice_Difficulty.init_with_id(db.get_setting_long(Setting.PRACTICE_DIFFICULTY));
        Practice_Game_Part game_part   = Practice_Game_Part .init_with_id(db.get_setting_long(Setting.PRACTICE_GAME_PART));
        Practice_Setting setting = new Practice_Setting(difficulty, game_part);
        setting.min_options = (int) db.get_setting_long(Setting.PRACTICE_OPTION_MIN);
        setting.history_moves = (int) db.get_setting_long(Setting.PRACTICE_SHOW_MOVES);
        setting.min_game_amount = (int) db.get_setting_long(Setting.PRACTICE_GAME_MIN);
        setting.min_moves = (int) db.get_setting_long(Setting.PRACTICE_MOVE_MIN);
        setting.max_moves = (int) db.get_setting_long(Setting.PRACTICE_MOVE_MAX);
        setting.temperature = db.get_setting_float(Setting.PRACTICE_TEMPERATUR);

        return setting;
    }

    public Practice_Difficulty get_difficulty(){
        return difficulty;
    }

    public Practice_Game_Part get_game_part(){
        return game_part;
    }

    /**
     * Used for the visible history while the player is guessing.
     */
    int get_move_history() {
        return history_moves;
    }
}
