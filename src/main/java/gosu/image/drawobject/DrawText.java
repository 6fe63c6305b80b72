/*
 * Text mark at a board location, built on DrawAbstract; its rotated copy keeps the text, and
 * drawing is handed to a figure only when one is set.
 */
package gosu.image.drawobject;

import android.graphics.Canvas;

import gosu.go.Board_Orientation;
import gosu.image.drawobject.draw_figure.Figure_Abstract;

public class DrawText extends DrawAbstract {
    private final Figure_Abstract figure;
    private int colour = 0;

    public DrawText(short location, String text) {
        super(location, text);
        figure = null;
    }

    @Override
    public DrawAbstract getWithOrientation(Board_Orientation rotate) {
        return new DrawText(rotate.rotateLocation(get_location()), get_text());
    }

    @Override
    public void draw(Canvas canvas) {
        if (figure != null) {
            figure.draw(canvas);
        }
    }
}
