package gosu.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import gosu.ai.AI;
import gosu.ai.AI_Policy;
import gosu.ai.NN_Model;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.game.Board_State_Child_Game;
import gosu.boardstate.game.Board_State_Child_Game_String;
import gosu.boardstate.game.Board_State_Game;
import gosu.go.Board_Orientation;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.sql.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Professional games database. A players table and a games table whose moves are three-digit
 * locations (row*19+col, 400 for a pass); a position is a move prefix. The data is loaded one
 * text line per row, fields split by ';', into staging tables that are then swapped in.
 */
public class Sql_Games extends Sql {

    // Players table: id;name
    private static final String TABLE_PLAYERS = "players";
    private static final String PLAYERS_CREATE = " ( id INTEGER PRIMARY KEY, name TEXT )";
    private static final int PLAYERS_COLUMNS = 2;

    // Games table: id;black;white;komi;year;black_win;moves
    private static final String TABLE_GAMES = "games";
    private static final String GAMES_CREATE = " ( id INTEGER PRIMARY KEY, black INTEGER, white INTEGER, " +
            "komi REAL, year INTEGER, black_win INTEGER, moves TEXT )";
    private static final int GAMES_COLUMNS = 7;

    private static final String[] GAMES_TABLES = {TABLE_PLAYERS, TABLE_GAMES};

    /**
     * Comment of a position that only one game follows.
     */
    private final String comment;
    private final Sql_Favorite_Players favorite_players;
    /**
     * Rows inserted since the last resetCount, shown as download progress.
     */
    private int count;

    public Sql_Games(Context context, String name, int version, String comment) {
        super(context, name, version);
        this.comment = comment;
        favorite_players = new Sql_Favorite_Players(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the download
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not needed
    }

    @Override
    public String[] getTableList() {
        return GAMES_TABLES;
    }

    @Override
    public void addTable(String table, InputStream data_file) {
        if (table.equals(TABLE_PLAYERS)) {
            createTable(data_file, table, PLAYERS_CREATE, PLAYERS_COLUMNS);
        } else if (table.equals(TABLE_GAMES)) {
            createTable(data_file, table, GAMES_CREATE, GAMES_COLUMNS);
        }
    }

    /**
     * Fills the staging table "new" + table, one line a row with its fields split by ';'.
     */
    private void createTable(InputStream data_file, String table, String columns, int column_count) {
        SQLiteDatabase db = this.getWritableDatabase();
        String new_name = "new" + table;
        removeTable(db, new_name);
        db.execSQL("CREATE TABLE " + new_name + columns);

        db.beginTransaction();
        StringBuilder sql = new StringBuilder("INSERT INTO " + new_name + " VALUES ( ?");
        for (int x = 1; x < column_count; x++) {
            sql.append(", ?");
        }
        sql.append(" )");
        SQLiteStatement insert_statement = db.compileStatement(sql.toString());

        // Committed only when the whole stream is read. A read error fails the download, so the
        // live table is kept.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(data_file))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] fields = line.split(";", column_count);
                for (int x = 0; x < column_count; x++) {
                    insert_statement.bindString(x + 1, fields[x]);
                }
                insert_statement.executeInsert();
                insert_statement.clearBindings();
                count++;
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            insert_statement.close();
            db.endTransaction();
        }
    }

