/*
 * Subclass of Figure_Abstract with a no-argument constructor that overrides draw(Canvas) and holds
 * no state.
 */
package gosu.image.drawobject.draw_figure;

import android.graphics.Canvas;

public class Figure_Stone_Active extends Figure_Abstract {

    public Figure_Stone_Active(){
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
