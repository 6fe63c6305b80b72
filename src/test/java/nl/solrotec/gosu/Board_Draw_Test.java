package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board as the Play fragment draws it: taps play on the grid's points and the picture shows
 * the stones.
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
