/*
 * Abstract base for drawable figures: each subclass implements draw(Canvas).
 */
package gosu.image.drawobject.draw_figure;

import android.graphics.Canvas;

public abstract class Figure_Abstract {

    public Figure_Abstract() {
    }

    public abstract void draw(Canvas canvas);
}
