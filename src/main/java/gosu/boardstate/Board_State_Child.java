/*
 * Describes a branch from a Board_State: the move location, the colour, and an orientation that
 * may also carry a colour flag. A child builds the next state through getBoardState once its
 * parent has played the move. The packed constructor decodes locations rotated into the parent's
 * orientation.
 */
package gosu.boardstate;

import gosu.go.Board_Orientation;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.image.Board_Figure;
import gosu.image.drawobject.DrawObject;

public abstract class Board_State_Child {

    private short location;
    private final byte orientation;
    private final byte colour;

    public Board_State_Child(byte orientation, short location,byte colour) {
        this.location = location;
        // Orientation 32 and up forces colour 1, and 16 to 31 forces colour 2; the flag is then
        // stripped, so 35 gives colour 1 and orientation 3.
        if (orientation>=32){
            colour = 1;
            orientation -= 32;
        }else if (orientation>= 16){
            colour = 2;
            orientation -= 16;
        }
        this.orientation = orientation;
        this.colour = colour;
    }

    public Board_State_Child(Board_Size board_size, int orientationLocation,byte parentOrientation,byte colour) {
        // Packed as orientation*1000 + location: 35042 gives orientation 35, hence colour 1 and
        // orientation 3, and location 42 rotated by the parent's orientation.
        byte orientation = (byte)(orientationLocation/1000);
        if (orientation>=32){
            colour = 1;
            orientation -= 32;
        }else if (orientation>= 16){
            colour = 2;
            orientation -= 16;
        }
        this.colour = colour;
        Board_Orientation rotateThis = new Board_Orientation(board_size,parentOrientation);
        location = rotateThis.rotateLocation((short)(orientationLocation%1000));
        rotateThis.addOrientation(orientation);
        this.orientation = rotateThis.getOrientation();
    }

    public abstract Board_State getBoardState(PlaySettings game_settings,MoveCheck boardPosition, byte orientation, short location, Board_State parent,int move_id);

    public boolean isLocation(short location) {
        return this.location == location;
    }

    public short getLocation() {
        return location;
    }

    public byte getColour() {
        return colour;
    }

    public int getGameAmount() {return 1;}

    public DrawObject getDrawObject(int count) {return new DrawObject("LB",location,Board_Figure.LABEL,""+count);}

    public Board_State getBoardState(PlaySettings game_settings, MoveCheck board_position, short location, Board_State parent, int move_id) {
        // Overwrites the stored location with the one actually played before handing off.
        this.location = location;
        return getBoardState(game_settings,board_position,orientation,location,parent,move_id);
    }

}
