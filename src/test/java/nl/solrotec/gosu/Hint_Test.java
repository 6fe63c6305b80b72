package nl.solrotec.gosu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gosu.image.Board_Image;

/**
 * Hint on the 19x19 Play board runs the policy network on the position and draws its move
 * percentages as labels on the board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Hint_Test {

    @Test
    public void hint_draws_labels_at_empty_points() throws Exception {
        Activity_Main main = App_Driver.start();
        View board = main.findViewById(R.id.frame_content);

        // Black surrounds the white stone at (10,10) on three sides; Black can take it at (10,11)
        int[][] moves = {{9, 10}, {10, 10}, {11, 10}, {15, 15}, {10, 9}, {3, 3}};
        for (int[] move : moves) {
            App_Driver.tap(board, 19, move[0], move[1]);
        }
        assertEquals('W', App_Driver.stone_at(board, 19, 10, 10));
        assertEquals('.', App_Driver.stone_at(board, 19, 10, 11));
        Bitmap before = picture(board);

        App_Driver.click(board, R.id.hint);
        int changed = 0;
        for (int x = 0; x < 200 && changed == 0; x++) {
            Thread.sleep(50);
            App_Driver.idle();
            changed = changed_pixels_near(before, picture(board), 10, 11);
        }
        assertTrue("a label shows at the capturing point", changed > 0);
        assertEquals('.', App_Driver.stone_at(board, 19, 10, 11));
    }

    private static Bitmap picture(View board) {
        Board_Image image = board.findViewById(R.id.boardImage);
        Bitmap picture = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(picture));
        return picture;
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
