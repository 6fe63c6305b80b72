/*
 * Wraps three database stores (games, joseki and settings) held in static fields, so every
 * instance works on whatever the last context constructor created, including instances made with
 * the no-argument constructor. Getters and setters pass straight to the settings store, and the
 * root methods build board states from the joseki and games stores. Updating runs one background
 * task per out-of-date store. Each task reads a version line and a line count, then one stream per
 * table, and shows progress in a dialog fed by a polling thread. It then swaps the tables in and
 * writes the version, up-to-date and ready settings before notifying the listener.
 */
package gosu.sql;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import gosu.ai.AI;
import gosu.ai.AI_Policy;
import gosu.ai.NN_Model;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.practice.Board_State_Practice;
import gosu.boardstate.practice.Practice_Setting;
import gosu.enums.Component;
import gosu.go.Board_Size;
import gosu.sql.server_connection.Database_Check_Version;
import gosu.sql.sql_database.Sql;
import gosu.sql.sql_database.Sql_Games;
import gosu.sql.sql_database.Sql_Joseki;
import gosu.sql.sql_database.Sql_Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.solrotec.gosu.R;

public class GOSU_Settings{



    /**
     * Static, so the stores and listener outlive any instance and are replaced each time the
     * context constructor runs.
     */
    private static Sql_Games games;
    private static Sql_Settings settings;

    private static Sql_Joseki joseki;
    /**
     * Gets database_updated() from onPostExecute after every update task, whether it succeeded or
     * failed.
     */
    private static database_update_listener listener;

    public interface database_update_listener{
        void database_updated();
    }

    /**
     * Must run before any other method here, since they all dereference the static stores; a later
     * call replaces the stores and listener for all instances.
     */
    public GOSU_Settings(Context context, database_update_listener listener) {
        GOSU_Settings.listener = listener;
        games =  new Sql_Games(context, GAMES_PRO_NAME, GAMES_PRO_VERSION, context.getResources().getString(R.string.comment_games));

        joseki = new Sql_Joseki(context);
        settings = new Sql_Settings(context);
    }

    /**
     * Sets nothing; usable only after the context constructor has filled the static stores.
     */
    public GOSU_Settings() {

    }

    // ////////////UTILS/////////////////

    public Component get_start_component(){
        // A stored Play19 is swapped for the component held in PLAY_BOARD_SIZE, so starting in
        // play uses the board size last picked; any other start component is returned unchanged.
        Component component = Component.init(get_setting_long(Setting.START_ACTIVITY));
        if (component.equals(Component.Play19)) component = get_default_play_component();
        return component;
    }

    public Component get_default_play_component(){
        return Component.init(settings.get_setting_long(Setting.PLAY_BOARD_SIZE));
    }




    // //////DATABASE UTILS///////

    public boolean get_setting_boolean (Setting setting){
        return settings.get_setting_boolean(setting);
    }

    public long get_setting_long(Setting setting){
        return settings.get_setting_long(setting);
    }

    public float get_setting_float(Setting setting){
        return settings.get_setting_float(setting);
    }

    public Board_State get_joseki_root(Context context) {
        return joseki.getRoot(context);
    }

    public Board_State get_games_root(Context context) {
        return games.getRoot(context);
    }

    /**
     * Builds a new network interface and policy AI on every call, fixed to the NN_19_5k model and
     * a 19x19 board; practice options are read back through this object and positions come from
     * the games store.
     */
    public Board_State get_practice_root(Context context){
        Tensorflow_Interface tensorflow_interface = new Tensorflow_Interface(context, NN_Model.NN_19_5k);
        AI ai_policy = new AI_Policy(tensorflow_interface, Board_Size.SIZE_19_19, 8);
        PlaySettings play_settings = new PlaySettings(true, Board_Size.SIZE_19_19, ai_policy);
        Practice_Setting practice_setting = Practice_Setting.init_from_database(this);

        return new Board_State_Practice(play_settings, practice_setting, games, context.getResources().getString(R.string.comment_black_to_play), context.getResources().getString(R.string.comment_white_to_play));
    }


    public void set_setting(Setting setting, boolean bool) {
        settings.set_setting(setting, bool);
    }

    public void set_setting(Setting setting, long value) {
        settings.set_setting(setting, value);
    }

    public void set_setting(Setting setting, float value) {
        settings.set_setting(setting, value);
    }

    ////////////////Database update/////////////////

    private static final String GAMES_PRO_NAME = "games_pro";
    /**
     * Name and version passed to the Sql_Games constructor for the games store.
     */
    private static final int GAMES_PRO_VERSION = 1;

    /**
     * Base endpoint for both the version check and the download task; the query parameters db,
     * version and file are appended to it.
     */
    private static final String WEBSITE = "http://gosu-server.example/gosubeta/index.php";

    /**
     * Both stores must be ready; the download task clears a store's ready flag while its tables
     * are swapped in, so this is false during that phase.
     */
    public boolean is_database_ready(){
        return settings.get_setting_boolean(Setting.GAMES_READY) && settings.get_setting_boolean(Setting.JOSEKI_READY);
    }

    public boolean is_database_up_to_date(){
        return settings.get_setting_boolean(Setting.GAMES_UP_TO_DATE) && settings.get_setting_boolean(Setting.JOSEKI_UP_TO_DATE);
    }

    /**
     * Starts a separate task, each with its own dialog, for every store whose up-to-date flag is
     * false; with both stale, the listener is notified once per task.
     */
    public void update_databases(Context context){
        if (!settings.get_setting_boolean(Setting.GAMES_UP_TO_DATE))updateDatabase(games, context, "profull");
        if (!settings.get_setting_boolean(Setting.JOSEKI_UP_TO_DATE))updateDatabase(joseki, context, "joseki");
    }

