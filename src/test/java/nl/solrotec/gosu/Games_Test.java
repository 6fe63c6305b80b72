package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import gosu.boardstate.practice.Practice_Difficulty;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;
import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;
import stubs.Data_Server;

/**
 * The games database from the download on: the Games screen's statistics, its filter dialog, the
 * replay of a line that one game follows, and Practice puzzles built from the games.
 */
@RunWith(RobolectricTestRunner.class)
public class Games_Test {
    private static final String GENERATOR = "gosu.boardstate.practice.Puzzle_Generator";
    private Data_Server server;

    @Before
    public void start_server() throws Exception {
        server = new Data_Server(new File("stubs/data"));
        server.use_as_proxy();
    }

    @After
    public void stop_server() {
        server.stop();
    }

    @Test
    public void games_list_filter_and_replay() throws Exception {
        Activity_Main main = start_with_games(R.id.menu_games);
        View screen = main.getWindow().getDecorView();
        // First moves, most games first
        assertEquals("[10, 7, 4, 3, 1]", amounts(main).toString());

        // Tengen is followed by one game: its comment, and the whole game on the slider
        row(main, 4).performClick();
        App_Driver.idle();
        TextView comment = (TextView) ((ViewGroup) main.findViewById(R.id.boardComment)).getChildAt(0);
        assertEquals(main.getString(R.string.comment_games), comment.getText().toString());
        SeekBar slider = main.findViewById(R.id.history_slider);
        assertEquals(40, slider.getMax());
        assertEquals(1, slider.getProgress());
        App_Driver.click(screen, R.id.next);
        comment = (TextView) ((ViewGroup) main.findViewById(R.id.boardComment)).getChildAt(0);
        comment.performClick();
        App_Driver.idle();
        assertEquals(3, slider.getProgress());
        assertEquals("[B180, B288, W72]", stones(main));
        App_Driver.click(screen, R.id.empty);

        // The filter dialog counts the games that pass
        App_Driver.click(screen, R.id.search);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("25", App_Driver.text(dialog, R.id.games_count));
        SearchView one = dialog.findViewById(R.id.player_one_search);
        SearchView two = dialog.findViewById(R.id.player_two_search);
        // Each typed text's suggestions close the cursor of the ones before
        one.setQuery("h", false);
        App_Driver.idle();
        Cursor typed = one.getSuggestionsAdapter().getCursor();
        assertEquals("[Aran Holt]", pick(one, "holt"));
        assertTrue(typed.isClosed());
        assertEquals("5", App_Driver.text(dialog, R.id.games_count));
        // Aran Holt as Black, then as White
        App_Driver.click(dialog, R.id.player_one_text);
        assertEquals("2", App_Driver.text(dialog, R.id.games_count));
        App_Driver.click(dialog, R.id.player_two_text);
        assertEquals("3", App_Driver.text(dialog, R.id.games_count));
        // The second slot only suggests Aran Holt's opponents
        assertEquals("[Bea Morrow, Cato Lind, Fen Okoro]", pick(two, "o"));
        assertEquals("2", App_Driver.text(dialog, R.id.games_count));
        one.setQuery("", false);
        two.setQuery("", false);
        App_Driver.idle();
        assertEquals("25", App_Driver.text(dialog, R.id.games_count));

        select(dialog, R.id.komi_max, "6");
        assertEquals("12", App_Driver.text(dialog, R.id.games_count));
        select(dialog, R.id.year_min, "2000");
        assertEquals("1", App_Driver.text(dialog, R.id.games_count));
        select(dialog, R.id.year_min, "1900");

        // The shown games and the moves after them keep the filter
        App_Driver.click(dialog, R.id.button_show_games);
        assertEquals("[5, 3, 2, 1, 1]", amounts(main).toString());
        row(main, 0).performClick();
        App_Driver.idle();
        assertEquals("[3, 2]", amounts(main).toString());
    }

