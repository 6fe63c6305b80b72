/*
 * Shared base for the app's SQLite databases, each opened through SQLiteOpenHelper with its own
 * name and schema version. Subclasses supply their tables, three settings keys (ready, version, up
 * to date), a root board state, a counter and stream-based table loading.
 */
package gosu.sql.sql_database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import gosu.boardstate.Board_State;
import gosu.go.errors.IllegalPlay;
import gosu.sql.Setting;

import java.io.InputStream;

public abstract class Sql extends SQLiteOpenHelper
{
    Sql(Context context, String databaseName, int databaseVersion)
    {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(context, databaseName, null, databaseVersion);
    }

    // Setup sql
    public abstract String[] getTableList();
    public abstract void updateAllTables(String version);
    public abstract void removeAllNewTables();

    // Setup setting
    public abstract Setting get_database_up_to_date_setting();
    public abstract Setting get_database_ready_setting();
    /**
     * Database_Check_Version compares the long stored under this key with the server's version.
     */
    public abstract Setting get_database_version_setting();

    // Getting data
    public abstract Board_State getRoot(Context context) throws IllegalPlay;
    public abstract int getCount();
    public abstract void resetCount();

    // Create a new table
    public abstract void addTable(String table, InputStream data_file);
}
