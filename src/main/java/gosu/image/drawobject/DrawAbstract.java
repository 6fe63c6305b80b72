/*
 * Base for drawable board marks with a fixed location and text and a changeable selection flag;
 * subclasses supply drawing and a copy at a rotated location. Equality and hash use only the
 * location, and equals also accepts a Short.
 */
package gosu.image.drawobject;

import android.graphics.Canvas;
import android.util.Log;

import gosu.go.Board_Orientation;

public abstract class DrawAbstract {
    private final String text;
    private final short location;
    private boolean is_selected;

    public DrawAbstract(short location, String text) {
        this.location = location;
        this.text = text;
        is_selected = false;
    }

    abstract public void draw(Canvas canvas);

    abstract public DrawAbstract getWithOrientation(Board_Orientation rotate);

    public void setSelected(boolean selected) {
        is_selected = selected;
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public Boolean isSelected() {
        return is_selected;
    }

    public short get_location() {
        return location;
    }

    public String get_text() {
        return text;
    }

    /**
     * Two marks at the same location are equal whatever their subclass, text or selection, so a
     * hash set keeps one mark per location.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof Short) {
            Short aShort = (Short) obj;
            // Each comparison with a Short is logged at debug level.
            Log.d("compare short", "check " + aShort + " " + location + " " + (aShort == location));
            ret = aShort == location;
        } else if (obj instanceof DrawAbstract) {
            DrawAbstract test = (DrawAbstract) obj;
            ret = (test.location == this.location);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return location;
    }
}
