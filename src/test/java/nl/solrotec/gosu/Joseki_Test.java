/*
 * Downloads both databases through a Data_Server used as the proxy, stops it, then opens the
 * Joseki entry from the drawer and walks the tree with taps on the 19x19 board. After each step it
 * checks the comment text, the stone colours and which buttons are enabled. A second line starts
 * over with Empty and uses Tenuki and a line stored mirrored on the diagonal. It ends by choosing
 * another corner with a single tap in the board's top left quarter, and checks that the comment
 * text is mirrored.
 */
package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubs.Data_Server;

/**
 * The Joseki screen on the downloaded joseki data (stubs/data/joseki), its moves in the top right
 * corner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Joseki_Test {
    /**
     * Text of the comment_text view under root, which is where each joseki node shows its
     * explanation.
     */
    private static String comment(View root) {
        return App_Driver.text(root, R.id.comment_text);
    }

    @Test
    public void walks_the_joseki_tree_and_turns_it_for_another_corner() throws Exception {
        Data_Server server = new Data_Server(new File("stubs/data"));
        server.use_as_proxy();
        Activity_Main main = Data_Download_Test.start_download();
        // Nothing after the download goes through the server, so it is stopped here, before the
        // Joseki screen opens.
        server.stop();
        // performIdentifierAction gives true only when the drawer handled the item, so this fails
        // early if the Joseki entry did nothing.
        assertTrue(((NavigationView) main.findViewById(R.id.frame_menu)).getMenu().performIdentifierAction(R.id.menu_joseki, 0));
        App_Driver.idle();
        View root = main.findViewById(R.id.frame_content);
        assertEquals("Black plays the first move in the top right corner.\nWhite answers from the left or from the bottom.", comment(root));

        // 4-4 point, 3-3 invasion, the block, then a plain line of four moves to its end.
        App_Driver.tap(root, 19, 15, 3);
        assertTrue(comment(root).startsWith("The 4-4 point."));
        App_Driver.tap(root, 19, 16, 2);
        assertTrue(comment(root).startsWith("White slides in at the 3-3 point."));
        App_Driver.tap(root, 19, 15, 2);
        App_Driver.tap(root, 19, 16, 3);
        App_Driver.tap(root, 19, 16, 4);
        App_Driver.tap(root, 19, 15, 1);
        App_Driver.tap(root, 19, 14, 1);
        assertEquals('B', App_Driver.stone_at(root, 19, 14, 1));
        // After the fourth move of the plain line, Next is disabled because the line has nothing
        // after it.
        assertFalse(root.findViewById(R.id.next).isEnabled());

        // White tenuki, then the enclosure whose line is stored mirrored on the diagonal, with
        // its added stones.
        App_Driver.click(root, R.id.empty);
        // Empty has cleared the board, so this tap replays the 4-4 point as the first move of a
        // fresh line.
        App_Driver.tap(root, 19, 15, 3);
        App_Driver.click(root, R.id.tenuki);
        assertTrue(comment(root).startsWith("White plays elsewhere."));
        // Tenuki is disabled right after White's tenuki.
        assertFalse(root.findViewById(R.id.tenuki).isEnabled());
        App_Driver.tap(root, 19, 16, 5);
        assertTrue(comment(root).endsWith("Black blocks on the right and then at the cross on the top."));
        // Neither of these two stones was tapped; they are the line's added stones, black at
        // (16,3) and white at (16,2).
        assertEquals('B', App_Driver.stone_at(root, 19, 16, 3));
        assertEquals('W', App_Driver.stone_at(root, 19, 16, 2));

        // A tap in the top left quarter selects that corner, which mirrors left and right.
        App_Driver.click(root, R.id.select_corner);
        View board = root.findViewById(R.id.boardImage);
        // Advancing the clock past the double-tap timeout keeps the next touch from being read as
        // the second tap of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        long down = SystemClock.uptimeMillis();
        // DOWN and UP at a quarter of the view's width and height fall inside the board's top left
        // quarter.
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, board.getWidth() / 4f, board.getHeight() / 4f, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, board.getWidth() / 4f, board.getHeight() / 4f, 0));
        App_Driver.idle();
        assertEquals("Black plays the first move in the top left corner.\nWhite answers from the right or from the bottom.", comment(root));
    }
}
