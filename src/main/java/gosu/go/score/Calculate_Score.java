/*
 * Scores a position by finding the owner of each empty region, with user-driven removal or
 * restoring of stone groups, and counts by area or territory rules. The constructor keeps the
 * given board as the original, makes an edited copy, and builds a MoveCheck on a further copy.
 * determine_board_owner fills owner from the edited board. change_location flips a group on the
 * edited board and then rebuilds owner, so get_score and get_score_draw_list always see the latest
 * changes.
 */
package gosu.go.score;

import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.go.Player_Colour;
import gosu.image.Board_Figure;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class Calculate_Score {
    private final MoveCheck go;
    /**
     * The board as passed in, kept by reference and never written here; change_location reads
     * groups from it and territory scoring counts removed stones from it.
     */
    private final byte[] board_original;
    /**
     * Working copy on which removed groups are set to EMPTY.
     */
    private final byte[] board_edited;
    private final short black_captures;
    private final short white_captures;
    /**
     * Owning colour for each empty point, rebuilt from scratch by determine_board_owner.
     */
    private byte[] owner;


    /**
     * Holds one result; is_black_winner uses a strict comparison, so a tie reports black as not
     * winning.
     */
    public class Score {
        public final float komi;
        public final float black_score;
        public final float white_score;

        public Score(float black_score, float white_score, float komi){
            this.komi = komi;
            this.black_score = black_score;
            this.white_score = white_score;
        }
        public boolean is_black_winner(){
            return (this.black_score > this.white_score);
        }
    }

    /**
     * MoveCheck gets its own clone of the board together with the WHITE value, and owner is filled
     * before the constructor returns, so get_score can be called at once.
     */
    public Calculate_Score(final Board_Size board_size, final byte[] board_position, final short black_captures, final short white_captures){
        this.go = new MoveCheck(board_position.clone(), Player_Colour.WHITE.get_value(), board_size, black_captures, white_captures);
        this.board_original = board_position;
        this.board_edited = board_position.clone();
        this.black_captures = black_captures;
        this.white_captures = white_captures;
        determine_board_owner();
    }

    /**
     * Territory selects the japanese count; Area and any other value fall through to the chinese
     * count.
     */
    public Score get_score(final Scoring_Type scoring, final float komi){
        switch(scoring){
            case Territory: return get_japanese_score(komi);
            case Area:
            default: return get_chinese_score(komi);
        }
    }

    /**
     * Totals start from the captures passed in, and white also gets komi. Each owned point adds 1.
     * If the original board held an opposing stone there, which means a group was removed, it adds
     * 1 more, so a black-owned point with a removed white stone counts 2.
     */
    private Score get_japanese_score(final float komi){
        float black = this.black_captures;
        float white = this.white_captures + komi;

        for(short x=0; x<this.owner.length; ++x){
            switch(this.owner[x]){
                case MoveCheck.BLACK: //black owned
                    ++black;
                    if(this.board_original[x] == Player_Colour.WHITE.get_value()) ++black;
                    continue;

                case MoveCheck.WHITE: //white owned
                    ++white;
                    if(this.board_original[x] == Player_Colour.BLACK.get_value()) ++white;
                    continue;

                case MoveCheck.EMPTY: //shared owned(unowned)
                default: continue;
            }
        }

        return new Score(black, white, komi);
    }
    /**
     * Each owned point counts once. For an unowned point, the stone on the edited board counts for
     * its colour. Removed stones are EMPTY on the edited board, so they count only through
     * ownership. Komi starts white's total.
     */
    private Score get_chinese_score(final float komi){
        float black = 0f;
        float white = komi;
        for(short x=0; x<this.owner.length; ++x){
            switch(this.owner[x]){
                case MoveCheck.BLACK: //black
                    ++black;
                    continue;

                case MoveCheck.WHITE: //white
                    ++white;
                    continue;

                case MoveCheck.EMPTY: //not owned; count the stone itself
                default:
                    if(this.board_edited[x] == Player_Colour.BLACK.get_value()) ++black;
                    else if(this.board_edited[x] == Player_Colour.WHITE.get_value()) ++white;
                    continue;
            }
        }

        return new Score(black, white, komi);
    }

    /**
     * Flips the group at location. If the edited board is empty there, the group gets back its
     * original colour; otherwise it is set to EMPTY. The group comes from board_original, so it
     * spans the stones that were connected originally. A point empty on both boards just gets
     * EMPTY written again.
     */
    public void change_location(final short location){
        byte colour = this.board_edited[location];

        if(colour == MoveCheck.EMPTY) colour = this.board_original[location];
        else colour = MoveCheck.EMPTY;//empty location

        final List<Short> area = go.get_group(this.board_original, location);
        for(short loc: area){
            this.board_edited[loc] = colour;
        }

        // Ownership depends on the edited stones, so it has to be rebuilt after every flip.
        determine_board_owner();
    }

    /**
     * Adds one DrawObject for each owned point, tagged "BO" or "WO"; unowned points add nothing.
     */
    public List<DrawObject> get_score_draw_list(){
        List<DrawObject> ret = new ArrayList<>();

        for(short x=0; x<this.owner.length; ++x){
            switch(this.owner[x]){
                case MoveCheck.BLACK: //black
                    ret.add(new DrawObject("BO", x, Board_Figure.OWNER_BLACK, ""));
                    break;

                case MoveCheck.WHITE: //white
                    ret.add(new DrawObject("WO", x, Board_Figure.OWNER_WHITE, ""));
                    break;

                case MoveCheck.EMPTY: //not owned
                default:
                    break;
            }
        }

        return ret;
    }



    private void determine_board_owner(){
        // A new zeroed array is made on each call.
        this.owner = new byte[this.board_original.length];

        //go through the board and determine the owner of each group, honouring previous results if possible
        for(short x=0; x<this.owner.length; ++x){
            if(this.board_edited[x] == MoveCheck.EMPTY) {
                // Points already given a non-EMPTY owner by an earlier region are skipped, while a
                // region judged EMPTY is looked up again from each of its points.
                if (this.owner[x] == MoveCheck.EMPTY) {
                    final List<Short> area = this.go.get_group(this.board_edited, x);
                    final byte owner_colour = this.go.get_area_owner(this.board_edited, area);

                    for (short location : area) {
                        this.owner[location] = owner_colour;
                    }
                }
            }
        }
    }
}