    private void removeTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name);
    }

    @Override
    public void updateAllTables(String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (String table : GAMES_TABLES) {
            removeTable(db, table);
            db.execSQL("ALTER TABLE new" + table + " RENAME TO " + table);
        }
        db.execSQL("VACUUM");
    }

    @Override
    public void removeAllNewTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        for (String table : GAMES_TABLES) {
            removeTable(db, "new" + table);
        }
    }

    @Override
    public Setting get_database_up_to_date_setting() {
        return Setting.GAMES_UP_TO_DATE;
    }

    @Override
    public Setting get_database_ready_setting() {
        return Setting.GAMES_READY;
    }

    @Override
    public Setting get_database_version_setting() {
        return Setting.GAMES_VERSION;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void resetCount() {
        count = 0;
    }

    /**
     * The Games screen's root: every game, on an empty 19x19 board.
     */
    @Override
    public Board_State getRoot(Context context) {
        Tensorflow_Interface tf = new Tensorflow_Interface(context, NN_Model.NN_19_5k);
        AI ai = new AI_Policy(tf, Board_Size.SIZE_19_19, 8);
        PlaySettings play_settings = new PlaySettings(true, Board_Size.SIZE_19_19, ai);
        return get_root(new Sql_Games_Filter().get_games_filter_data(), play_settings);
    }

    /**
     * The unfiltered root, turned by orientation 0 to 7.
     */
    public Board_State_Game get_root(PlaySettings game_settings, byte orientation) {
        return get_root(game_settings, orientation, new Sql_Games_Filter().get_games_filter_data());
    }

    public Board_State_Game get_root(Sql_Games_Filter.Games_Filter_Data filter, PlaySettings game_settings) {
        return get_root(game_settings, (byte) 0, filter);
    }

    private Board_State_Game get_root(PlaySettings game_settings, byte orientation, Sql_Games_Filter.Games_Filter_Data filter) {
        MoveCheck board_position = new MoveCheck(Board_Size.SIZE_19_19, MoveCheck.WHITE);
        return (Board_State_Game) getBoardState(game_settings, -1, board_position, orientation, (short) 400, null, filter, 0);
    }

    /**
     * The position after the first move_id moves of game id, under the filter. Its children are
     * the next moves of the games that reach it, most games first; when only one game follows,
     * the rest of that game is replayed with the comment instead.
     */
    public Board_State getBoardState(PlaySettings game_settings, int id, MoveCheck board_position, byte orientation, short location,
                                     Board_State parent, Sql_Games_Filter.Games_Filter_Data filter, int move_id) {
        byte[] board = board_position.getNewBoardLayout();
        byte colour = board_position.getNextActivePlayer();
        short captures_black = board_position.get_black_capture_count();
        short captures_white = board_position.get_white_capture_count();
        Board_Orientation rotate = new Board_Orientation(Board_Size.SIZE_19_19, orientation);

        String prefix = get_moves(id).substring(0, 3 * move_id);
        // Black plays the even moves, so the next move's player is in this column
        String mover = (move_id % 2 == 0) ? "black" : "white";
        List<String> arguments = new ArrayList<>();
        arguments.add(String.valueOf(3 * move_id + 1));
        arguments.add(filter.player_one);
        arguments.add(filter.player_two);
        // Games that reach the prefix and have a next move
        arguments.add(prefix + "___%");
        String where = filter_where(filter, arguments);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT substr(moves, ?, 3), COUNT(*), SUM(black_win), MIN(id), MAX(" + mover + " IN (?, ?))" +
                " FROM " + TABLE_GAMES + " WHERE moves LIKE ?" + where +
                " GROUP BY 1 ORDER BY 2 DESC, 4", arguments.toArray(new String[0]));

        List<Board_State_Child_Game> children = new ArrayList<>();
        int game_id = id;
        while (cursor.moveToNext()) {
            game_id = cursor.getInt(3);
            children.add(new Board_State_Child_Game(Integer.parseInt(cursor.getString(0)), orientation, colour, this,
                    cursor.getInt(1), cursor.getInt(2), cursor.getInt(4) == 1, game_id, filter));
        }
        cursor.close();

        if (children.size() == 1 && children.get(0).getGameAmount() == 1) {
            // One game follows: its next move, carrying the rest of the game
            String moves = get_moves(game_id).substring(3 * move_id);
            List<Board_State_Child> line = new ArrayList<>();
            line.add(new Board_State_Child_Game_String(orientation, rotate.rotateLocation(Short.parseShort(moves.substring(0, 3))),
                    colour, moves.substring(3), comment));
            return new Board_State_Game(game_settings, comment, line, new ArrayList<>(), board, location,
                    colour, parent, captures_black, captures_white, move_id);
        }
        return new Board_State_Game(game_settings, children, new ArrayList<>(), board, location, "",
                colour, parent, captures_black, captures_white, move_id);
    }

    /**
     * The filter as SQL conditions, each starting with AND; their values are added to arguments.
     */
    private String filter_where(Sql_Games_Filter.Games_Filter_Data filter, List<String> arguments) {
        StringBuilder where = new StringBuilder(" AND komi >= ? AND komi <= ? AND year >= ? AND year <= ?");
        arguments.add(String.valueOf(filter.komi_min));
        arguments.add(String.valueOf(filter.komi_max));
        arguments.add(String.valueOf(filter.year_min));
        arguments.add(String.valueOf(filter.year_max));

        String[] players = {filter.player_one, filter.player_two};
        for (int x = 0; x < 2; x++) {
            if (!players[x].isEmpty()) {
                if (filter.player_colour == 0) {
                    where.append(" AND (black = ? OR white = ?)");
                    arguments.add(players[x]);
                } else {
                    // Colour 1: slot 1 played Black and slot 2 White; colour 2 the reverse
                    where.append((filter.player_colour == 1) == (x == 0) ? " AND black = ?" : " AND white = ?");
                }
                arguments.add(players[x]);
            }
        }
        return where.toString();
    }

    /**
     * The moves of game id, "" when there is no such game.
     */
    private String get_moves(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT moves FROM " + TABLE_GAMES + " WHERE id = ?", new String[]{String.valueOf(id)});
        String moves = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return moves;
    }

    public Cursor get_favorite_players() {
        return favorite_players.get_favorite_players_cursor(null);
    }

    public void addFavoritePlayer(String name) {
        favorite_players.add_favorite_player(name);
    }

    /**
     * Players whose name contains text, and who played the opponent when one is set ("" for none).
     */
    public Cursor getPlayersLike(String text, String opponent) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT id AS _id, name FROM " + TABLE_PLAYERS + " WHERE name LIKE ?";
        if (opponent.isEmpty()) {
            return db.rawQuery(sql + " ORDER BY name", new String[]{"%" + text + "%"});
        }
        return db.rawQuery(sql + " AND id IN (SELECT black FROM " + TABLE_GAMES + " WHERE white = ? UNION SELECT white FROM " +
                TABLE_GAMES + " WHERE black = ?) ORDER BY name", new String[]{"%" + text + "%", opponent, opponent});
    }

    /**
     * The player's id as Sql_Games_Filter.set_player takes it, "" when the name is unknown.
     */
    public String get_player_id(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE_PLAYERS + " WHERE name = ?", new String[]{name});
        String id = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return id;
    }
}
