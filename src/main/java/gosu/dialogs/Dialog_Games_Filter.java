/*
 * Narrows a games database by player, komi range and year range, and shows how many games match.
 * Every change to a spinner, player search box or colour button writes into one shared
 * Sql_Games_Filter, and create_new_root then asks the database for a new root state built from a
 * snapshot of that filter. update_game_count shows the root's count and disables the show-games
 * button at zero. Pressing show games stores this dialog on the chosen root and passes that root
 * to the listener before the dialog closes. The search boxes suggest favourite players when empty
 * and matching names while typing.
 */
package gosu.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import gosu.Board;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.game.Board_State_Game;
import gosu.go.Board_Size;
import gosu.sql.sql_database.Sql_Games;
import gosu.sql.sql_database.Sql_Games_Filter;

import nl.solrotec.gosu.R;

public class Dialog_Games_Filter implements AdapterView.OnItemSelectedListener,
                                            View.OnClickListener {

    private final Board_Size board_size;
    /**
     * The single filter that all controls write to; get_games_filter_data takes a snapshot of it
     * for each query.
     */
    private final Sql_Games_Filter filter = new Sql_Games_Filter();

    //Views
    private final AppCompatDialog filter_dialog;
    private final View main;

    //GUI elements
    private final Board.Game_Play_Listener callback_listener;
    /**
     * Background colour for the game count when no game matches.
     */
    private final int colour_red;
    /**
     * Cached labels for the two player buttons, chosen by update_player_colour.
     */
    private final String player;
    private final String black;
    private final String white;

    private final PlaySettings game_settings;
    private final Sql_Games games_database;
    /**
     * Starts as the root passed in and is replaced after every filter change; it is what show
     * games hands to the listener.
     */
    private Board_State_Game new_root;

    public Dialog_Games_Filter (final Context context, final PlaySettings game_settings,
                                final Sql_Games games_database, final Board.Game_Play_Listener callback_listener,
                                final Board_State_Game current, final Board_Size board_size) {
        new_root = current;
        this.board_size = board_size;
        this.games_database = games_database;
        this.game_settings = game_settings;
        this.callback_listener = callback_listener;
        player = context.getResources().getString(R.string.dialog_filter_button_text_player);
        black = context.getResources().getString(R.string.comment_play_black);
        white = context.getResources().getString(R.string.comment_play_white);

        colour_red = ContextCompat.getColor(context, R.color.color_warning_red);

        filter_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
        filter_dialog.setContentView(R.layout.dialog_filter);
        filter_dialog.setTitle(context.getResources().getString(R.string.dialog_filter_title));

        // Receives focus in show().
        main = filter_dialog.findViewById(R.id.main);
        SearchView search_view_one = filter_dialog.findViewById(R.id.player_one_search);
        // Each search box knows its slot number, 1 or 2, and writes that slot in the filter.
        set_search_view(context, search_view_one, 1);
        SearchView search_view_two = filter_dialog.findViewById(R.id.player_two_search);
        set_search_view(context, search_view_two, 2);

        // Min spinners start on their last entry and max spinners on their first; see set_spinner.
        Spinner spinner = filter_dialog.findViewById(R.id.komi_min);
        set_spinner(spinner, false);
        spinner = filter_dialog.findViewById(R.id.komi_max);
        set_spinner(spinner, true);
        spinner = filter_dialog.findViewById(R.id.year_min);
        set_spinner(spinner, false);
        spinner = filter_dialog.findViewById(R.id.year_max);
        set_spinner(spinner, true);


        // Buttons missing from the layout are skipped rather than causing a crash.
        Button button = filter_dialog.findViewById(R.id.player_one_text);
        if (button != null) button.setOnClickListener(this);

        button = filter_dialog.findViewById(R.id.player_two_text);
        if (button != null) button.setOnClickListener(this);

        button = filter_dialog.findViewById(R.id.button_show_games);
        if (button != null) button.setOnClickListener(this);
    }

    public void show() {
        // Uses the current root's count, so a zero count disables the show-games button before the
        // dialog appears.
        update_game_count(new_root.getGameCount());
        main.requestFocus();
        filter_dialog.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.button_show_games: {
                // The root keeps a reference to this dialog in its filter_dialog field before it
                // is handed over.
                new_root.filter_dialog = this;
                callback_listener.update_root_state(new_root, board_size);
                filter_dialog.dismiss();
                break;
            }
            case R.id.player_one_text:
            case R.id.player_two_text: {
                // Both player buttons advance the same colour mode in the filter. The returned
                // mode relabels both buttons and the games are queried again.
                update_player_colour(filter.next_player_colour());
                create_new_root(filter.get_games_filter_data());
                break;
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {
        // Each spinner item's text must parse with Integer.decode, for example "2010" gives 2010;
        // otherwise a NumberFormatException is thrown.
        final int value = Integer.decode(parent.getSelectedItem().toString());

        switch (parent.getId()) {
            case R.id.komi_max: {
                filter.set_komi_max(value);
                break;
            }
            case R.id.komi_min: {
                filter.set_komi_min(value);
                break;
            }
            case R.id.year_max: {
                filter.set_year_max(value);
                break;
            }
            case R.id.year_min: {
                filter.set_year_min(value);
                break;
            }
        }
        // Runs after any selection, so the count always matches the filter.
        create_new_root(filter.get_games_filter_data());
    }
    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    /**
     * With show_default_element true the first position is chosen, otherwise the last: a spinner
     * of 10 entries gets position 9.
     */
    private void set_spinner(final Spinner spinner, final boolean show_default_element) {
        if (spinner != null) {
            final int i = show_default_element ? 0 : spinner.getCount() - 1;
            spinner.setEnabled(false);
            spinner.setSelection(i, false);
            // The listener is attached only after the starting selection is set.
            spinner.setOnItemSelectedListener(this);
            spinner.setEnabled(true);
        }
    }

    private void set_search_view(final Context context, final SearchView search_view, final int player_number) {
        // Before any typing the suggestions list the favourite players.
        Cursor favorite_cursor = games_database.get_favorite_players();
        PlayerCursorAdapter adapter = new PlayerCursorAdapter(context, R.layout.players_row, favorite_cursor, 0);
        search_view.setSuggestionsAdapter(adapter);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String new_search) {
                Cursor cursor;

                // An empty box clears this slot's player in the filter, queries the games again
                // and shows the favourites.
                if ("".equals(new_search)) {
                    cursor = games_database.get_favorite_players();

                    filter.set_player("", player_number);
                    create_new_root(filter.get_games_filter_data());
                } else {
                    // The other slot's player id is passed along with the typed text.
                    cursor = games_database.getPlayersLike(new_search, filter.get_opponent_id(player_number));
                }
                // The adapter closes the cursor that it showed before.
                search_view.getSuggestionsAdapter().changeCursor(cursor);

                return true;
            }

        });

        search_view.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves the default selection handling in place.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter's current cursor holds the rows shown, so the clicked position
                // indexes straight into it.
                Cursor cursor = search_view.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);

                String name = cursor.getString(cursor.getColumnIndex("name"));

                // The chosen name becomes a favourite, and its database id, not the name, goes
                // into the filter.
                games_database.addFavoritePlayer(name);
                filter.set_player(games_database.get_player_id(name), player_number);
                create_new_root(filter.get_games_filter_data());

                // Puts the name in the box without submitting it, and clearFocus closes the
                // suggestion list.
                search_view.setQuery(name, false);
                search_view.clearFocus();
                return true;
            }
        });

        final SearchView.SearchAutoComplete search_text = search_view.findViewById(R.id.search_src_text);
        if (search_text != null) {
            search_text.setThreshold(0);
        }
    }

    /**
     * Every filter change builds a fresh root from the database, and its count is shown right
     * away.
     */
    private void create_new_root(final Sql_Games_Filter.Games_Filter_Data filter_settings) {
        new_root = games_database.get_root(filter_settings, game_settings);

        update_game_count(new_root.getGameCount());
    }

    /**
     * A count of zero gets a red background and disables show games; any other count gets a
     * transparent background and enables it.
     */
    private void update_game_count(final int count) {
        TextView game_count = filter_dialog.findViewById(R.id.games_count);
        if (game_count != null) {
            game_count.setText(String.valueOf(count));

            if (count == 0) {
                game_count.setBackgroundColor(colour_red);
            } else {
                game_count.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        Button button = filter_dialog.findViewById(R.id.button_show_games);
        if (button != null) {
            button.setEnabled(count != 0);
        }
    }

    /**
     * Mode 0 labels both buttons "player", 1 labels them black then white, and 2 white then black.
     * Any other value leaves the labels unchanged.
     */
    private void update_player_colour(final byte player_colours) {
        Button button_one = filter_dialog.findViewById(R.id.player_one_text);
        if (button_one != null) {
            Button button_two = filter_dialog.findViewById(R.id.player_two_text);
            if (button_two != null) {

                switch (player_colours) {
                    case 0: {
                        button_one.setText(player);
                        button_two.setText(player);
                        break;
                    }
                    case 1:
                        button_one.setText(black);
                        button_two.setText(white);
                        break;
                    case 2: {
                        button_one.setText(white);
                        button_two.setText(black);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Renders the "name" column of each player row into the players_row layout.
     */
    private class PlayerCursorAdapter extends ResourceCursorAdapter {
        private PlayerCursorAdapter(final Context context, final int layout, final Cursor c, final int flags) {
            super(context, layout, c, flags);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            TextView name = view.findViewById(R.id.name);
            name.setText(cursor.getString(cursor.getColumnIndex("name")));
        }

    }

}
