/*
 * Keeps app settings as text name/value pairs in one SQLite table, with one row per Setting
 * constant. On creation, and on every version change, each Setting value is written with its
 * default using replace-on-conflict. Typed getters read the stored string back: booleans as
 * "1"/"0", longs through Long.decode and floats through Float.valueOf. Typed setters turn values
 * into strings and upsert them by name.
 */
package gosu.sql.sql_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gosu.sql.Setting;

@SuppressWarnings("ConstantConditions")
public class Sql_Settings extends SQLiteOpenHelper {

    // Database information
    private static final String DATABASE_NAME = "database_setting";
    /**
     * Raising this number runs onUpgrade, which puts every stored setting back to its default.
     */
    private static final int DATABASE_VERSION = 6;

    // Settings table
    private static final String TABLE_SETTING = "AppData";
    private static final String SETTING_ID = "_id";
    private static final String SETTING_VALUE = "value";
    private static final String[] SETTING_COLUMNS = {SETTING_ID, SETTING_VALUE};

    // Booleans stored as strings
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * The name column is the TEXT primary key, so each setting has at most one row. The
     * replace-on-conflict writes depend on this.
     */
    private void createSettingsTable(SQLiteDatabase db) {
        String CREATE_NEW_TABLE = "CREATE TABLE " + TABLE_SETTING + " ( " +
                SETTING_ID + " TEXT PRIMARY KEY, " + SETTING_VALUE + " TEXT"+" )";
        db.execSQL(CREATE_NEW_TABLE);
    }

    public Sql_Settings(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSettingsTable(db);

        for (Setting setting : Setting.values()) {
            initialize_setting(db, setting);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replace-on-conflict overwrites values the user already set with defaults, and adds rows
        // for Setting constants that are new. The table is not recreated, so it must already
        // exist.
        for (Setting setting : Setting.values()) {
            initialize_setting(db, setting);
        }
    }

    public boolean get_setting_boolean(Setting setting) {
        return getSettingBoolean(setting.get_setting_name());
    }

    public long get_setting_long(Setting setting) {
        // Long.decode also accepts a "0x" hex prefix, and it reads a leading 0 as octal. A missing
        // setting yields "", which throws NumberFormatException here and in the float getter.
        return Long.decode(getSetting(setting.get_setting_name()));
    }

    public float get_setting_float(Setting setting) {
        return Float.valueOf(getSetting(setting.get_setting_name()));
    }

    public void set_setting(Setting setting, boolean value) {
        setSetting(setting.get_setting_name(), value);
    }

    public void set_setting(Setting setting, long value) {
        setSetting(setting.get_setting_name(), String.valueOf(value));
    }

    public void set_setting(Setting setting, float value) {
        setSetting(setting.get_setting_name(), String.valueOf(value));
    }

    @Override
    public void close() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Returns the value column of the row named name. When no row exists it logs the name and
     * returns "", which the boolean getter reads as false.
     */
    private String getSetting(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_SETTING,
                SETTING_COLUMNS,
                " " + SETTING_ID + " = ?",
                new String[]{name},
                null,
                null,
                null,
                null);
        String setting_value;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            setting_value = cursor.getString(1);
            cursor.close();
        } else {
            Log.d("error finding", name);
            setting_value = "";
            if (cursor != null)
                cursor.close();
        }
        return setting_value;
    }

    private Boolean getSettingBoolean(String name) {
        return getSetting(name).equals(TRUE);
    }

    private void setSetting(String name, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(SETTING_ID, name);
        row.put(SETTING_VALUE, value);

        // CONFLICT_REPLACE means: if the name of the setting already exists it will update the
        // value, otherwise it creates a new row with the name and the value.
        db.insertWithOnConflict(TABLE_SETTING, SETTING_ID, row, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Booleans are stored as the strings "1" and "0", the same form getSettingBoolean compares
     * against.
     */
    private void setSetting(String name, boolean value) {
        setSetting(name, value ? TRUE : FALSE);
    }

    /**
     * Writes through the db passed to onCreate/onUpgrade, because the helper's own
     * getWritableDatabase may not be called while it is still opening that database.
     */
    private void initialize_setting(SQLiteDatabase db, Setting setting) {
        ContentValues row = new ContentValues();
        row.put(SETTING_ID, setting.get_setting_name());
        row.put(SETTING_VALUE, setting.get_default_value());
        db.insertWithOnConflict(TABLE_SETTING, SETTING_ID, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
