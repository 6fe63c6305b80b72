package gosu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import gosu.go.Board_Size;
import gosu.image.drawobject.DrawObject;

import java.util.List;

/**
 * Paints the board and its DrawObjects on a square canvas of canvas_size pixels. With n points a
 * side, point i lies at (i + 1) * canvas_size / (n + 1) in both axes; the margin of one spacing
 * around the grid holds the coordinates.
 */
public class Board_Draw {
    private static final String COLUMN_LETTERS = "ABCDEFGHJKLMNOPQRST";

    private Bitmap board;
    private final Bitmap black;
    private final Bitmap white;
    private final int canvas_size;
    private final int zoom;
    private final int colour_select;
    private final int colour_red;
    private final int colour_green;
    private final int colour_orange;
    private boolean show_coordinate = false;
    private Board_Size board_size = Board_Size.SIZE_19_19;

    private final Paint bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint line_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Board_Draw(Bitmap board, Bitmap black, Bitmap white, int canvas_size, int zoom,
                      int colour_select, int colour_red, int colour_green, int colour_orange) {
        this.board = board;
        this.black = black;
        this.white = white;
        this.canvas_size = canvas_size;
        this.zoom = zoom;
        this.colour_select = colour_select;
        this.colour_red = colour_red;
        this.colour_green = colour_green;
        this.colour_orange = colour_orange;

        line_paint.setStyle(Paint.Style.STROKE);
        fill_paint.setStyle(Paint.Style.FILL);
        mark_paint.setStyle(Paint.Style.STROKE);
        text_paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Paints the board, grid, star points and coordinates, then every DrawObject on the board,
     * and in corner-selection mode the four corners to choose from.
     */
    public void draw(Canvas canvas, List<DrawObject> draw_objects, boolean select_corner) {
        float spacing = spacing();

        canvas.drawBitmap(board, null, new Rect(0, 0, canvas_size, canvas_size), bitmap_paint);
        draw_grid(canvas, spacing);
        if (show_coordinate) {
            draw_coordinates(canvas, spacing);
        }

        for (DrawObject draw_object : draw_objects) {
            short location = draw_object.getLocation();
            // Skips the pass (400), no move (-1) and the root (-100).
            if (location < 0 || location >= board_size.get_total_board_size()) {
                continue;
            }
            draw_object(canvas, draw_object,
                    position(board_size.calculate_x_location(location)),
                    position(board_size.calculate_y_location(location)), spacing);
        }

        if (select_corner) {
            draw_corners(canvas, spacing);
        }
    }

    public void setBackground(Bitmap board) {
        this.board = board;
    }

    public void setShowCoordinate(boolean show_coordinate) {
        this.show_coordinate = show_coordinate;
    }

    public void set_board_size(Board_Size board_size) {
        this.board_size = board_size;
    }

    /**
     * The column or row nearest to a canvas position, and the board size or more for a position
     * outside the grid on either side.
     */
    public int calculateCoordinate(float position) {
        int coordinate = Math.round(position / spacing()) - 1;
        if (coordinate < 0) {
            return board_size.get_board_size();
        }
        return coordinate;
    }

    private float spacing() {
        return (float) canvas_size / (board_size.get_board_size() + 1);
    }

    private float position(int coordinate) {
        return (coordinate + 1) * spacing();
    }

    private void draw_grid(Canvas canvas, float spacing) {
        int side = board_size.get_board_size();
        float first = position(0);
        float last = position(side - 1);

        line_paint.setColor(Color.BLACK);
        line_paint.setStrokeWidth(zoom);
        for (int i = 0; i < side; i++) {
            float p = position(i);
            canvas.drawLine(first, p, last, p, line_paint);
            canvas.drawLine(p, first, p, last, line_paint);
        }

        fill_paint.setColor(Color.BLACK);
        for (short star : board_size.get_star_point_locations()) {
            canvas.drawCircle(position(board_size.calculate_x_location(star)),
                    position(board_size.calculate_y_location(star)), spacing * 0.1f, fill_paint);
        }
    }

    /**
     * Letters (without I) above and below the columns, numbers beside the rows counting up from
     * the bottom.
     */
    private void draw_coordinates(Canvas canvas, float spacing) {
        int side = board_size.get_board_size();
        float margin = spacing * 0.35f;

        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(spacing * 0.33f);
        for (int i = 0; i < side; i++) {
            float p = position(i);
            String letter = String.valueOf(COLUMN_LETTERS.charAt(i));
            draw_text(canvas, letter, p, margin);
            draw_text(canvas, letter, p, canvas_size - margin);
            String number = String.valueOf(side - i);
            draw_text(canvas, number, margin, p);
            draw_text(canvas, number, canvas_size - margin, p);
        }
    }

    /**
     * The stone first, then a highlight (practice colour or selection), territory, marks and
     * text, each in a colour that stands out from what lies under it.
     */
    private void draw_object(Canvas canvas, DrawObject draw_object, float x, float y, float spacing) {
        List<String> types = draw_object.getDrawTypes();
        boolean stone = types.contains("BlackStone") || types.contains("WhiteStone");
        // Colour of what lies under the marks; white stands for the light empty board.
        int background = Color.WHITE;

        if (types.contains("BlackStone")) {
            draw_stone(canvas, black, x, y, spacing);
            background = Color.BLACK;
        } else if (types.contains("WhiteStone")) {
            draw_stone(canvas, white, x, y, spacing);
        }

        int highlight = 0;
        if (types.contains("LBR")) {
            highlight = colour_red;
        } else if (types.contains("LBO")) {
            highlight = colour_orange;
        } else if (types.contains("LBG")) {
            highlight = colour_green;
        } else if (draw_object.isSelected()) {
            highlight = colour_select;
        }

        String text = draw_object.getTextString();
        boolean has_text = (types.contains("LB") || highlight != 0) && text != null && !text.isEmpty();
        if (has_text && !stone && highlight == 0) {
            clear_grid(canvas, x, y, spacing * 0.3f);
        }

        if (highlight != 0) {
            fill_paint.setColor(highlight);
            canvas.drawCircle(x, y, spacing * 0.3f, fill_paint);
            background = highlight;
        }

        if (types.contains("BO") || types.contains("WO")) {
            float half = spacing * 0.15f;
            fill_paint.setColor(types.contains("BO") ? Color.BLACK : Color.WHITE);
            canvas.drawRect(x - half, y - half, x + half, y + half, fill_paint);
            line_paint.setColor(Color.BLACK);
            line_paint.setStrokeWidth(zoom);
            canvas.drawRect(x - half, y - half, x + half, y + half, line_paint);
        }

        int contrast = contrast(background);
        mark_paint.setColor(contrast);
        mark_paint.setStrokeWidth(spacing * 0.07f);
        float r = spacing * 0.22f;
        if (types.contains("CS") || types.contains("CR")) {
            canvas.drawCircle(x, y, r, mark_paint);
        }
        if (types.contains("MA")) {
            canvas.drawLine(x - r, y - r, x + r, y + r, mark_paint);
            canvas.drawLine(x - r, y + r, x + r, y - r, mark_paint);
        }
        if (types.contains("SQ")) {
            canvas.drawRect(x - r, y - r, x + r, y + r, mark_paint);
        }
        if (types.contains("TR")) {
            Path triangle = new Path();
            triangle.moveTo(x, y - r);
            triangle.lineTo(x + r, y + r * 0.75f);
            triangle.lineTo(x - r, y + r * 0.75f);
            triangle.close();
            canvas.drawPath(triangle, mark_paint);
        }

        if (has_text) {
            text_paint.setColor(contrast);
            text_paint.setTextSize(spacing * 0.45f);
            // Long texts shrink to stay within about a quarter spacing of the point.
            float width = text_paint.measureText(text);
            if (width > spacing * 0.6f) {
                text_paint.setTextSize(spacing * 0.45f * spacing * 0.6f / width);
            }
            draw_text(canvas, text, x, y);
        }
    }

    private void draw_stone(Canvas canvas, Bitmap stone, float x, float y, float spacing) {
        float r = spacing * 0.48f;
        canvas.drawBitmap(stone, null, new RectF(x - r, y - r, x + r, y + r), bitmap_paint);
    }

    /**
     * Paints the board bitmap again over a square around the point, so grid lines do not cross
     * a label on the empty board.
     */
    private void clear_grid(Canvas canvas, float x, float y, float half) {
        float scale_x = (float) board.getWidth() / canvas_size;
        float scale_y = (float) board.getHeight() / canvas_size;
        Rect source = new Rect((int) ((x - half) * scale_x), (int) ((y - half) * scale_y),
                (int) Math.ceil((x + half) * scale_x), (int) Math.ceil((y + half) * scale_y));
        canvas.drawBitmap(board, source, new RectF(x - half, y - half, x + half, y + half), bitmap_paint);
    }

    /**
     * Black on a light background, white on a dark one.
     */
    private int contrast(int background) {
        int brightness = (Color.red(background) + Color.green(background) + Color.blue(background)) / 3;
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }

    /**
     * Draws text centred on x and y.
     */
    private void draw_text(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics metrics = text_paint.getFontMetrics();
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, text_paint);
    }

    /**
     * Frames the four quarters of the board in the select colour, one for each corner to choose.
     */
    private void draw_corners(Canvas canvas, float spacing) {
        float half_width = spacing * 0.05f;
        float middle = canvas_size / 2f;

        line_paint.setColor(colour_select);
        line_paint.setStrokeWidth(half_width * 2);
        canvas.drawRect(half_width, half_width, canvas_size - half_width, canvas_size - half_width, line_paint);
        canvas.drawLine(middle, 0, middle, canvas_size, line_paint);
        canvas.drawLine(0, middle, canvas_size, middle, line_paint);
    }
}
