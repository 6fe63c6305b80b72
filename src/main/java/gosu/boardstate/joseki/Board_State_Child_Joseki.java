/*
 * Expands one node of a joseki tree into a Board_State_Joseki when the player moves onto it.
 * getBoardState first fills positionList from the Sql_Joseki store by id if it is empty. It then
 * reads the text in one of two ways: as a run of two-letter moves, handing one move to each new
 * child, or as SGF-style properties, which convertPositionList parses with getProp and the label
 * and stone helpers. Every location read from the text goes through a Board_Orientation, so one
 * stored corner serves every orientation. getWithOrientation re-creates a child for a rotated
 * parent.
 */
package gosu.boardstate.joseki;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.go.Board_Orientation;
import gosu.go.MoveCheck;
import gosu.go.errors.Illegal_Location;
import gosu.image.Board_Figure;
import gosu.image.drawobject.DrawObject;
import gosu.sql.sql_database.Sql_Joseki;

import java.util.ArrayList;
import java.util.List;

/**
 * Children built from an X property carry a database id and an empty positionList. Children taken
 * from a move run carry id -1 and the rest of that run, so only the first kind ever reach the
 * database.
 */
public class Board_State_Child_Joseki extends Board_State_Child {

    private final Sql_Joseki db;
    private final int id;
    /**
     * Not final because getBoardState replaces an empty value with the text loaded from the
     * database, which then stays cached for later calls on the same child.
     */
    private String positionList;
    
    public Board_State_Child_Joseki(byte orientation, short location, byte colour, Sql_Joseki db, int id, String positionList) {
        super(orientation, location, colour);
        this.db = db;
        this.id = id;
        this.positionList = positionList;
    }

    @Override
    public Board_State getBoardState(PlaySettings game_settings, MoveCheck board_position, byte orientation, short location, Board_State parent, int move_id) {
        byte[] board = board_position.getNewBoardLayout();
        byte colour = board_position.getNextActivePlayer();
        
        // Loading happens only on first use. A child with id -1 has no record, so an empty list
        // for it leads to the leaf state at the end.
        if (positionList.isEmpty() && id >= 0) {
            positionList = db.getChildren(id);
        }
        
        if (!positionList.isEmpty()) {
            // A lowercase start is a plain move sequence: build a state with the next move as its only child
            if (!Character.isUpperCase(positionList.charAt(0))) {
                // Example: for positionList "ddcf", "dd" is rotated into this orientation and
                // becomes the only next move. The new child keeps "cf" with id -1, so each later
                // step uses up two more characters.
                Board_Orientation rotate = new Board_Orientation(board_position.get_board_size(), orientation);
                short childLocation = 0;
                try {
                    childLocation = rotate.rotateLocation(positionList.substring(0, 2));
                } catch (Illegal_Location e) {
                    // If the two characters are not a valid location, childLocation stays 0 and
                    // the sequence still goes on.
                    e.printStackTrace();
                }
                List<Board_State_Child_Joseki> children = new ArrayList<>();
                children.add(new Board_State_Child_Joseki(orientation, childLocation, colour, db, -1, positionList.substring(2)));
                // The state gets no labels and an empty comment, since a bare move run carries
                // neither.
                return new Board_State_Joseki(game_settings, children, new ArrayList<>(), board, location, "", orientation, colour, parent, board_position.get_black_capture_count(), board_position.get_white_capture_count(), move_id);
            } else {
                try {
                    return convertPositionList(game_settings, board, orientation, location, colour, parent, move_id);
                } catch (Illegal_Location e) {
                    // A parse failure falls through to the empty leaf state below, so every child,
                    // label and stone of this node is dropped.
                    e.printStackTrace();
                }
            }
        }
        // Reached for an empty list or a failed parse: the state has no children, so the line ends
        // here.
        return new Board_State_Joseki(game_settings, new ArrayList<>(), new ArrayList<>(), board, location, "", orientation, colour, parent, board_position.get_black_capture_count(), board_position.get_white_capture_count(), move_id);
    }

    /**
     * Children, figures, stones and the comment are each looked up by property name, so their
     * order in the text does not matter. The K property becomes the comment, with each "$" turned
     * into a line break. Capture counts are set to zero instead of being taken from the parent
     * position.
     */
    private Board_State convertPositionList(PlaySettings game_settings, byte[] boardState, byte orientation, short location, byte colour, Board_State parent, int move_id)
            throws Illegal_Location {
        Board_Orientation rotation = new Board_Orientation(game_settings.board_size, orientation);
        List<Board_State_Child_Joseki> childList = new ArrayList<>();
// Get children  
        String child = getProp(positionList, "X");
        if (!child.isEmpty()) {
            String[] children;
            if (child.contains(";")) {
                children = child.split(";");
            } else {
                children = new String[1];
                children[0] = child;
            }
            for (String aChild : children) {
                // Each entry has the form hexId:LLorient. For example, "1f:dc1" gives id 31,
                // location "dc" and extra orientation 1; an entry that ends right after the
                // location adds orientation 0.
                int colon_index = aChild.indexOf(":");
                String childLocation = aChild.substring(colon_index+1, colon_index + 3);
                String orientationString = aChild.substring(aChild.indexOf(":") + 3);
                // The child's orientation combines this node's orientation with the entry's own,
                // while its location is rotated with this node's orientation alone.
                Board_Orientation childBoardOrientation = new Board_Orientation(game_settings.board_size, orientation);
                childBoardOrientation.addOrientation(orientationString.isEmpty() ? 0 : Byte.parseByte(orientationString));
                // The empty positionList makes the child load its own record by id when it is
                // played.
                childList.add(new Board_State_Child_Joseki(childBoardOrientation.getOrientation(), rotation.rotateLocation(childLocation), colour, db, Integer.parseInt(aChild.substring(0, aChild.indexOf(":")), 16),""));
            }
        }
// Get Figures
        List<DrawObject> drawObjectList = new ArrayList<>();
        // Circles, crosses, squares and triangles come first, then text labels; each DrawObject
        // keeps its SGF property name as both name and figure.
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "CR"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "MA"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "SQ"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "TR"));
        drawObjectList.addAll(getLBDrawList(positionList, rotation, "LB"));