    @Test
    public void a_game_line_ends_before_a_move_that_cant_be_played() throws Exception {
        Activity_Main main = start_with_games(R.id.menu_games);
        // The one game after Tengen gets Tengen again as its second move
        SQLiteDatabase games = SQLiteDatabase.openDatabase(main.getDatabasePath("games_pro").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        games.execSQL("UPDATE games SET moves = ? || substr(moves, 7) WHERE id = ?", new Object[]{"180180", 25});
        games.close();
        row(main, 4).performClick();
        App_Driver.idle();
        assertEquals(1, ((SeekBar) main.findViewById(R.id.history_slider)).getMax());
    }

    @Test
    public void practice_builds_a_puzzle_from_the_games() throws Exception {
        Activity_Main main = start_with_games(R.id.menu_practice);
        View screen = main.getWindow().getDecorView();
        wait_for_puzzle(main);
        assertEquals(main.getString(R.string.comment_black_to_play), App_Driver.text(screen, R.id.player_active));

        // No first move has the 50 games EASY follows, so the puzzle is the empty board: the
        // most played first move, and the three least played ones, as lettered options
        Map<Short, String> options = new TreeMap<>();
        for (DrawObject object : layout(main)) {
            if (object.getTextString().matches("[A-Z]")) options.put(object.getLocation(), object.getTextString());
        }
        assertEquals("[53, 72, 180, 288]", options.keySet().toString());
        assertEquals("[A, B, C, D]", new TreeSet<>(options.values()).toString());

        // A guess shows the answer: the position's statistics, and Next puzzle is allowed
        assertFalse(screen.findViewById(R.id.ok).isEnabled());
        App_Driver.tap(screen, 19, 9, 9);
        assertTrue(((ViewGroup) screen.findViewById(R.id.boardComment)).getChildAt(0) instanceof ListView);
        assertTrue(screen.findViewById(R.id.ok).isEnabled());
        App_Driver.click(screen, R.id.ok);
        for (int x = 0; x < 200 && screen.findViewById(R.id.ok).isEnabled(); x++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
        assertEquals(main.getString(R.string.comment_black_to_play), App_Driver.text(screen, R.id.player_active));

        // The difficulty dialog stores its setting
        App_Driver.click(screen, R.id.practice_button_difficulty);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.spinner_difficulty)).setSelection(Practice_Difficulty.HARD.get_id());
        App_Driver.idle();
        App_Driver.click(dialog, R.id.button_ok);
        assertEquals(Practice_Difficulty.HARD.get_id(), new GOSU_Settings().get_setting_long(Setting.PRACTICE_DIFFICULTY));

        // Practice opened again stops the first puzzle generator's thread
        int generators = App_Driver.threads_in(GENERATOR);
        ((NavigationView) main.findViewById(R.id.frame_menu)).getMenu().performIdentifierAction(R.id.menu_practice, 0);
        App_Driver.idle();
        wait_for_puzzle(main);
        for (int x = 0; x < 200 && App_Driver.threads_in(GENERATOR) > generators; x++) {
            Thread.sleep(50);
        }
        assertEquals(generators, App_Driver.threads_in(GENERATOR));
    }

    private static void wait_for_puzzle(Activity_Main main) throws InterruptedException {
        View screen = main.getWindow().getDecorView();
        for (int x = 0; x < 200 && App_Driver.text(screen, R.id.player_active).isEmpty(); x++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
        // A puzzle from later in a game may have White to play
        assertFalse(App_Driver.text(screen, R.id.player_active).isEmpty());
    }

    /**
     * Starts the app, downloads the data through the no-Wi-Fi dialog and opens a drawer entry.
     */
    private static Activity_Main start_with_games(int menu_id) throws InterruptedException {
        Activity_Main main = App_Driver.start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App_Driver.idle();
        NavigationView navigation = main.findViewById(R.id.frame_menu);
        for (int x = 0; x < 200 && !navigation.getMenu().findItem(R.id.menu_games).isEnabled(); x++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
        navigation.getMenu().performIdentifierAction(menu_id, 0);
        App_Driver.idle();
        return main;
    }

    /**
     * What the board image draws.
     */
    @SuppressWarnings("unchecked")
    private static List<DrawObject> layout(Activity_Main main) throws Exception {
        Field layout = Board_Image.class.getDeclaredField("boardLayout");
        layout.setAccessible(true);
        return (List<DrawObject>) layout.get(main.findViewById(R.id.boardImage));
    }

    /**
     * The stones drawn, as B or W and their location, sorted.
     */
    private static String stones(Activity_Main main) throws Exception {
        Set<String> stones = new TreeSet<>();
        for (DrawObject object : layout(main)) {
            if (object.getDrawTypes().contains("BlackStone")) stones.add("B" + object.getLocation());
            if (object.getDrawTypes().contains("WhiteStone")) stones.add("W" + object.getLocation());
        }
        return stones.toString();
    }

    private static ListAdapter adapter(Activity_Main main) {
        return ((ListView) ((ViewGroup) main.findViewById(R.id.boardComment)).getChildAt(0)).getAdapter();
    }

    private static View row(Activity_Main main, int position) {
        return adapter(main).getView(position, null, (ViewGroup) main.findViewById(R.id.boardComment));
    }

    private static List<Integer> amounts(Activity_Main main) {
        List<Integer> amounts = new ArrayList<>();
        for (int x = 0; x < adapter(main).getCount(); x++) {
            amounts.add(Integer.valueOf(App_Driver.text(row(main, x), R.id.amount)));
        }
        return amounts;
    }

    /**
     * Types text into a player search and clicks the first suggestion; returns the suggestions.
     */
    private static String pick(SearchView search, String text) {
        search.setQuery(text, false);
        App_Driver.idle();
        List<String> names = new ArrayList<>();
        Cursor cursor = search.getSuggestionsAdapter().getCursor();
        while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("name")));
        SearchView.SearchAutoComplete input = search.findViewById(R.id.search_src_text);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        App_Driver.idle();
        return names.toString();
    }

    private static void select(View dialog, int id, String value) {
        Spinner spinner = dialog.findViewById(id);
        for (int x = 0; x < spinner.getCount(); x++) {
            if (spinner.getItemAtPosition(x).toString().equals(value)) spinner.setSelection(x);
        }
        App_Driver.idle();
    }
}
