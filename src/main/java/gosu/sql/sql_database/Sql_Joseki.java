/*
 * Stores joseki lines in a SQLite table keyed by integer id, loaded from a text stream with one
 * row per line. A load fills a staging table named "newjoseki" and leaves the live "joseki" table
 * alone. updateAllTables then drops the live table, renames the staging table into its place and
 * vacuums the file. The field count both assigns ids and reports progress, and it carries over
 * between loads until resetCount is called. getChildren reads one row back by id, and getRoot
 * builds a starting 19x19 board state.
 */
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
import gosu.boardstate.PlaySettings;
import gosu.boardstate.joseki.Board_State_Child_Joseki;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.sql.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("ConstantConditions")
public class Sql_Joseki extends Sql {

    // Database information
    private static final String DATABASE_NAME = "database_joseki";
    private static final int DATABASE_VERSION = 1;

    // Joseki table
    private static final String TABLE_JOSEKI = "joseki";
    private static final String JOSEKI_ID = "id";
    private static final String JOSEKI_LINE = "line";
    private static final String[] JOSEKI_COLUMNS = {JOSEKI_ID, JOSEKI_LINE};
    private static final String[] JOSEKI_TABLES = {TABLE_JOSEKI};
    /**
     * Next id to assign, which equals the rows inserted since the last resetCount. createTable
     * never resets it, so a second load without resetCount continues numbering where the first
     * stopped.
     */
    private int count;

    public Sql_Joseki(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Tables are made only by addTable and the later swap, so a fresh database has no joseki table
     * until both have run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Not needed
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not needed
    }

    /**
     * The leftover staging table is dropped first because the plain CREATE TABLE below fails if
     * that name already exists.
     */
    private void createTableJoseki(InputStream data_file) {
        SQLiteDatabase db = this.getWritableDatabase();
        String new_name = "new" + TABLE_JOSEKI;
        removeTable(db, new_name);
        String CREATE_NEW_TABLE = "CREATE TABLE " + new_name + " ( " +
                JOSEKI_ID + " INTEGER PRIMARY KEY, " + JOSEKI_LINE + " TEXT" + " )";
        db.execSQL(CREATE_NEW_TABLE);
        createTable(db, data_file, new_name, JOSEKI_COLUMNS);
    }

    /**
     * Builds the insert from the column names. For {id, line} and "newjoseki" it gives "insert
     * into newjoseki ( id, line ) values (  ?, ? );". The binds below use fixed slots 1 and 2, so
     * the columns must be an integer id followed by the text.
     */
    private void createTable(SQLiteDatabase db, InputStream data_file, String tableName,
                             String[] column_ids) {
        // All inserts run in one transaction, committed only when the whole stream is read. A
        // read error fails the download, so the live table is kept.
        db.beginTransaction();

        // Create the prepared statement
        String sql = "insert into " + tableName + " ( " + column_ids[0]  ;
        String questionmarks = " ) values (  ?";
        // Starts at 1 because column 0 is already in the SQL and its "?" is already in
        // questionmarks.
        for (int x = 1; x < column_ids.length; x++) {
            sql = sql + ", " + column_ids[x];
            questionmarks += ", ?";
        }
        sql = sql + questionmarks + " );";
        SQLiteStatement insert_statement = db.compileStatement(sql);

        try (BufferedReader br = new BufferedReader(new InputStreamReader(data_file))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Line k of the stream, counting from 0, gets id count+k. After resetCount, the
                // first line gets id 0.
                insert_statement.bindLong(1, count);
                insert_statement.bindString(2, line);
                insert_statement.executeInsert();
                // Clears the bound values so the compiled statement can be reused for the next
                // line.
                insert_statement.clearBindings();
                count++;
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The unchecked rethrow skips setTransactionSuccessful, so endTransaction in finally
            // rolls back every insert from this stream.
            throw new RuntimeException(e);
        } finally {
            insert_statement.close();
            db.endTransaction();
        }
    }

    /**
     * With IF EXISTS, dropping a table that is absent does nothing instead of failing.
     */
    private void removeTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name);
    }

    @Override
    public void resetCount() {
        count = 0;
    }

    /**
     * Only the name "joseki" loads anything. Any other table name is ignored without an error.
     */
    @Override
    public void addTable(String table, InputStream data_file) {
        if (table.equals(TABLE_JOSEKI)) {
            createTableJoseki(data_file);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * The live table must be dropped before the rename, because RENAME TO needs the target name to
     * be free.
     */
    private void swapNewTable(SQLiteDatabase db, String name) {
        removeTable(db, name);
        db.execSQL("ALTER TABLE new" + name + " RENAME TO " + name);
    }

    @Override
    public void updateAllTables(String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        swapNewTable(db, TABLE_JOSEKI);
        // VACUUM rebuilds the database file so the space left by the dropped table is released.
        db.execSQL("VACUUM");
    }

    /**
     * Drops only the staging table, so the live joseki data stays as it is.
     */
    @Override
    public void removeAllNewTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        removeTable(db, "new" + TABLE_JOSEKI);
    }

    @Override
    public String[] getTableList() {
        return JOSEKI_TABLES;
    }

    @Override
    public Setting get_database_version_setting() {
        return Setting.JOSEKI_VERSION;
    }

    @Override
    public Setting get_database_ready_setting() {
        return Setting.JOSEKI_READY;
    }

    @Override
    public Setting get_database_up_to_date_setting() {
        return Setting.JOSEKI_UP_TO_DATE;
    }

    @Override
    public Board_State getRoot(Context context) {
        // The root starts on an empty 19x19 board with an empty starting line "".
        Board_State_Child_Joseki root = new Board_State_Child_Joseki(
                (byte) 0, (short) 400, (byte) 1, this, 0, "");
        Tensorflow_Interface tf = new Tensorflow_Interface(context, NN_Model.NN_19_5k);
        AI ai = new AI_Policy(tf, Board_Size.SIZE_19_19, 8);
        PlaySettings play_settings = new PlaySettings(true, Board_Size.SIZE_19_19, ai);
        MoveCheck board_position = new MoveCheck(Board_Size.SIZE_19_19, MoveCheck.WHITE);
        return root.getBoardState(play_settings, board_position, (short) 400, null, 0);
    }

    /**
     * Looks up the row whose id equals positionID and returns its line text from column 1, or ""
     * when no row matches. After resetCount and a load, getChildren(0) returns the first line of
     * the stream.
     */
    public String getChildren(int positionID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_JOSEKI,
                JOSEKI_COLUMNS,
                " " + JOSEKI_ID + " = ?",
                new String[]{String.valueOf(positionID)},
                null,
                null,
                null,
                null);

        String data = "";
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnCount() >= 1) {
                data = cursor.getString(1);
            }
            cursor.close();
        }
        return data;
    }

    @Override
    public void close() {
        // Fetches the helper's handle only to close it when it is open.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
