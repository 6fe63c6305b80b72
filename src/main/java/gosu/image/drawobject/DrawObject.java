/*
 * Describes everything drawn at one board location: a list of figures, a list of draw-type
 * strings, a text and a selection flag. Board_Image's selectLocation sets and clears the flag. The
 * object can build one SGF property string from its first figure and make a copy at a rotated
 * location. Equality and hash depend only on the location.
 */
package gosu.image.drawobject;

import android.util.Log;

import gosu.go.Board_Orientation;
import gosu.go.Board_Size;
import gosu.go.errors.Illegal_Location;
import gosu.image.Board_Figure;

import java.util.ArrayList;
import java.util.List;

public class DrawObject {

    private final short location;
    private final List<Board_Figure> figures;
    /**
     * Starts empty; only the first constructor adds an entry, and addDrawTypes adds more without
     * duplicates.
     */
    private final List<String> drawTypes = new ArrayList<>();
    private String text;
    private boolean isSelected;

    public DrawObject(String drawType, short location, Board_Figure figure, String text) {
        drawTypes.add(drawType);
        figures = new ArrayList<>();
        figures.add(figure);
        this.location = location;
        this.isSelected = false;
        this.text = text;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here; draw types stay
     * empty.
     */
    public DrawObject(short location, List<Board_Figure> figures, String text) {
        this.figures = figures;
        this.location = location;
        this.isSelected = false;
        this.text = text;
    }

    /**
     * Text starts as "" and draw types stay empty.
     */
    public DrawObject(short location, Board_Figure figure) {
        figures = new ArrayList<>();
        figures.add(figure);
        this.location = location;
        this.isSelected = false;
        this.text = "";
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTextString(String textString) {
        text = textString;
    }

    /**
     * Keeps order and skips names already present. Example: [A] plus [A, B, B] gives [A, B].
     */
    public void addDrawTypes(List<String> drawTypes) {
        for (String newDrawType : drawTypes) {
            if (!this.drawTypes.contains(newDrawType)) {
                this.drawTypes.add(newDrawType);
            }
        }
    }

    /**
     * Returns the live list, so changes by the caller change this object.
     */
    public List<String> getDrawTypes() {
        return drawTypes;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public short getLocation() {
        return location;
    }

    /**
     * Empty for no figures and for locations 400, -100 and 500 (a play child that takes any move).
     * Otherwise it is the first figure's name with the location, plus ":" and the text for a LABEL.
     */
    public String get_sgf_property(Board_Size size) throws Illegal_Location {
        String s;
        if (figures.isEmpty() || location == 400 || location == -100 || location == 500) {
            s = "";
        } else {
            // Only the first figure is written, even when several are held.
            Board_Figure fig = figures.get(0);
            if (fig == Board_Figure.LABEL) {
                s = fig.get_name() + "[" + size.location_to_string(location) + ":" + text + "]";
            } else {
                s = fig.get_name() + "[" + size.location_to_string(location) + "]";
            }
        }

        return s;
    }

    public String getTextString() {
        return text;
    }

    /**
     * The copy keeps only the first draw type and the first figure, with a fresh unselected flag,
     * so both lists need at least one entry; objects from the two constructors without a draw type
     * get one only through addDrawTypes.
     */
    public DrawObject getWithOrientation(Board_Orientation rotate) {
        return new DrawObject(drawTypes.get(0), rotate.rotateLocation(location), figures.get(0), text);
    }

    /**
     * Matches DrawAbstract: location alone decides, and a Short with the same value also counts as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof Short) {
            Short aShort = (Short) obj;
            Log.d("compare short", "check " + aShort + " " + location + " " + (aShort == location));
            ret = aShort == location;
        } else if (obj instanceof DrawObject) {
            DrawObject test = (DrawObject) obj;
            ret = (test.location == location);

        }
        return ret;
    }

    @Override
    public int hashCode() {
        return location;
    }
}
