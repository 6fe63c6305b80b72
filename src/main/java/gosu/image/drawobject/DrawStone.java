/*
 * Stone mark of one colour at a board location, built on DrawAbstract; rotating gives a new stone
 * at the rotated location with the same text and colour.
 */
package gosu.image.drawobject;

import android.graphics.Canvas;

import gosu.go.Board_Orientation;
import gosu.image.drawobject.draw_figure.Figure_Abstract;

public class DrawStone extends DrawAbstract {
    private final boolean stone_colour;
    private final Figure_Abstract figure;

    public DrawStone(short location, String text, boolean stone_colour) {
        super(location, text);
        this.stone_colour = stone_colour;
        figure = null;
    }

    public boolean get_stone_colour() {
        return stone_colour;
    }

    @Override
    public DrawAbstract getWithOrientation(Board_Orientation rotate) {
        return new DrawStone(rotate.rotateLocation(get_location()), get_text(), stone_colour);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing is handed to the figure only when one is set.
        if (figure != null) {
            figure.draw(canvas);
        }
    }
}
