/*
 * Describes the three supported square boards. Each constant holds an id, a side length, a default
 * komi, lists of star point and handicap locations, and an NN_Model. A location is one short in
 * row-major order, location = side * y + x. The conversion methods map locations to and from
 * two-letter coordinates, where 'a' stands for 0. The static lookups turn a stored id or a side
 * length into a constant and fall back to SIZE_19_19 when nothing matches.
 */
package gosu.go;

import gosu.ai.NN_Model;
import gosu.go.errors.Illegal_Location;

public enum Board_Size {
    SIZE_9_9  (0, (byte)9,  5.5f, new short[]{24, 56, 60, 20, 40}, new short[]{24, 56, 60, 20, 40, 42, 38, 58, 22}, NN_Model.NN_19_5k),
    SIZE_13_13(1, (byte)13, 6.5f, new short[]{42, 48, 84, 120, 126}, new short[]{48, 120, 126, 42, 84, 87, 81, 123, 45}, NN_Model.NN_19_5k),
    SIZE_19_19(2, (byte)19, 6.5f, new short[]{60,  66, 72, 174, 180, 186, 288, 294, 300}, new short[]{72, 288, 300, 60, 180, 186, 174, 294, 66}, NN_Model.NN_19_5k);

    private final NN_Model ai;
    private final int id;
    private final float komi;
    private final byte board_side;
    private final short[] star_points;
    private final short[] handicap_stones;
    /**
     * Both arrays are returned as they are by the getters, so writing into one changes this
     * constant for every caller.
     */
    Board_Size(final int id, final byte board_side, final float komi, final short[] star_points, final short[] handicap_stones, NN_Model ai){
        this.ai = ai;
        this.id = id;
        this.komi = komi;
        this.board_side = board_side;
        this.star_points = star_points;
        this.handicap_stones = handicap_stones;
    }

    public int get_id(){
        return this.id;
    }

    public byte get_board_size(){
        return this.board_side;
    }
    /**
     * Number of points on the board, e.g. 19 * 19 = 361, which is also the length of the array
     * from get_empty_board.
     */
    public int get_total_board_size(){
        return (this.board_side * this.board_side);
    }

    public float get_default_komi(){
        return this.komi;
    }

    /**
     * Each call builds a new zeroed array of side * side bytes, so the caller owns it.
     */
    public byte[] get_empty_board(){
        return new byte[this.board_side * this.board_side];
    }

    public short[] get_star_point_locations(){
        return this.star_points;
    }

    public short[] get_handicap_locations(){
        return this.handicap_stones;
    }

    public NN_Model get_ai(){
        return this.ai;
    }

    /**
     * On 9x9, location 40 gives x = 40 % 9 = 4, and calculate_y_location gives y = 40 / 9 = 4.
     */
    public int calculate_x_location(final short location){
        return (location % this.board_side);
    }
    public int calculate_y_location(final short location){
        return (location / this.board_side);
    }

    /**
     * The sentinel 0x0190 becomes "tt" before any range check. A negative location gives a
     * negative x and throws, and a location at or past side * side gives y >= side and throws.
     * Example on 13x13: 30 gives x = 4 and y = 2, which becomes "ec".
     */
    public String location_to_string(final short location) throws Illegal_Location {
        if(location == 0x0190) return "tt";

        final char a  = 'a';

        int location_x = calculate_x_location(location);
        if(location_x < 0 || location_x >= this.board_side) throw new Illegal_Location("X coordinate outside board: x = " + location_x);
        location_x += a;

        int location_y = calculate_y_location(location);
        if(location_y < 0 || location_y >= this.board_side) throw new Illegal_Location("Y coordinate outside board: y = " + location_y);
        location_y += a;

        return ((char)location_x) + String.valueOf((char)location_y);
    }

    /**
     * Inverse of location_to_string: an empty string or "tt" both give 0x0190. Any other input
     * must be exactly two lowercase letters inside the board, e.g. "ec" on 13x13 gives 13 * 2 + 4
     * = 30. Uppercase letters fall below 'a', so they go out of range and throw.
     */
    public short string_to_location(final String location) throws Illegal_Location {
        if(location.isEmpty() || location.equals("tt")) return 0x0190;
        if(location.length() != 2) throw new Illegal_Location("Incorrect location: " + location);

        final int x = location.charAt(0) - 'a';
        final int y = location.charAt(1) - 'a';

        if(x < 0 || x >= this.board_side || y < 0 || y >= this.board_side) throw new Illegal_Location("Location outside board: x = " + x + ", y = " + y);

        return  (short)(this.board_side * y + x);
    }

    /**
     * Searches the constants one by one for the id; an unknown id such as 5 returns SIZE_19_19
     * instead of an error.
     */
    public static Board_Size init(final long id){
        for(final Board_Size type: Board_Size.values()){
            if(id == type.get_id()){
                return type;
            }
        }
        return Board_Size.SIZE_19_19;
    }

    /**
     * Uses the same fallback, so a side length of 7 also returns SIZE_19_19.
     */
    public static Board_Size init_side(final int side_length){
        for(final Board_Size type: Board_Size.values()){
            if(side_length == type.board_side){
                return type;
            }
        }
        return Board_Size.SIZE_19_19;
    }

}
