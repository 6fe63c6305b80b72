package gosu.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gosu.boardstate.Board_State;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.game.Board_State_Game;
import gosu.go.MoveCheck;
import gosu.sql.Setting;

import java.io.InputStream;

// skeleton, to be completed
public class Sql_Games extends Sql {
    public Sql_Games(Context context, String name, int version, String comment) {
        super(context, name, version);
    }

    @Override public void onCreate(SQLiteDatabase db) {}
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    @Override public String[] getTableList() { return new String[0]; }
    @Override public void updateAllTables(String version) {}
    @Override public void removeAllNewTables() {}
    @Override public Setting get_database_up_to_date_setting() { return Setting.GAMES_UP_TO_DATE; }
    @Override public Setting get_database_ready_setting() { return Setting.GAMES_READY; }
    @Override public Setting get_database_version_setting() { return Setting.GAMES_VERSION; }
    @Override public Board_State getRoot(Context context) { return null; }
    @Override public int getCount() { return 0; }
    @Override public void resetCount() {}
    @Override public void addTable(String name, InputStream is) {}

    public Board_State getBoardState(PlaySettings game_settings, int id, MoveCheck board_position, byte orientation, short location,
                                     Board_State parent, Sql_Games_Filter.Games_Filter_Data filter, int move_id) { return null; }
    public Board_State_Game get_root(PlaySettings game_settings, byte orientation) { return null; }
    public Board_State_Game get_root(Sql_Games_Filter.Games_Filter_Data filter, PlaySettings game_settings) { return null; }
    public Cursor get_favorite_players() { return null; }
    public void addFavoritePlayer(String name) {}
    public Cursor getPlayersLike(String text, String opponent) { return null; }
    public String get_player_id(String name) { return ""; }
}
