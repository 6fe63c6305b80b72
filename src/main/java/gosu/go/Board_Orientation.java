/*
 * Keeps a board transform as flags: mirror x, mirror y, swap x and y, and swap colours, plus a
 * force-colour value. These pack into one byte as bits 1, 2, 4 and 8, with 16 or 32 for the force
 * colour. rotateLocation maps a point index through the transform, and changeText rewrites
 * direction and colour words so they match. addOrientation composes a further transform onto the
 * current one, and getOrientation packs the state back into the byte form.
 */
package gosu.go;

import gosu.go.errors.Illegal_Location;

public class Board_Orientation {
    private boolean xSwitch = false;
    private boolean ySwitch = false;
    private boolean xySwitch = false;
    private boolean colorSwitch = false;
    /**
     * Holds 0, 16 or 32 and is added as-is by getOrientation; only addOrientation sets it.
     */
    private byte forceColour = 0;

    private final Board_Size board_size;
    private static final String IGNORE_CASE = "(?i)";
    private static final String PLACEHOLDER = "Q45A";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";
    private static final String WHITE = "white";
    private static final String BLACK = "black";

    public Board_Orientation (Board_Size board_size, byte orientation) {
        this.board_size = board_size;

        setOrientation(orientation);
    }

    public byte getOrientation(){
        int orientation = 0;

        // For example, an x mirror plus an x/y swap plus a colour swap packs to 1 + 4 + 8 = 13.
        orientation += (xSwitch ? 1 : 0);
        orientation += (ySwitch ? 2 : 0);
        orientation += (xySwitch ? 4 : 0);
        orientation += (colorSwitch? 8 : 0);
        orientation += forceColour;

        return (byte) orientation;
    }

    public String changeText(String input) {
        if (colorSwitch) {
            // PLACEHOLDER holds the first word temporarily so the swap does not turn both words into
            // one. Matching is case-insensitive, but replacements are lowercase. Input that
            // already contains "Q45A" is also rewritten.
            input = input.replaceAll(IGNORE_CASE +WHITE,PLACEHOLDER).replaceAll(IGNORE_CASE+BLACK, WHITE).replace(PLACEHOLDER, BLACK);
        }
        // The swap is applied before the mirrors, the same order rotateLocation uses; it maps top
        // to left and bottom to right, and the reverse.
        if (xySwitch) {
            input = input.replaceAll(IGNORE_CASE +TOP,PLACEHOLDER).replaceAll(IGNORE_CASE+LEFT, TOP).replace(PLACEHOLDER, LEFT).
                    replaceAll(IGNORE_CASE +BOTTOM,PLACEHOLDER).replaceAll(IGNORE_CASE+RIGHT, BOTTOM).replace(PLACEHOLDER, RIGHT);
        }
        if (xSwitch) {
            input = input.replaceAll(IGNORE_CASE +LEFT,PLACEHOLDER).replaceAll(IGNORE_CASE+RIGHT, LEFT).replace(PLACEHOLDER, RIGHT);
        }
        if (ySwitch) {
            input = input.replaceAll(IGNORE_CASE +TOP,PLACEHOLDER).replaceAll(IGNORE_CASE+BOTTOM, TOP).replace(PLACEHOLDER, BOTTOM);
        }
        return input;
    }

    public void addOrientation(byte orientation) {

        // Only one force bit is kept, and 32 takes precedence over 16.
        if (orientation >= 0b100000) {
            forceColour = ((byte) 0b100000);
            orientation -= 0b100000;
        } else if (orientation >= 0b10000) {
            forceColour = ((byte) 0b10000);
            orientation -= 0b10000;
        }

        // The colour swap toggles rather than sets, so adding it twice cancels.
        if (orientation >= 0b1000) {
            colorSwitch = !colorSwitch;
            orientation -= 0b1000;
        }

        // The low three bits decode as 1 x mirror, 2 y mirror and 4 x/y swap; for example, 0b110
        // means a y mirror and a swap.
        boolean nxSwitch = (orientation == 0b1 || orientation == 0b11 || orientation ==  0b101 || orientation == 0b111);
        boolean nySwitch = (orientation == 0b10 || orientation == 0b11 || orientation >= 0b110) ;
        boolean nxySwitch = (orientation >= 0b100);

        // When the current transform already swaps axes, an incoming x mirror acts on the stored y
        // axis, so adding 1 to a swapped state toggles ySwitch.
        if (xySwitch) {
            boolean temp = nxSwitch;
            nxSwitch = nySwitch;
            nySwitch = temp;
        }

        if (nxySwitch){
            xySwitch = !xySwitch;
        }
        if (nxSwitch){
            xSwitch = !xSwitch;
        }
        if (nySwitch){
            ySwitch = !ySwitch;
        }
    }

    public short rotateLocation(String location) throws Illegal_Location {
        return rotateLocation(board_size.string_to_location(location));
    }


    /**
     * Indexes are y * size + x. On 19x19, point 3 is (3,0); with a swap and an x mirror it becomes
     * (0,3), then (18,3), giving 75.
     */
    public short rotateLocation(short orig_target_location) {
        // 400 marks a pass, which is not rotated
        if (orig_target_location != 400) {
            int x = board_size.calculate_x_location(orig_target_location);
            int y = board_size.calculate_y_location(orig_target_location);
            int last = board_size.get_board_size() - 1;

            if (xySwitch) {
                int helper = x;
                x = y;
                y = helper;
            }

            if (xSwitch) {
                x = last - x;
            }
            if (ySwitch) {
                y = last - y;
            }

            return ((short) (y * board_size.get_board_size() + x));
        } else {
            return  orig_target_location;
        }
    }

    /**
     * Reads only bits 1 to 8: the force-colour bits 16 and 32 are ignored, and forceColour is never
     * set.
     */
    private void setOrientation(byte orientation) {
        // Keeps only the low four bits before decoding.
        orientation &= 0b1111;
        if (orientation >= 0b1000) {
            colorSwitch = true;
            orientation -= 0b1000;
        } else {
            colorSwitch = false;
        }

        xSwitch = (orientation == 0b1 || orientation == 0b11 || orientation ==  0b101 || orientation == 0b111);
        ySwitch = (orientation == 0b10 || orientation == 0b11 || orientation >= 0b110) ;
        xySwitch = (orientation >= 0b100);
    }
}
