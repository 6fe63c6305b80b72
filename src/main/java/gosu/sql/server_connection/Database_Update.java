/*
 * AsyncTask whose doInBackground returns null and does no work.
 */
package gosu.sql.server_connection;

import android.os.AsyncTask;

public class Database_Update extends AsyncTask<String, Integer, String>
{
    @Override
    protected String doInBackground(String... params)
    {
        return null;
    }
}
