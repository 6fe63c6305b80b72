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
 * Hint on the 19x19 Play board runs the policy network on the position and draws its move
 * percentages as labels on the board, at empty points only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Hint_Test {

    @Test
    public void hint_draws_labels_at_empty_points() throws Exception {
        Activity_Main main = App_Driver.start();
        View board = main.findViewById(R.id.frame_content);

        // An ordinary opening: labels show next to the stones, none on a stone
        int[][] stones = {{3, 3}, {15, 15}, {3, 15}, {15, 3}};
        play(board, stones);
        Bitmap before = hint(board, 4, 4);
        for (int[] stone : stones) {
            assertEquals(0, changed_pixels_near(before, App_Driver.picture(board), stone[0], stone[1]));
        }

        // Black surrounds the white stone at (10,10) on three sides; Black can take it at (10,11)
        play(board, new int[][] {{9, 10}, {10, 10}, {11, 10}, {16, 16}, {10, 9}, {2, 2}});
        assertEquals('W', App_Driver.stone_at(board, 19, 10, 10));
        assertEquals('.', App_Driver.stone_at(board, 19, 10, 11));
        hint(board, 10, 11);
        assertEquals('.', App_Driver.stone_at(board, 19, 10, 11));
    }

    private static void play(View board, int[][] moves) {
        for (int[] move : moves) {
            App_Driver.tap(board, 19, move[0], move[1]);
        }
    }

    /**
     * Presses Hint and waits for a label at the point; gives the picture from before.
     */
    private static Bitmap hint(View board, int x, int y) throws InterruptedException {
        Bitmap before = App_Driver.picture(board);
        App_Driver.click(board, R.id.hint);
        int changed = 0;
        for (int i = 0; i < 200 && changed == 0; i++) {
            Thread.sleep(50);
            App_Driver.idle();
            changed = changed_pixels_near(before, App_Driver.picture(board), x, y);
        }
        assertTrue("a label shows at (" + x + "," + y + ")", changed > 0);
        return before;
    }

    /**
     * Pixels within a quarter spacing of a point that differ between the pictures. Play shows the
     * whole canvas, twice the view's side, so point i lies at (i + 1) * width / 20 in the view.
     */
    private static int changed_pixels_near(Bitmap before, Bitmap after, int x, int y) {
        float spacing = before.getWidth() / 20f;
        int count = 0;
        for (float dx = -0.25f; dx <= 0.25f; dx += 0.05f) {
            for (float dy = -0.25f; dy <= 0.25f; dy += 0.05f) {
                int px = (int) ((x + 1 + dx) * spacing);
                int py = (int) ((y + 1 + dy) * spacing);
                if (before.getPixel(px, py) != after.getPixel(px, py)) count++;
            }
        }
        return count;
    }
}
