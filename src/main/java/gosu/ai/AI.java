/*
 * Shared base for the move generators: it turns a position's move history into a network query
 * through Tensorflow_Interface and the output array into location/probability tuples.
 * generate_hint runs that query on a new thread, reshapes the result with apply_temperature, and
 * sends percentage labels back through the board's Game_Play_Listener. Subclasses implement
 * generate_move and can use select_random_move to sample from the tuples. The constructor without
 * tf leaves tf and ai_model null, so the prediction methods need the other constructor.
 */
package gosu.ai;

import android.widget.TextView;

import gosu.Board;
import gosu.ai.helper.MCTS_Node;
import gosu.ai.helper.NN_Prediction;
import gosu.ai.helper.Probability_Tuple;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.image.Board_Figure;
import gosu.image.Text_Progress;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public abstract class AI {
    /**
     * Hint labels below 1 percent are not shown.
     */
    private static final byte THRESHOLD = 1;
    protected final Board_Size board_size;
    final Tensorflow_Interface tf;
    final NN_Model ai_model;
    Text_Progress progress;
    TextView ai_win_percentage;

    public AI(Tensorflow_Interface tf, Board_Size board_size){
        this.tf = tf;
        this.board_size = board_size;
        ai_model = tf.ai_model;
    }

    public AI(Board_Size board_size){
        this.board_size = board_size;
        this.tf = null;
        this.ai_model = null;
    }

    public abstract void generate_move(Board_State current_position, Board.Game_Play_Listener game_play_listener);

    public void generate_hint(final Board_State last_position, final Board.Game_Play_Listener game_play_listener) {
        final Thread thread = new Thread(){
            public void run() {
                final List<Probability_Tuple> predictions = get_prediction(last_position);
                // Temperature 1 gives beta 1, which leaves the kept values rescaled so they sum to
                // 1.
                apply_temperature(predictions, 1);
                final List<DrawObject> draw_list = new ArrayList<>();
                for(Probability_Tuple move : predictions)
                    if( (move.percentage * 100) >= THRESHOLD) {
                        // Example: a percentage of 0.237 is labelled "23", since the int cast
                        // truncates.
                        DrawObject draw_object = new DrawObject("LB", move.location, Board_Figure.LABEL, "" + (int)(move.percentage * 100));
                        draw_object.setSelected(true);
                        draw_list.add(draw_object);
                    }
                game_play_listener.show_ai_move_probabilities(draw_list, last_position);
            }
        };
        thread.start();
    }

    /*************************
    Neural Network prediction
    *************************/
    public List<Probability_Tuple> get_prediction(Board_State current_position){
        return get_prediction(current_position, .001f);
    }

    public List<Probability_Tuple> get_prediction(Board_State current_position, float minimum_percentage){
        MoveCheck playCheck = new MoveCheck(current_position.get_board_state(), current_position.getColour(), board_size, (short) 0, (short) 0);
        List<Short> game_history = new ArrayList<>();
        Board_State tempPosition = current_position;
        // The history runs from the current move back toward the first, newest first, leaving out
        // the root's -100.
        while(tempPosition != null) {
            // -100 marks the root position
            if(tempPosition.getLocation() != -100)
                game_history.add(tempPosition.getLocation());
            tempPosition = tempPosition.getParent();
        }

        NN_Prediction neural_network_result = tf.run_prediction(playCheck, game_history, current_position.getIllegal());
        // Entry 0 of the network output is the move distribution.
        float[] predictions = neural_network_result.predictions.get(0);
        return generate_probability_list(predictions, false, minimum_percentage);
    }

    /**
     * Same query as get_prediction, but taken from an MCTS node's board, colour and parent chain,
     * returning the raw network result.
     */
    NN_Prediction get_prediction_output(MCTS_Node node) {
        MoveCheck playCheck = new MoveCheck(node.board, node.colour, board_size, (short) 0, (short) 0);
        List<Short> game_history = new ArrayList<>();
        MCTS_Node temp_node = node;
        while(temp_node != null) {
            if(temp_node.location != -100)
                game_history.add(temp_node.location);
            temp_node = temp_node.parent;
        }

        return tf.run_prediction(playCheck, game_history, node.illegal);
    }

    /**
     * Each board point with a value above minimum_percentage becomes a tuple; the entry after the
     * last point is the pass value, added as location 400 only when has_tenuki, so the array must
     * then hold total_board_size + 1 values.
     */
    List<Probability_Tuple> generate_probability_list(float[] predictions, boolean has_tenuki, float minimum_percentage){
        // Keep moves above the minimum percentage
        List<Probability_Tuple> move_predictions = new ArrayList<>();
        for(short x = 0; x < board_size.get_total_board_size(); x++) {
            if (predictions[x] > minimum_percentage)
                move_predictions.add(new Probability_Tuple(x, predictions[x]));
            if(predictions[x] < 0)
                System.out.println(x + " " + predictions[x]);
        }

        // Tenuki move: Passing
        if(has_tenuki)
            move_predictions.add(new Probability_Tuple((short) 400, predictions[board_size.get_total_board_size()]));

        return move_predictions;
    }

    public void set_progress_indicator(Text_Progress progress) {
        // The win percentage view is looked up inside the progress view, black_win first and then
        // white_win; it can still end up null.
        this.progress = progress;
        ai_win_percentage = progress.findViewById(R.id.black_win);
        if(ai_win_percentage == null)
            ai_win_percentage = progress.findViewById(R.id.white_win);
    }

    void apply_temperature(List<Probability_Tuple> predictions, double temperature) {
        // A temperature below 1 gives beta above 1 and sharpens the distribution, e.g. 0.5 squares
        // each probability before the final division by their sum.
        final double beta = 1/temperature;

        // Z values
        for(Probability_Tuple sub_node : predictions)
            sub_node.percentage = Math.log(sub_node.percentage);
        for(Probability_Tuple sub_node : predictions)
            sub_node.percentage *= beta;
        double z_max = 0;
        for(Probability_Tuple sub_node : predictions)
            z_max += Math.max(z_max, sub_node.percentage);

        // Normalization
        for(Probability_Tuple sub_node : predictions)
            sub_node.percentage -= z_max;
        for(Probability_Tuple sub_node : predictions)
            sub_node.percentage = Math.exp(sub_node.percentage);
        double z_sum = 0;
        for(Probability_Tuple sub_node : predictions)
            z_sum += sub_node.percentage;

        for(Probability_Tuple sub_node : predictions)
            sub_node.percentage /= z_sum;
    }

    /********************
    Utility AI functions
    ********************/
    Probability_Tuple select_random_move(List<Probability_Tuple> moves){
        // Roulette sampling: a draw in [0, weight_sum) has each weight subtracted in turn until it
        // reaches zero or below; e.g. weights 0.2, 0.5, 0.3 with a draw of 0.6 pick index 1.
        double weight_sum = 0;
        for(Probability_Tuple tuple : moves)
            weight_sum += tuple.percentage;

        int random_tuple_index = -1;
        double rand_choice = Math.random() * weight_sum;
        for(int x = 0; x < moves.size(); x++) {
            rand_choice -= moves.get(x).percentage;
            if (rand_choice <= 0) {
                random_tuple_index = x;
                break;
            }
        }

        return moves.get(random_tuple_index);
    }
}
