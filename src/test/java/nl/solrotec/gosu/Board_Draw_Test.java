package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board as the Play fragment draws it: taps play on the grid's points and the picture shows
 * the stones, and the resize button changes the board's height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Board_Draw_Test {

    @Test
    public void taps_play_stones_that_the_board_shows() {
        Activity_Main main = App_Driver.start();
        View board = main.findViewById(R.id.frame_content);

        assertEquals('.', App_Driver.stone_at(board, 19, 3, 3));
        App_Driver.tap(board, 19, 3, 3);
        assertEquals('B', App_Driver.stone_at(board, 19, 3, 3));
        assertTrue("last move's circle shows on the black stone", light_pixels_near(board, 3, 3) > 0);
        App_Driver.tap(board, 19, 15, 16);
        assertEquals('W', App_Driver.stone_at(board, 19, 15, 16));
        assertEquals('B', App_Driver.stone_at(board, 19, 3, 3));

        // A tap one spacing beyond the grid, on either side, plays nothing.
        App_Driver.tap(board, 19, -1, 10);
        App_Driver.tap(board, 19, 10, 19);
        App_Driver.tap(board, 19, 10, 10);
        assertEquals('B', App_Driver.stone_at(board, 19, 10, 10));
    }

    @Test
    public void the_board_made_small_and_scrolled_fills_the_view_when_made_large_again() {
        Activity_Main main = App_Driver.start();
        View board = main.findViewById(R.id.frame_content);
        View image = board.findViewById(R.id.boardImage);
        int side = image.getHeight();
        drag(board.findViewById(R.id.resize), side, side / 2);
        assertEquals(side / 2, image.getHeight());
        // Shows the lower half of the board
        drag(image, side / 2, 0);
        drag(board.findViewById(R.id.resize), 0, side / 2);
        assertEquals(side, image.getHeight());
        assertTrue("the board reaches the view's bottom", Color.alpha(App_Driver.picture(board).getPixel(side / 2, side - 2)) > 0);
    }

    /**
     * Moves a finger down the view from one y to another.
     */
    private static void drag(View view, int from, int to) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Light pixels within a quarter spacing of a point. Play shows the whole canvas, twice the
     * view's side, so point i lies at (i + 1) * width / 20 in the view.
     */
    private static int light_pixels_near(View board, int x, int y) {
        Bitmap picture = App_Driver.picture(board);
        float spacing = picture.getWidth() / 20f;
        int count = 0;
        for (float dx = -0.25f; dx <= 0.25f; dx += 0.05f) {
            for (float dy = -0.25f; dy <= 0.25f; dy += 0.05f) {
                int colour = picture.getPixel((int) ((x + 1 + dx) * spacing), (int) ((y + 1 + dy) * spacing));
                if ((colour >> 16 & 0xff) + (colour >> 8 & 0xff) + (colour & 0xff) > 600) count++;
            }
        }
        return count;
    }
}
