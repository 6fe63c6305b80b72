/*
 * Picks a move straight from the network's policy, without search, on a new thread. It samples
 * among moves above 1 percent after a temperature that is mild for the first greedy_start moves
 * and near-greedy afterwards. A tenuki is answered with a tenuki without querying the network.
 */
package gosu.ai;

import gosu.Board;
import gosu.ai.helper.NN_Prediction;
import gosu.ai.helper.Probability_Tuple;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;

import java.util.ArrayList;
import java.util.List;

public class AI_Policy extends AI {
    private final int greedy_start;

    public AI_Policy(Tensorflow_Interface tf, Board_Size board_size, int greedy_start) {
        super(tf, board_size);
        this.greedy_start = greedy_start;
    }

    @Override
    public void generate_move(final Board_State last_position, final Board.Game_Play_Listener game_play_listener) {
        // Answer a tenuki (400) with a tenuki
        if(last_position.getLocation() == 400)
            game_play_listener.play_ai_move((short) 400, last_position);
        else {
            final Thread thread = new Thread() {
                public void run() {
                    List<Short> game_history = new ArrayList<>();
                    Board_State tempPosition = last_position;
                    while (tempPosition != null) {
                        if (tempPosition.getLocation() != -100)
                            game_history.add(tempPosition.getLocation());
                        tempPosition = tempPosition.getParent();
                    }

                    MoveCheck playCheck = new MoveCheck(last_position.get_board_state(), last_position.getColour(), board_size, (short) 0, (short) 0);
                    NN_Prediction neural_network_result = tf.run_prediction(playCheck, game_history, last_position.getIllegal());
                    float[] predictions = neural_network_result.predictions.get(0);

                    // Keep moves above 1%
                    List<Probability_Tuple> move_predictions = new ArrayList<>();
                    // Unlike generate_probability_list, this loops over the whole output array.
                    for(short x = 0; x < predictions.length; x++)
                        if (predictions[x] > 0.010)
                            move_predictions.add(new Probability_Tuple(x, predictions[x]));

                    // Example: with greedy_start 10 and 4 moves played, 0.67 is used; from 10
                    // moves on, 0.01 makes the likeliest move nearly certain.
                    if(game_history.size() < greedy_start)
                        apply_temperature(move_predictions, .67);
                    else
                        apply_temperature(move_predictions, .01);

                    Probability_Tuple random_tuple;
                    // With nothing above 1 percent, the AI plays 400.
                    if(move_predictions.isEmpty())
                        game_play_listener.play_ai_move((short) 400, last_position);
                    else {
                        random_tuple = select_random_move(move_predictions);
                        // Each drawn move for which playCheck.playMove returns true is removed,
                        // and another one is drawn.
                        while (playCheck.playMove(random_tuple.location)) {
                            move_predictions.remove(random_tuple);
                            random_tuple = select_random_move(move_predictions);
                        }
                        game_play_listener.play_ai_move(random_tuple.location, last_position);
                    }
                }
            };
            thread.start();
        }
    }
}
