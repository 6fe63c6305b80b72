/*
 * Forms a Monte Carlo search tree where each node holds a position, the side to move, and visit
 * and value totals. select_expand_move walks from the root by urgency to an unvisited child. That
 * child's expand then takes move priors and a value, adds legal children and backs the value up
 * through update. Values flip at each level, so both players' views share one tree.
 */
package gosu.ai.helper;

import gosu.go.Board_Size;
import gosu.go.MoveCheck;

import java.util.ArrayList;
import java.util.List;

public class MCTS_Node {

    private final float prior;
    public final byte[] board;
    public final byte colour;

    private float value;

    public final short location;
    public final MCTS_Node parent;
    public final List<MCTS_Node> children;
    public final List<Short> illegal;
    private float value_prediction;
    public int visits;

    public MCTS_Node(MCTS_Node parent, short location, byte colour, byte[] board, List<Short> illegal, float prior) {
        this.board = board;
        this.prior = prior;
        this.colour = colour;

        this.value = 0;
        this.visits = 0;

        this.parent = parent;
        this.illegal = illegal;
        this.location = location;
        this.children = new ArrayList<>();
    }

    public MCTS_Node select_expand_move(float PUCT) {
        MCTS_Node next = null;
        // When this node and its parent both sit at location 400, no child is chosen: the stored
        // value is backed up again and null is returned.
        if (is_terminal_node()) {
            update(value_prediction);
        } else {
            float max_urgency = -1000;

            for (MCTS_Node child : children) {
                float urgency = calculate_urgency(child, PUCT);
                if (urgency > max_urgency) {
                    next = child;
                    max_urgency = urgency;
                }
            }
            // An unvisited child is returned for expansion; a visited one is searched deeper
            // recursively.
            if (next.visits != 0) {
                next = next.select_expand_move(PUCT);
            }
        }
        return next;
    }

    public void expand(List<Probability_Tuple> predictions, Board_Size board_size, float value) {
        // Stored flipped so the node's total is kept from the other side's view; get_win_chance
        // flips it back.
        value_prediction = 1 - value;
        MoveCheck move_check = new MoveCheck(this.board,colour, board_size, (short) 0, (short) 0);
        for (Probability_Tuple aChild : predictions) {
            if (!this.illegal.contains(aChild.location) && !move_check.playMove(aChild.location)) {
                children.add(new MCTS_Node(this, aChild.location, move_check.getNextActivePlayer(),
                        move_check.getNewBoardLayout(), move_check.getIllegalMoves(), (float) aChild.percentage));
            }
        }
        update(value_prediction);
    }

    public void update(float value) {
        visits += 1;
        this.value += value;

        if (parent != null) {
            parent.update(1 - value);
        }
    }

    private float calculate_urgency(MCTS_Node child, float PUCT) {
        float value;
        int visits;
        if (child.visits == 0) {
            value = 0.5f;
            visits = 1;
        } else {
            value = child.value / child.visits;
            visits = child.visits + 1;
        }
        // Mean value plus a prior bonus scaled by sqrt(parent visits)/(child visits+1). For
        // example, with prior 0.3, PUCT 1, 16 parent visits and an unvisited child: 0.5 + 0.3*4/1
        // = 1.7.
        return (float) (value + child.prior * PUCT * (Math.sqrt(this.visits) / visits));
    }

    public MCTS_Node get_best_move(float temperature, boolean get_max) {
        MCTS_Node best = children.get(0);
        if (get_max) {
            for (MCTS_Node child : children) {
                if ( child.visits > best.visits) {
                    best = child;
                }
            }
        }
        return best;
    }

    public MCTS_Node get_child(short location) {
        for (MCTS_Node node : children) {
            if (node.location == location) {
                return node;
            }
        }
        return null;
    }

    public float get_win_chance() {
        // Divides by visits, so call only after at least one update.
        return 1.0f - value/visits;
    }

    public boolean need_expansion() {
        return visits == 0;
    }

    private boolean is_terminal_node() {
        return (this.location == 400 &&this.parent != null && this.parent.location == 400);
    }
}
