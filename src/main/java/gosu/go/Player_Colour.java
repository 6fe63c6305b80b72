/*
 * Stone colours stored as byte codes, black 1 and white 2; get_opponent_colour checks the code and
 * returns the other colour.
 */
package gosu.go;

public enum Player_Colour {
    BLACK((byte) 0x01),
    WHITE((byte) 0x02);

    private final byte colour;
    Player_Colour(final byte colour){
        this.colour = colour;
    }

    public byte get_value(){
        return this.colour;
    }

    public Player_Colour get_opponent_colour(){
        return (this.colour == 0x01)?WHITE:BLACK;
    }
}
