/*
 * Subclass of Figure_Abstract that overrides draw(Canvas) and holds no state.
 */
package gosu.image.drawobject.draw_figure;

import android.graphics.Canvas;

public class Figure_Circle extends Figure_Abstract {

    public Figure_Circle()  {
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
