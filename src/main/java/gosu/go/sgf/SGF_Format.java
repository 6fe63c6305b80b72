package gosu.go.sgf;

import gosu.boardstate.Board_State;
import gosu.go.Board_Size;
import gosu.go.Player_Colour;
import gosu.go.errors.Illegal_Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SGF_Format {

    /*
        Returns a StringBuilder with an SGF formatted data based on the given
        List of Board_States.
     */
    public static StringBuilder create_sgf(final List<Board_State> game_positions, final boolean include_comment, final boolean include_labels, final boolean include_subtrees) throws Illegal_Location {
        final StringBuilder sgf = new StringBuilder();

        final Board_Size size = game_positions.get(0).board_size;
        //append the basic data of any GO sgf file
        sgf.append("(" + ";PC[GOSU]FF[4]GM[1]");
        // The byte is appended as a number, giving for example "SZ[19]".
        sgf.append("SZ[").append(size.get_board_size()).append("]");
        // The komi the game is played with.
        sgf.append("KM[").append(game_positions.get(0).get_komi()).append("]");
        //append the current date in DT[YYYY-MM-DD] format
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String date = sdf.format(new Date());
        sgf.append("DT[").append(date).append("]");

        Board_State state = game_positions.get(0);
        if(include_comment) {
            final String comment = state.get_sgf_comment();
            if (!comment.isEmpty()) sgf.append("C[").append(comment).append("]");
        }
        if(include_labels) sgf.append(state.get_sgf_labels());

        //loop through all data points in the games data and parse the data
        for(int x=1; x<game_positions.size(); ++x){
            state = game_positions.get(x);
            sgf.append(";");
            // Any colour other than BLACK is written as W.
            sgf.append((state.getColour() == Player_Colour.BLACK.get_value())?"B":"W");
            sgf.append("[");
            // This throws Illegal_Location for an off-board point, and 0x0190 becomes "tt".
            sgf.append(size.location_to_string(state.getLocation()));
            sgf.append("]");

            if(include_comment) {
                final String comment = state.get_sgf_comment();
                if (!comment.isEmpty()) sgf.append("C[").append(comment).append("]");
            }
            if(include_labels) sgf.append(state.get_sgf_labels());
        }

        sgf.append(")");

        //TODO: add subtrees for all game options

        return sgf;
    }

    public static Board_State read_sgf(final String data){
        //TODO: read the sgf data

        return null;
    }

}