    /**
     * Returns at once; the version check runs on its own thread with the settings and both stores,
     * and nothing here waits for it.
     */
    public void check_for_update(){
        Runnable runnable_check_version = new Database_Check_Version(WEBSITE, settings, games, joseki);
        Thread thread_check_version = new Thread(runnable_check_version);
        thread_check_version.start();
    }

    /**
     * The dialog starts indeterminate with max 100 and becomes a determinate bar once the task
     * publishes the line count; the user cannot cancel it, so the cancel listener fires only if
     * cancel() is called on the dialog.
     */
    private void updateDatabase(Sql database, Context context, String database_name){
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle("Loading database");
        mProgressDialog.setMessage("This will take a few minutes.");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(100);

        final UpdateDatabase downloadTask = new UpdateDatabase(context, mProgressDialog, database);
        // Request URL is WEBSITE plus ?db=profull or ?db=joseki; the task later appends &version
        // and &file for each table.
        downloadTask.execute(WEBSITE + "?db="+database_name);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Downloads on the AsyncTask background thread and reports to the dialog on the UI thread,
     * using a sign-coded progress value decoded in onProgressUpdate.
     */
    private class UpdateDatabase extends AsyncTask<String, Integer, String> {

        private Context context;
        private Sql database;
        private PowerManager.WakeLock mWakeLock;
        private ProgressDialog progressDialog;
        /**
         * Polling thread from startShowProgress; every exit path of doInBackground interrupts it.
         */
        private Thread thread;

        UpdateDatabase(Context context, ProgressDialog progressDialog, Sql database) {
            this.context = context;
            this.database = database;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // Partial wake lock keeps the CPU running during a download that may take minutes;
            // onPostExecute releases it.
            mWakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String link  = params[0];
            HttpURLConnection connection = null;

            // Zeroes the insert counter that the polling thread reports, so progress for this run
            // starts at 0.
            database.resetCount();

            // Started before connecting so that thread is non-null for the interrupt calls on the
            // error paths below.
            startShowProgress();

            try {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    thread.interrupt();
                    Log.d("err", "Download error: Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return "Download error: Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                // first line is version
                String newVersion = br.readLine();

                // Every table request carries the server's version, e.g.
                // ?db=joseki&version=V&file=T for version line V and table T.
                link += "&version=" + newVersion;

                // second line is amount of lines
                String next = br.readLine();

                // A missing or non-numeric second line throws NumberFormatException, which is
                // caught below and returned as a download error.
                int totalLines = Integer.parseInt(next);

                // Negated so onProgressUpdate reads it as the new maximum: 5000 lines publishes
                // -5000, which gives setMax(5000) and a determinate bar.
                publishProgress(-totalLines);
                br.close();

                for (String table : database.getTableList()) {
                    // Each table is fetched with its own request and handed to the store as a
                    // stream; any non-200 reply throws and aborts the whole update.
                    database.addTable(table, downloadDatabaseFile(link, table));
                }

                // Stops the counter polling; -1 then switches the dialog to an indeterminate
                // "Optimizing database" state.
                thread.interrupt();
                publishProgress(-1);
                // Ready is cleared before the tables are replaced and set again only after the
                // version and up-to-date flag are written, so a failure in between leaves the
                // store marked not ready.
                settings.set_setting(database.get_database_ready_setting(), false);

                database.updateAllTables(newVersion);

                settings.set_setting(database.get_database_version_setting(), Integer.parseInt(newVersion));
                settings.set_setting(database.get_database_up_to_date_setting(), true);
                settings.set_setting(database.get_database_ready_setting(), true);
            } catch (Exception e) {
                // Any failure, including parse errors and table download errors, stops the polling
                // thread and becomes the toast text; settings keep whatever was last written.
                thread.interrupt();
                return "Download error: " + e.toString();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return "Database update successful";
        }

        /**
         * Opens a separate connection per table by appending &file=<table> to the versioned link;
         * a non-200 reply throws IOException, and the returned stream is left for the store to
         * read.
         */
        private InputStream downloadDatabaseFile(String link, String fileName) throws IOException {
            URL url = new URL(link + "&file=" + fileName);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("no file");
            return connection.getInputStream();
        }

        // publishes the database insert count every half second until interrupted
        private void startShowProgress(){
            // The loop exits only through InterruptedException: an interrupt during sleep throws
            // at once, and one that arrives during publishProgress leaves the flag set, so the
            // next sleep throws.
            thread = new Thread(){
                private boolean running = true;
                @Override
                public void run(){
                    while (running){
                        try {
                            sleep(500);
                            // Called from this extra thread; AsyncTask delivers the value to
                            // onProgressUpdate on the UI thread.
                            publishProgress(database.getCount());
                        } catch (InterruptedException e){
                            running = false;
                        }
                    }
                }
            };
            thread.start();
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // -1 means optimizing, values below -1 carry the negated maximum
            if (progress[0] >= 0) {
                progressDialog.setProgress(progress[0]);
            } else if (progress[0] == -1){
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle("Optimizing database");
            } else if (progress[0] < -1) {
                progressDialog.setMax(-progress[0]);
                progressDialog.setIndeterminate(false);
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs for success and error results alike: releases the wake lock, closes the dialog
            // and shows the result string as a toast.
            mWakeLock.release();
            progressDialog.dismiss();
            Log.e("hax1n", "hix1n");


            Toast.makeText(context, result, Toast.LENGTH_LONG).show();

            // Called on every outcome, after updateAllTables on success or after a failure
            // part-way through.
            database.removeAllNewTables();

            // Uses the static listener, the one passed to the most recent context constructor,
            // which may differ from the one current when the task started.
            GOSU_Settings.listener.database_updated();
        }
    }



}
