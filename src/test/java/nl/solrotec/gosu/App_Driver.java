package nl.solrotec.gosu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.robolectric.Robolectric;

import gosu.image.Board_Image;

/**
 * Drives the app the way a user does: starts Activity_Main, taps views and board points, and
 * reads what the screen shows. Board geometry: a side of n points on a canvas of c pixels puts
 * point i at (i + 1) * c / (n + 1).
 */
final class App_Driver {
    private App_Driver() {}

    static Activity_Main start() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Taps the point at column x and row y of a board with the given side.
     */
    static void tap(View root, int side, int x, int y) {
        touch(root, side, x, y, 0);
    }

    /**
     * Holds the point long enough for a long press.
     */
    static void long_press(View root, int side, int x, int y) {
        touch(root, side, x, y, 1000);
    }

    /**
     * 'B' or 'W' for a stone at column x and row y, '.' for none. Needs the NATIVE graphics mode.
     */
    static char stone_at(View root, int side, int x, int y) {
        Board_Image image = root.findViewById(R.id.boardImage);
        return stone_at(image, picture(root), side, x, y);
    }

    /**
     * How many stones of the colour, 'B' or 'W', the board shows.
     */
    static int count_stones(View root, int side, char colour) {
        Board_Image image = root.findViewById(R.id.boardImage);
        Bitmap bitmap = picture(root);
        int count = 0;
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                if (stone_at(image, bitmap, side, x, y) == colour) count++;
            }
        }
        return count;
    }

    /**
     * How many threads run code of the named class or of its inner classes.
     */
    static int threads_in(String class_name) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(class_name)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * What the board shows, drawn at the view's size.
     */
    static Bitmap picture(View root) {
        Board_Image image = root.findViewById(R.id.boardImage);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static char stone_at(Board_Image image, Bitmap bitmap, int side, int x, int y) {
        // 0.3 of the spacing off the point's centre: inside a stone, off grid lines and marks.
        float[] point = view_point(image, side, x + 0.3f, y + 0.3f);
        int colour = bitmap.getPixel((int) point[0], (int) point[1]);
        int brightness = ((colour >> 16 & 0xff) + (colour >> 8 & 0xff) + (colour & 0xff)) / 3;
        return brightness < 60 ? 'B' : brightness > 225 ? 'W' : '.';
    }

    /**
     * The colour that the view shows at its right edge, halfway down, drawn by its parent as the
     * screen draws it. Needs the NATIVE graphics mode.
     */
    static int colour_at_edge(View root, int id) {
        View view = root.findViewById(id);
        View parent = (View) view.getParent();
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getRight() - 2, view.getTop() + view.getHeight() / 2);
    }

    private static float[] view_point(Board_Image image, int side, float x, float y) {
        float spacing = 2f * image.getWidth() / (side + 1);
        float[] point = {(x + 1) * spacing, (y + 1) * spacing};
        // Board_Image draws through its own matrix; an ImageView without a drawable reports an
        // identity image matrix.
        try {
            java.lang.reflect.Field matrix = Board_Image.class.getDeclaredField("matrix");
            matrix.setAccessible(true);
            ((android.graphics.Matrix) matrix.get(image)).mapPoints(point);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return point;
    }

    private static void touch(View root, int side, int x, int y, long hold) {
        Board_Image image = root.findViewById(R.id.boardImage);
        float[] point = view_point(image, side, x, y);
        // A tap soon after the last one would count as its double tap, not as a tap of its own.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        if (hold > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(hold));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point[0], point[1], 0));
        idle();
    }
}
