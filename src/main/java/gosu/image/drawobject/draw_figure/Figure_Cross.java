/*
 * Subclass of Figure_Abstract that overrides draw(Canvas) and holds no state.
 */
package gosu.image.drawobject.draw_figure;

import android.graphics.Canvas;

public class Figure_Cross extends Figure_Abstract {

    public Figure_Cross() {
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
