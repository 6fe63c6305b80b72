/*
 * Asks a server for the newest version of two local databases and records in the settings whether
 * each local copy is current. run checks the joseki database, then the game database.
 * check_db_version compares the first line of an HTTP 200 reply, read as an integer, with the
 * locally stored version. Nothing here updates any data.
 */
package gosu.sql.server_connection;

import gosu.sql.sql_database.Sql;
import gosu.sql.sql_database.Sql_Games;
import gosu.sql.sql_database.Sql_Joseki;
import gosu.sql.sql_database.Sql_Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Database_Check_Version implements Runnable
{
    private final String link;
    private final Sql_Games games;
    private final Sql_Joseki joseki;
    private final Sql_Settings settings;

    public Database_Check_Version(String link, Sql_Settings settings, Sql_Games games, Sql_Joseki joseki)
    {
        this.link = link;
        this.games = games;
        this.joseki = joseki;
        this.settings = settings;
    }

    @Override
    public void run()
    {
        try
        {
            // Both checks share one try, so if the joseki check throws, the game check is skipped
            // and its up-to-date setting keeps its old value.
            check_db_version(link + "?db=joseki", joseki);
            check_db_version(link + "?db=profull", games);
        }
        catch(NumberFormatException | IOException ignored)
        {

        }
    }

    private void check_db_version(String request_link, Sql database) throws IOException, NumberFormatException
    {
        // Setup link
        URL url = new URL(request_link);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try
        {
            // Connection to server
            connection.connect();

            // Any status other than 200 leaves the up-to-date setting unchanged.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                try(BufferedReader br =
                    new BufferedReader(new InputStreamReader(connection.getInputStream())))
                {
                    // Compare the local database version with the server's version
                    long current_version = settings.get_setting_long(database.get_database_version_setting());
                    // Up to date means the stored version is at least the server's: a stored 5
                    // with a reply of "4" stores true, while "6" stores false. An empty reply
                    // gives a null line, which parseInt rejects with NumberFormatException, and
                    // that exception reaches run.
                    settings.set_setting(database.get_database_up_to_date_setting(),
                                         current_version >= Integer.parseInt(br.readLine()));
                }
            }
        }
        finally
        {
            // Runs even when reading or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