// Get board layout        
        byte[] boardWithStones = addLocations(boardState, getProp(positionList, "AW"), (byte) 2, rotation);
        boardWithStones = addLocations(boardWithStones, getProp(positionList, "AB"), (byte) 1, rotation);
        boardWithStones = addLocations(boardWithStones, getProp(positionList, "AE"), (byte) 0, rotation);
// Comment
        return new Board_State_Joseki(game_settings, childList, drawObjectList, boardWithStones, location,
                getProp(positionList, "K").replace("$", "\n"), orientation, colour, parent, (short) 0, (short) 0, move_id);
    }

    /**
     * Returns the text between the first "prop[" and the closing bracket of that group, joining
     * adjacent values. For "AB[aa][bb]K[x]" and prop "AB", end first lands on index 5; the next
     * character is "[", so end moves to 9 and the result is "aa][bb". A missing property gives an
     * empty string.
     */
    private String getProp(String line, String prop) {
        String key = prop + "[";
        int start = line.indexOf(key);
        int end;
        int maxEnd = line.length() - 1;
        String value;
        if (start != -1) {
            start += key.length();
            end = line.indexOf("]",start);
            // maxEnd keeps charAt inside the string when the bracket is the last character.
            while ((end < maxEnd) && (line.charAt(end + 1) == '[')) {
                end = line.indexOf("]",++end);
            }
            value = line.substring(start, end);
        } else {
            value = "";
        }
        return value;
    }

    /**
     * Splits a joined value such as "aa][bb" into "aa" and "bb"; a single value has no inner "]"
     * and is used whole. Entries containing ":" are skipped, so point ranges add no figure.
     */
    private List<DrawObject> getLabelDrawList(String data, Board_Orientation rotate, String name)
            throws Illegal_Location {
        List<DrawObject> ret = new ArrayList<>();
        String propValue = getProp(data, name);

        if (!propValue.isEmpty()) {
            String[] values;
            if (propValue.contains("]")) {
                values = propValue.replace("]", "").split("\\[");
            } else {
                values = new String[1];
                values[0] = propValue.replace("[", "");
            }
            for (String value : values) {
                if (!value.contains(":")) {
                    ret.add(new DrawObject(name, rotate.rotateLocation(value), Board_Figure.init(name), ""));
                }
            }
        }
        return ret;
    }

    /**
     * Each LB entry has the form location:text, so "cc:A" places the text "A" at the rotated point
     * cc. Unlike the point lists, every entry here must contain a colon.
     */
    private List<DrawObject> getLBDrawList(String data, Board_Orientation rotate, String name)
            throws Illegal_Location {
        List<DrawObject> ret = new ArrayList<>();
        String labelValue = getProp(data, name);
        if (!labelValue.isEmpty()) {
            String[] labels = labelValue.replace("]", "").split("\\[");
            short loc;
            for (String aLabel : labels) {
                int colon_index = aLabel.indexOf(":");
                loc = rotate.rotateLocation(aLabel.substring(0, colon_index));
                ret.add(new DrawObject(name, loc, Board_Figure.init(name), aLabel.substring(colon_index + 1)));
            }
        }
        return ret;
    }

    /**
     * Sets each listed point to color in the given array and returns that same array. Values
     * containing ":" are skipped, and an empty list leaves the board untouched.
     */
    private byte[] addLocations(byte[] boardState, String data, byte color, Board_Orientation rotate)
            throws Illegal_Location {
        if (!data.isEmpty()) {
            String[] values = data.replace("]", "").split("\\[");
            for (String value : values) {
                if (!value.contains(":")) {
                    boardState[rotate.rotateLocation(value)] = color;
                }
            }
        }
        return boardState;
    }
    
    /**
     * Used by Board_State_Joseki.getWithRotation. The copy takes the new orientation as a whole,
     * plus the location rotated by it, and keeps id and positionList so it expands the same
     * record.
     */
    public Board_State_Child_Joseki getWithOrientation(Board_Orientation boardOrientation) {
        return new Board_State_Child_Joseki(boardOrientation.getOrientation(), boardOrientation.rotateLocation(getLocation()), getColour(), db, id, positionList);
    }
}
