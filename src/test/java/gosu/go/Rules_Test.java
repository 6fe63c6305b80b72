package gosu.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gosu.ai.AI_None;
import gosu.boardstate.Board_State;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.play.Board_State_Play;
import gosu.go.errors.IllegalPlay;
import gosu.go.score.Scoring_Type;
import nl.solrotec.gosu.R;

/**
 * The Go rules as the Play job meets them, in a 9x9 game played from state to state the way
 * Fragment_Board builds it, and the input planes the Hint job feeds the policy network.
 */
@RunWith(RobolectricTestRunner.class)
public class Rules_Test {
    private static final Board_Size SIZE = Board_Size.SIZE_9_9;
    private final Context context = RuntimeEnvironment.getApplication();

    private Board_State new_game() {
        PlaySettings play_settings = new PlaySettings(true, true, SIZE, SIZE.get_default_komi(), Scoring_Type.Area, new AI_None(SIZE));
        return new Board_State_Play(play_settings, 0, context);
    }

    /**
     * Plays the moves in turn, each as {x, y}; a pass is {400}.
     */
    private static Board_State play(Board_State state, int[]... moves) throws Exception {
        for (int[] move : moves) {
            state = state.getChildAt(move.length == 1 ? (short) move[0] : (short) (move[0] + SIZE.get_board_size() * move[1]));
        }
        return state;
    }

    private static void assert_refused(Board_State state, int x, int y) throws Exception {
        try {
            play(state, new int[]{x, y});
            fail("move at " + x + "," + y + " was accepted");
        } catch (IllegalPlay expected) {
        }
    }

    private byte at(Board_State state, int x, int y) {
        return state.get_board_state()[x + SIZE.get_board_size() * y];
    }

    private String black_captures(Board_State state) {
        View comment = state.set_comment_view(context, null);
        return ((TextView) comment.findViewById(R.id.black_captures)).getText().toString();
    }

    @Test
    public void a_group_is_taken_whole_and_suicide_refused() throws Exception {
        // The last black stone at (5,1) touches the white group twice, at (5,0) and (4,1)
        Board_State state = play(new_game(), new int[]{3, 0}, new int[]{4, 0}, new int[]{6, 0}, new int[]{5, 0},
                new int[]{3, 1}, new int[]{4, 1}, new int[]{4, 2}, new int[]{8, 8}, new int[]{1, 0},
                new int[]{8, 7}, new int[]{0, 1}, new int[]{8, 6}, new int[]{5, 1});
        assertEquals(MoveCheck.EMPTY, at(state, 4, 0));
        assertEquals(MoveCheck.EMPTY, at(state, 5, 0));
        assertEquals(MoveCheck.EMPTY, at(state, 4, 1));
        assertEquals("3", black_captures(state));

        // White at the corner point has no liberty and takes nothing
        assert_refused(state, 0, 0);
        // A taken point is refused too
        assert_refused(state, 5, 1);
    }

    @Test
    public void ko_refused_until_a_move_elsewhere() throws Exception {
        // Black takes the white stone at (3,3) from (4,3), which White could take back at once
        Board_State state = play(new_game(), new int[]{3, 2}, new int[]{4, 2}, new int[]{2, 3}, new int[]{3, 3},
                new int[]{3, 4}, new int[]{5, 3}, new int[]{8, 8}, new int[]{4, 4}, new int[]{4, 3});
        assertEquals(MoveCheck.EMPTY, at(state, 3, 3));
        assert_refused(state, 3, 3);

        state = play(state, new int[]{0, 8}, new int[]{8, 0}, new int[]{3, 3});
        assertEquals(MoveCheck.WHITE, at(state, 3, 3));
        assertEquals(MoveCheck.EMPTY, at(state, 4, 3));
    }

    @Test
    public void a_pass_changes_no_stone_and_hands_the_move_over() throws Exception {
        Board_State state = play(new_game(), new int[]{4, 4}, new int[]{400});
        assertTrue(Arrays.equals(play(new_game(), new int[]{4, 4}).get_board_state(), state.get_board_state()));

        state = play(state, new int[]{2, 2});
        assertEquals(MoveCheck.BLACK, at(state, 2, 2));
    }

    @Test
    public void ai_features_from_the_side_to_move() {
        // White's (3,3) has just taken a black stone at (4,3) in a ko; Black is to move. Near the
        // other corner a white stone at (15,15) can be laddered from (15,16) but not from (16,15).
        Board_Size size = Board_Size.SIZE_19_19;
        byte[] board = size.get_empty_board();
        for (int point : new int[]{3 + 19 * 2, 2 + 19 * 3, 3 + 19 * 4, 14 + 19 * 15, 15 + 19 * 14, 16 + 19 * 14}) {
            board[point] = MoveCheck.BLACK;
        }
        for (int point : new int[]{4 + 19 * 2, 5 + 19 * 3, 4 + 19 * 4, 3 + 19 * 3, 15 + 19 * 15}) {
            board[point] = MoveCheck.WHITE;
        }
        short ko = 4 + 19 * 3;
        List<Short> history = Collections.singletonList((short) (3 + 19 * 3));
        byte[][] features = new MoveCheck(board, MoveCheck.WHITE, size, (short) 0, (short) 0)
                .getAiFeatures48(history, Collections.singletonList(ko));

        assertEquals(1, features[3 + 19 * 2][0]);
        assertEquals(1, features[3 + 19 * 3][1]);
        // Played one turn ago, and a stone not in the history counts as 8 or more
        assertEquals(1, features[3 + 19 * 3][4]);
        assertEquals(1, features[3 + 19 * 2][11]);
        // The ko point would take a stone, but it is not legal
        assertEquals(1, features[ko][2]);
        assertEquals(0, features[ko][20]);
        assertEquals(0, features[ko][46]);
        assertEquals(1, features[0][46]);
        assertEquals(1, features[15 + 19 * 16][44]);
        assertEquals(0, features[16 + 19 * 15][44]);
    }

    @Test
    public void an_orientation_with_a_forced_colour_turns_the_board_as_one_without() {
        // A joseki line's extra turn that forces White and mirrors x, handed on to its child
        Board_Orientation turned = new Board_Orientation(Board_Size.SIZE_19_19, (byte) 0);
        turned.addOrientation((byte) 17);
        Board_Orientation child = new Board_Orientation(Board_Size.SIZE_19_19, turned.getOrientation());
        assertEquals(18, child.rotateLocation((short) 0));
    }
}
