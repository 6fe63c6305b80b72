/*
 * Keeps a SQLite table of favorite player names, each with a count. onCreate builds the table and
 * seeds six players. Adding a name that is already stored raises its count by one instead of
 * adding a row. The cursor lists players by count, highest first.
 */
package gosu.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Sql_Favorite_Players extends SQLiteOpenHelper
{

    // Database information
    private static final String DATABASE_NAME = "database_favorite_players";
    private final String TABLE_FAVORITE_PLAYERS = "table_favorite";
    private static final int DATABASE_VERSION = 1;

    // Table's column name
    private static final String FAVORITE_PLAYER_NAME = "name";
    private static final String FAVORITE_PLAYER_COUNT = "count";


    Sql_Favorite_Players(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Name is the primary key, so each name has one row, and INSERT OR REPLACE depends on that
        // conflict to overwrite an existing entry.
        String Query = "CREATE TABLE " + TABLE_FAVORITE_PLAYERS + " ( "
                       + FAVORITE_PLAYER_COUNT + " INTEGER, "
                       + FAVORITE_PLAYER_NAME + " TEXT PRIMARY KEY )";

        sqLiteDatabase.execSQL(Query);


        // Seeds are written through the handle passed to onCreate because the helper's own
        // database is still being opened at this point. Each seed starts with a count of 1.
        add_favorite_player_to_database("Go Seigen", sqLiteDatabase);
        add_favorite_player_to_database("Lee Sedol", sqLiteDatabase);
        add_favorite_player_to_database("Takemiya Masaki", sqLiteDatabase);
        add_favorite_player_to_database("Cho Chikun", sqLiteDatabase);
        add_favorite_player_to_database("Kong Jie", sqLiteDatabase);
        add_favorite_player_to_database("Cho Hunhyun", sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    }

    /**
     * Add a player to favorites
     * @param player_name: player's name
     */
    void add_favorite_player(String player_name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        add_favorite_player_to_database(player_name, db);
    }

    /**
     * Remove a player from favorites
     * @param player_name: player's name
     */
    void remove_favorite_player(String player_name)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete player from database
        String[] parameters = {player_name};
        // LIKE ignores ASCII case and treats % and _ in the name as wildcards, so one call can
        // delete more than one row.
        db.delete(TABLE_FAVORITE_PLAYERS, FAVORITE_PLAYER_NAME + " LIKE ?" , parameters);
    }

    /**
     * Get favorite players ordered by decreasing count
     */
    Cursor get_favorite_players_cursor(String limit)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // The row id is renamed _id, the column name Android's CursorAdapter expects. limit is
        // used as the SQL LIMIT text, and null means no limit.
        return db.query(TABLE_FAVORITE_PLAYERS,
                        new String[] {"_ROWID_ as _id",
                                      FAVORITE_PLAYER_NAME + " as " + FAVORITE_PLAYER_NAME,
                                      FAVORITE_PLAYER_COUNT + " as " + FAVORITE_PLAYER_COUNT},
                        null, null,null, null,
                        FAVORITE_PLAYER_COUNT + " DESC ",
                        limit);
    }

    /**
     * Implementation of add_player function. This add the player to favorite or increment his count if
     * he already exist
     * @param player_name: player's name
     * @param db: DataBase ready to be used
     */
    private void add_favorite_player_to_database(String player_name, SQLiteDatabase db)
    {
        // Adding this player
        String add = "INSERT OR REPLACE INTO " + TABLE_FAVORITE_PLAYERS + " ( " + FAVORITE_PLAYER_NAME +
                ", " + FAVORITE_PLAYER_COUNT + " )" +
                "   VALUES ( " +
                " ?, " +
                "COALESCE(( SELECT " + FAVORITE_PLAYER_COUNT + " FROM " + TABLE_FAVORITE_PLAYERS +
                " WHERE " + FAVORITE_PLAYER_NAME + " LIKE ? ) + 1, " + 1 + ")" +
                " ); ";

        // The same name fills both placeholders. For a new name the subquery gives NULL, NULL + 1
        // is NULL, and COALESCE gives 1. For a name stored with count 3, the row is replaced with
        // count 4.
        db.execSQL(add, new Object[] {player_name, player_name});
    }
}
