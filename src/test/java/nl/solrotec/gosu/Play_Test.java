/*
 * Exercises the Play screen through App_Driver on the default 19x19 board: captures and the
 * history buttons, two passes and the dead or alive marking, the new-game dialog, the computer
 * opponent, and sharing as JPEG and SGF. Each test starts the app fresh. Dialog steps look up the
 * latest dialog again on every call and idle the main looper after each change, so listeners have
 * run before the next assertion. The computer's moves come from another thread, so those tests
 * poll with sleeps and idling.
 */
package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gosu.Board;
import gosu.enums.Component;
import gosu.sql.GOSU_Settings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play_Test {
    /**
     * Side of the default board; taps use it to turn (x, y) into a screen position.
     */
    private static final int SIDE = 19;

    /**
     * Looked up on every call, so it follows a dialog opened after an earlier one.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Idling after setSelection lets the spinner's selection listener, which runs from the main
     * looper, act before the next step.
     */
    private static void select(int spinner, int position) {
        ((Spinner) dialog().findViewById(spinner)).setSelection(position);
        App_Driver.idle();
    }

    /**
     * Whether the panel shows the select colour, the mark of the player to move or of the winner.
     */
    private static boolean lit(View root, int panel) {
        // Compares the colour App_Driver reads at the panel's edge with the select colour from
        // resources.
        return App_Driver.colour_at_edge(root, panel) == root.getContext().getColor(R.color.colorSelect);
    }

    /**
     * Waits for the computer's move, which comes from its own thread, to make the move text show.
     */
    private static void wait_for_move(View root, String text) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about ten seconds. Each pass idles the main
        // looper so the posted move can reach the view, and the assertion below reports a timeout.
        for (int i = 0; i < 200 && !App_Driver.text(root, R.id.text_move).equals(text); i++) {
            Thread.sleep(50);
            App_Driver.idle();
        }
        assertEquals(text, App_Driver.text(root, R.id.text_move));
    }

    @Test
    public void captures_count_and_previous_next_clear_walk_the_game() {
        View root = App_Driver.start().getWindow().getDecorView();
        // Black (1,0), White (0,0), Black (0,1): the corner stone at (0,0) has only (1,0) and
        // (0,1) as neighbours, so the third move captures it.
        App_Driver.tap(root, SIDE, 1, 0);
        App_Driver.tap(root, SIDE, 0, 0);
        App_Driver.tap(root, SIDE, 0, 1);
        assertEquals('.', App_Driver.stone_at(root, SIDE, 0, 0));
        assertEquals("1", App_Driver.text(root, R.id.black_captures));
        assertEquals("Move 3", App_Driver.text(root, R.id.text_move));

        // Previous undoes the capture: the white stone comes back and Black's capture count drops
        // to 0.
        App_Driver.click(root, R.id.previous);
        assertEquals('W', App_Driver.stone_at(root, SIDE, 0, 0));
        assertEquals('.', App_Driver.stone_at(root, SIDE, 0, 1));
        assertEquals("0", App_Driver.text(root, R.id.black_captures));

        App_Driver.click(root, R.id.next);
        assertEquals('.', App_Driver.stone_at(root, SIDE, 0, 0));
        assertEquals('B', App_Driver.stone_at(root, SIDE, 0, 1));

        // Empty goes back to move 0, where Previous has nothing to undo and is disabled.
        App_Driver.click(root, R.id.empty);
        assertEquals('.', App_Driver.stone_at(root, SIDE, 1, 0));
        assertEquals("Move 0", App_Driver.text(root, R.id.text_move));
        assertFalse(root.findViewById(R.id.previous).isEnabled());
    }

    @Test
    public void two_passes_score_the_game_and_a_tap_marks_a_group_dead_and_alive() {
        View root = App_Driver.start().getWindow().getDecorView();
        App_Driver.tap(root, SIDE, 3, 3);
        App_Driver.tap(root, SIDE, 15, 15);
        // Tenuki is a pass: the move count goes up to 3 with no new stone.
        App_Driver.click(root, R.id.tenuki);
        assertEquals("Move 3", App_Driver.text(root, R.id.text_move));
        assertEquals('B', App_Driver.stone_at(root, SIDE, 3, 3));

        // Area scoring with komi 6.5: one stone each, the empty points belong to nobody
        App_Driver.click(root, R.id.tenuki);
        assertEquals("White wins", App_Driver.text(root, R.id.text_move));
        assertTrue(lit(root, R.id.white_background));
        assertFalse(lit(root, R.id.black_background));
        assertEquals("1.0", App_Driver.text(root, R.id.black_points));
        assertEquals("7.5", App_Driver.text(root, R.id.white_points));
        assertEquals(View.VISIBLE, root.findViewById(R.id.black_points).getVisibility());

        // Tapping the white stone marks it dead, so Black's score becomes 361.0, the whole 19x19
        // board. A second tap marks it alive again.
        App_Driver.tap(root, SIDE, 15, 15);
        assertEquals("Black wins", App_Driver.text(root, R.id.text_move));
        assertEquals("361.0", App_Driver.text(root, R.id.black_points));

        App_Driver.tap(root, SIDE, 15, 15);
        assertEquals("White wins", App_Driver.text(root, R.id.text_move));
    }

    @Test
    public void new_game_starts_the_chosen_board_and_stores_it() {
        View root = App_Driver.start().getWindow().getDecorView();
        App_Driver.click(root, R.id.button_new_game);
        // Size position 0 is 9x9, which the taps below use with side 9; handicap position 2 puts
        // two black stones on (6,2) and (2,6).
        select(R.id.spinner_board_size, 0);
        // Only 19x19 has a network to play against
        assertFalse(dialog().findViewById(R.id.spinner_opponent).isEnabled());
        select(R.id.spinner_handicap, 2);
        App_Driver.click(dialog(), R.id.button_start_game);

        // 9x9 with two handicap stones, so White plays first
        assertEquals('B', App_Driver.stone_at(root, 9, 6, 2));
        assertEquals('B', App_Driver.stone_at(root, 9, 2, 6));
        assertTrue(lit(root, R.id.white_background));
        assertFalse(lit(root, R.id.black_background));
        App_Driver.tap(root, 9, 4, 4);
        assertEquals('W', App_Driver.stone_at(root, 9, 4, 4));
        assertTrue(lit(root, R.id.black_background));
        // The chosen board is stored as the default Play component in the settings.
        assertEquals(Component.Play9, new GOSU_Settings().get_default_play_component());
    }

    @Test
    public void the_computer_answers_each_move_and_opens_after_a_handicap() throws Exception {
        Activity_Main main = App_Driver.start();
        View root = main.getWindow().getDecorView();
        App_Driver.click(root, R.id.button_new_game);
        // Size position 1 also leaves the opponent spinner disabled; position 2 is the 19x19
        // board, which enables it.
        select(R.id.spinner_board_size, 1);
        assertFalse(dialog().findViewById(R.id.spinner_opponent).isEnabled());
        select(R.id.spinner_board_size, 2);
        // The user takes Black against the computer
        select(R.id.spinner_opponent, 1);
        select(R.id.spinner_colour, 0);
        App_Driver.click(dialog(), R.id.button_start_game);
        // The user's move as a tap plays it, with the main thread kept busy: the computer's
        // answer waits for it, since it owns the board's history
        Field field = Fragment_Board.class.getDeclaredField("board");
        field.setAccessible(true);
        Board board = (Board) field.get(main.getSupportFragmentManager().findFragmentById(R.id.frame_content));
        // Index 3 * 19 + 3 = 60 is the point (3,3). The main looper is not idled while the policy
        // threads run, so their answer stays posted and the history slider's maximum is still 1.
        board.play_move((short) (3 * SIDE + 3));
        Thread.sleep(200);
        for (int i = 0; i < 200 && App_Driver.threads_in("gosu.ai.AI_Policy") > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, board.get_max_history_slider());
        // Idling now applies the answer, which brings the count to Move 2 with Black to play.
        wait_for_move(root, "Move 2");
        assertTrue(lit(root, R.id.black_background));
        // The answer is a stone on a point that was empty, not a pass
        assertEquals(1, App_Driver.count_stones(root, SIDE, 'W'));
        assertEquals('B', App_Driver.stone_at(root, SIDE, 3, 3));

        // A pass is answered with a pass, which ends the game: one stone each and komi 6.5
        App_Driver.click(root, R.id.tenuki);
        wait_for_move(root, "White wins");

        // With three handicap stones the computer, White, opens with a stone
        App_Driver.click(root, R.id.button_new_game);
        // Handicap position 3 gives three black stones, so the computer, as White, moves first:
        // Move 1 with one white stone.
        select(R.id.spinner_handicap, 3);
        select(R.id.spinner_opponent, 1);
        App_Driver.click(dialog(), R.id.button_start_game);
        wait_for_move(root, "Move 1");
        assertTrue(lit(root, R.id.black_background));
        assertEquals(1, App_Driver.count_stones(root, SIDE, 'W'));
    }

    @Test
    public void save_shares_the_board_as_jpeg_and_as_sgf() throws Exception {
        Activity_Main main = App_Driver.start();
        View root = main.getWindow().getDecorView();
        // A komi of 2.5 instead of the default 6.5
        App_Driver.click(root, R.id.button_new_game);
        // Komi position 2 is 2.5, which the SGF header below shows as KM[2.5].
        select(R.id.spinner_komi, 2);
        App_Driver.click(dialog(), R.id.button_start_game);
        App_Driver.tap(root, SIDE, 3, 3);
        App_Driver.tap(root, SIDE, 15, 15);
        NavigationView drawer = main.findViewById(R.id.frame_menu);

        drawer.getMenu().performIdentifierAction(R.id.menu_save, 0);
        App_Driver.idle();
        App_Driver.click(dialog(), R.id.button_share_export);
        // Sharing starts a chooser, so the shared intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent image = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("nl.solrotec.gosugames.fileprovider", uri.getAuthority());
        // The picture is written as a file under the app's files/images folder, and the first file
        // listed is read back.
        File[] files = new File(main.getFilesDir(), "images").listFiles();
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // 0xFF 0xD8 is the start-of-image marker that every JPEG file begins with.
        assertTrue(jpeg.length > 100 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        drawer.getMenu().performIdentifierAction(R.id.menu_save, 0);
        App_Driver.idle();
        ((TabLayout) dialog().findViewById(R.id.tabs)).getTabAt(1).select();
        App_Driver.click(dialog(), R.id.button_share_export);
        Intent sgf = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sgf.getType());
        String text = sgf.getStringExtra(Intent.EXTRA_TEXT);
        // SGF letters count from a, so dd is (3,3) and pp is (15,15): Black's and White's two
        // taps.
        assertTrue(text, text.startsWith("(;PC[GOSU]FF[4]GM[1]SZ[19]KM[2.5]") && text.contains(";B[dd]") && text.endsWith(";W[pp])"));
    }
}
