/*
 * Subclass of Figure_Abstract that overrides draw(Canvas) and holds no state.
 */
package gosu.image.drawobject.draw_figure;

import android.graphics.Canvas;

public class Figure_Square extends Figure_Abstract {

    public Figure_Square() {
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
