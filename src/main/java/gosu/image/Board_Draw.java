package gosu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import gosu.go.Board_Size;
import gosu.image.drawobject.DrawObject;

import java.util.List;

// skeleton, to be completed
public class Board_Draw {
    public Board_Draw(Bitmap board, Bitmap black, Bitmap white, int canvas_size, int zoom,
                      int colour_select, int colour_red, int colour_green, int colour_orange) {
    }

    public void draw(Canvas canvas, List<DrawObject> draw_objects, boolean select_corner) {
    }

    public void setBackground(Bitmap board) {
    }

    public void setShowCoordinate(boolean show_coordinate) {
    }

    public void set_board_size(Board_Size board_size) {
    }

    public int calculateCoordinate(float position) {
        return 0;
    }
}
