/*
 * Lists every persisted setting with a short storage key and a default, both as strings. Flags
 * default to "0" or "1", and numbers and enum ids are stored through String.valueOf. The practice
 * defaults come from the EASY difficulty and the OPENING game part. Keys are distinct across all
 * constants, so a new constant needs an unused key.
 */
package gosu.sql;

import gosu.boardstate.practice.Practice_Difficulty;
import gosu.boardstate.practice.Practice_Game_Part;
import gosu.enums.Component;
import gosu.go.score.Scoring_Type;

public enum Setting{

    //general settings
    START_ACTIVITY("za", String.valueOf(Component.Play19.get_id())),
    SHOW_COORDINATE("zb", "1"),
    VISIBLE_HISTORY("zc", "1"),
    FORCE_ON_LONG_CLICK("zd", "1"),
    NIGHT_MODE("ze", "0"),
    SHOW_HISTORY_SLIDER("zf", "1"),
    TUTORIAL_SEEN("ta", "0"),

    /**
     * Versions default to -1, while the ready and up-to-date flags start at "0" and are written by
     * the download task in GOSU_Settings after each update.
     */
    JOSEKI_VERSION("ja", "-1"),
    JOSEKI_READY("jb", "0"),
    JOSEKI_UP_TO_DATE("jc", "0"),

    GAMES_VERSION("ga", "-1"),
    GAMES_READY("gb", "0"),
    GAMES_UP_TO_DATE("gc", "0"),

    PRACTICE_ADVAN_SET("pa", "1"),
    PRACTICE_DIFFICULTY("pb", String.valueOf(Practice_Difficulty.EASY.get_id())),
    PRACTICE_GAME_PART("pc", String.valueOf(Practice_Game_Part.OPENING.get_id())),
    PRACTICE_OPTION_MIN("pd", String.valueOf(Practice_Difficulty.EASY.min_options)),
    PRACTICE_SHOW_MOVES("pe", String.valueOf(Practice_Difficulty.EASY.history_moves)),
    PRACTICE_GAME_MIN("pf", String.valueOf(Practice_Difficulty.EASY.min_game_amount)),
    PRACTICE_MOVE_MIN("pg", String.valueOf(Practice_Game_Part.OPENING.min_moves)),
    PRACTICE_MOVE_MAX("ph", String.valueOf(Practice_Game_Part.OPENING.max_moves)),
    PRACTICE_TEMPERATUR("pi", String.valueOf(Practice_Difficulty.EASY.temperature)),

    /**
     * Shares its default with START_ACTIVITY; get_start_component replaces a Play19 start value
     * with this setting.
     */
    PLAY_BOARD_SIZE("fa", String.valueOf(Component.Play19.get_id())),
    PLAY_SCORING("fb", String.valueOf(Scoring_Type.Area.get_id())),
    PLAY_KOMI("fc", "6"),
    PLAY_HANDICAP("fd", "0"),
    PLAY_OPPONENT("fe", "0"),
    PLAY_COLOUR("ff", "2"),
    PLAY_LAST_GAME("fg", ""),

    SHARE_IMAGE("sa", "1"),
    SHARE_ADD_COMMENT("sb", "1"),
    SHARE_ADD_BRANCHES("sc", "0"),
    SHARE_ADD_LABELS("sl", "1");

    /**
     * name is the storage key returned by get_setting_name; default_value is always text, whatever
     * type the setting is later read as.
     */
    private final String name;
    private final String default_value;

    Setting(String name, String default_value) {
        this.name = name;
        this.default_value = default_value;
    }

    public String get_setting_name() {
        return name;
    }

    public String get_default_value(){
        return default_value;
    }
}
