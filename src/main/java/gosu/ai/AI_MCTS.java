/*
 * Chooses moves by Monte Carlo tree search guided by the network, where each expanded node gets
 * move priors and a value from one prediction. A tree rooted at the empty board persists across
 * calls. generate_move finds the shown position in it, runs a fixed number of select/expand rounds
 * on a new thread, plays the best child and keeps that child as root_node. Hints use the visit
 * counts of a position already searched and otherwise fall back to the plain network hint.
 */
package gosu.ai;

import android.os.Handler;
import android.os.Looper;

import gosu.Board;
import gosu.ai.helper.MCTS_Node;
import gosu.ai.helper.NN_Prediction;
import gosu.ai.helper.Probability_Tuple;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.image.Board_Figure;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class AI_MCTS extends AI {
    private static final float PUCT = 4.0f;
    private static final float RESIGN_THRESHOLD = 0.10f;
    private final int simulations;
    private final float komi;
    private final int greedy_start;
    private final boolean allow_resign;

    private MCTS_Node root_node;
    private MCTS_Node empty_board;

    public AI_MCTS(final Tensorflow_Interface tf, final Board_Size board_size, int simulations){
        super(tf, board_size);
        this.simulations = simulations;
        komi = 5.5f;
        greedy_start = 1;
        allow_resign = true;
        // The empty board node has location -100, matching the root marker skipped elsewhere, and
        // is expanded at once so the first search starts with priors.
        empty_board = new MCTS_Node(null, (short) -100, MoveCheck.WHITE, board_size.get_empty_board(), new ArrayList<>(), 0.0f);
        root_node = empty_board;
        expand_node(root_node);
    }

    @Override
    public void generate_move(final Board_State last_position, final Board.Game_Play_Listener game_play_listener) {
        final Thread thread = new Thread(){
            public void run() {
                // get relative root
                MCTS_Node current_root = get_correct_root(root_node, last_position);

                for(int x = 0; x < simulations; x++) {
                    // select/expand move
                    MCTS_Node new_node = current_root.select_expand_move(PUCT);

                    expand_node(new_node);

                    if(progress != null) {
                        // Example: with 200 simulations, round 50 reports 0.25.
                        float done = x+1;
                        progress.set_progress(done / simulations);
                        if(ai_win_percentage != null)
                            new Handler(Looper.getMainLooper()).post(() -> ai_win_percentage.setText(String.valueOf((int) (current_root.get_win_chance() * 100.0f))));
                    }
                }

                MCTS_Node best_move = current_root.get_best_move(1, true);

                // root_node is replaced from this worker thread; when a later position ends on a
                // different location, get_correct_root walks down from empty_board instead.
                root_node = best_move;
                // The starting position is passed so the board can drop the move if the user has
                // moved on.
                game_play_listener.play_ai_move(best_move.location, last_position);
            }
        };
        thread.start();
    }

    @Override
    public void generate_hint(final Board_State last_position, final Board.Game_Play_Listener game_play_listener) {
            MCTS_Node current_root = get_correct_root_or_null(root_node, last_position);
            // Only a node with more than one visit gets visit shares; otherwise the network-only
            // hint from AI is shown.
            if(current_root != null && current_root.visits > 1) {
                final Thread thread = new Thread() {
                    public void run() {
                        List<DrawObject> draw_list = new ArrayList<>();
                        for(MCTS_Node child : current_root.children)
                            if(child.visits > 0) {
                                // Example: 30 of 120 parent visits gives 25.
                                int percentage = (int) ((float)child.visits / current_root.visits * 100);
                                // A pass (400) is labelled at location -1.
                                short location = child.location == 400 ? -1 : child.location;
                                DrawObject draw_object = new DrawObject("LB", location, Board_Figure.LABEL, "" + percentage);
                                draw_object.setSelected(true);
                                draw_list.add(draw_object);
                            }
                        game_play_listener.show_ai_move_probabilities(draw_list, last_position);
                    }
                };
                thread.start();
            }else
                super.generate_hint(last_position, game_play_listener);
    }

    /**
     * Only the last location is compared; when it differs, the path is replayed from empty_board
     * oldest move first, expanding each node that still needs it.
     */
    private MCTS_Node get_correct_root(MCTS_Node current_root, Board_State last_position){
        // Root may need adjustment
        if(current_root.location != last_position.getLocation()) {
            // Store game_history
            List<Short> game_history = new ArrayList<>();
            Board_State tempPosition = last_position;
            // Stops before the root state, so its location is not recorded; the newest-first list
            // is replayed in reverse below.
            while(tempPosition.getParent() != null) {
                game_history.add(tempPosition.getLocation());
                tempPosition = tempPosition.getParent();
            }

            // Set new root with above game_history
            MCTS_Node tempNode = empty_board;
            for(int i = game_history.size() - 1; i >= 0; i--) {
                tempNode = tempNode.get_child(game_history.get(i));
                if (tempNode.need_expansion())
                    expand_node(tempNode);
            }
            current_root = tempNode;
        }
        return current_root;
    }

    /**
     * Same walk as get_correct_root without expanding: it returns null at the first node on the
     * path that needs expansion, so a hint never starts network work here.
     */
    private MCTS_Node get_correct_root_or_null(MCTS_Node current_root, Board_State last_position){
        // Root may need adjustment
        if(current_root.location != last_position.getLocation()) {
            // Store game_history
            List<Short> game_history = new ArrayList<>();
            Board_State tempPosition = last_position;
            while(tempPosition.getParent() != null) {
                game_history.add(tempPosition.getLocation());
                tempPosition = tempPosition.getParent();
            }

            // Set new root with above game_history
            MCTS_Node tempNode = empty_board;
            for(int i = game_history.size() - 1; i >= 0; i--) {
                tempNode = tempNode.get_child(game_history.get(i));
                if (tempNode.need_expansion())
                    return null;
            }
            current_root = tempNode;
        }
        return current_root;
    }

    private void expand_node(MCTS_Node node) {
        if(node != null) {
            NN_Prediction prediction = get_prediction_output(node);
            List<Probability_Tuple> move_predictions = generate_probability_list(prediction.predictions.get(0), ai_model.has_tenuki(), 0.0f);
            // The value output in [-1, 1] is mapped to [0, 1]; e.g. 0.4 becomes 0.7.
            float score = (prediction.predictions.get(1)[0] + 1)/ 2;
            node.expand(move_predictions, board_size, score);
        }
    }
}
