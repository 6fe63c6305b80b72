package gosu.boardstate.practice;

import gosu.ai.AI;
import gosu.ai.helper.Probability_Tuple;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.game.Board_State_Game;
import gosu.go.errors.IllegalPlay;
import gosu.go.errors.Illegal_Location;
import gosu.image.Board_Figure;
import gosu.image.drawobject.DrawObject;
import gosu.sql.sql_database.Sql_Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Puzzle generator creates the puzzle positions. before the puzzle postion can be found, a root position have to be located
 */
class Puzzle_Generator {
    /**
     * Thread keeps running while this is true
     */
    private volatile boolean keep_working;

    /**
     * Picks depths and roots. select_child uses its own Random.
     */
    private final Random random;

    private final AI ai;

    /**
     * The active puzzle setting, this can change while generating a puzzle
     */
    private Practice_Setting setting;

    /**
     * The listener is called whenever a puzzle is ready
     */
    private final Puzzle_Ready_Listener puzzle_ready_callback;

    /**
     * Generated puzzles, filled until this list contains 8 items
     */
    private final List<Practice_Data> puzzles;

    /**
     * Root for the different puzzles
     */
    private final Board_State_Game[] root_states;

    /**
     * lock pauses the generator thread until a puzzle is taken or the setting changes, root_ready is released once the first root is loaded
     */
    private volatile CountDownLatch lock, root_ready;


    Puzzle_Generator(Practice_Setting initial_setting, final Sql_Games db, final PlaySettings game_settings, Puzzle_Ready_Listener puzzle_ready_callback) {
        this.puzzle_ready_callback = puzzle_ready_callback;

        keep_working = true;
        ai = game_settings.ai;
        random = new Random();
        puzzles = Collections.synchronizedList(new ArrayList<>());
        //Contains all the root postions of the positions
        root_states = new Board_State_Game[8];
        setting = initial_setting;
        lock = new CountDownLatch(1);
        root_ready = new CountDownLatch(1);

        //Generate puzzles until this obeject gets destroyed
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Root 0 is loaded and released first, so the first puzzle can start before the
                // other seven roots are loaded.
                root_states[0] = db.get_root(game_settings, (byte) 0);
                root_ready.countDown();

                for(byte x = 1; x < 8; x++)
                    root_states[x] = db.get_root(game_settings, x);

                // Fills the queue to 8 with the current setting, then waits until next_puzzle or
                // set_setting counts down the latch.
                while(keep_working){
                    // A fresh latch is made each round because a CountDownLatch cannot be reset. It
                    // is made before the queue is filled, so a request made while filling is kept.
                    lock = new CountDownLatch(1);

                    /*loop until 8 puzzles are generated*/
                    while(puzzles.size() < 8){
                        add_puzzle(setting);
                    }

                    try {
                        lock.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Passes the next puzzle to the listener and wakes the generator thread
     */
    void next_puzzle() {
        // With an empty queue, one puzzle is generated on its own thread so the caller is not
        // blocked. The listener is then called from that thread.
        if (puzzles.isEmpty()) {
            /*Generate the first puzzle in a new thread*/
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        puzzle_ready_callback.puzzle_ready(generate_puzzle(setting));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            // The oldest queued puzzle is handed out on the caller's thread.
            puzzle_ready_callback.puzzle_ready(puzzles.remove(0));
        }

        // Wakes the generator so it can refill the queue.
        lock.countDown();
    }

    /**
     * Lets the generator thread end once its current round is done
     */
    void stop() {
        keep_working = false;
        lock.countDown();
    }

    void set_setting(Practice_Setting setting) {
        // Puzzles built with the old setting are dropped here. Puzzles still in progress are
        // dropped by the check in add_puzzle.
        synchronized (puzzles) {
            this.setting = setting;
            puzzles.clear();
        }
        lock.countDown();
    }

    Practice_Setting get_setting(){
        return setting;
    }

    /**
     * Generates a random puzzle position and the options for the player
     * @param setting Setting and goal of the puzzle
     * @return Puzzle position and the options for the player
     */
    private Practice_Data generate_puzzle(Practice_Setting setting) throws InterruptedException {
        // Depth runs from min_moves to min_moves + 4; MIDDLE gives 15 to 19. Only root 0 is used,
        // so only its load has to be awaited.
        int depth = random.nextInt(5) + setting.min_moves;
        Board_State_Game root = root_states[0];
        if(root == null){
            root_ready.await();
            root = root_states[0];
        }
        Board_State_Game puzzle_state = generate_random_state(root, depth, setting.temperature, setting.min_game_amount,
                setting.min_options);
        return create_puzzle(puzzle_state, setting);
    }

    /**
     * Generates a random puzzle and adds it to the list
     *
     * @param setting Setting and goal of the puzzle
     */
    private void add_puzzle(Practice_Setting setting) {
        // Depth is in [min_moves, max_moves); MIDDLE gives 15 to 49.
        int random_depth = random.nextInt(setting.max_moves - setting.min_moves) + setting.min_moves;
        int random_state = random.nextInt(8);

        Board_State_Game root = root_states[random_state];

        //No root state is availeble yet
        while(root == null){
            root = root_states[0];
        }

        //find new puzzle
        Board_State_Game puzzle_state = generate_random_state(root, random_depth, setting.temperature, setting.min_game_amount, 1);
        Practice_Data puzzle = create_puzzle(puzzle_state, setting);

        // Identity check: the puzzle is kept only if the setting was not replaced while it was
        // being built. set_setting can't run between the check and the add.
        synchronized (puzzles) {
            if (this.setting == setting) {
                puzzles.add(puzzle);
            }
        }
    }

    /**
     * Generates a random position
     *
     * @param root       Root position from the board state will start
     * @param depth      the number of moves to try betwean root and active position
     * @param temperature the temerature used to selecte an active child
     * @param min_game_amount minimal number of games a move needs to be followed
     * @param min_option_amount not used
     * @return a puzzle position, stopped at the depth or when no move has enough games
     */
    private Board_State_Game generate_random_state(Board_State_Game root, int depth, float temperature, int min_game_amount, int min_option_amount) {
        Board_State_Game active_state = root;

        //runs until the random depth is reached
        for (int x = 0; x < depth; x++) {
            final List<Board_State_Child> possible_move = new ArrayList<>();
            for (final Board_State_Child child : active_state.get_children()) {
                if (child.getGameAmount() >= min_game_amount)
                    possible_move.add(child);
            }

            // The walk stops early when no child reaches min_game_amount.
            if (possible_move.isEmpty())
                break;

            Board_State_Child child;
            if (possible_move.size() == 1)
                child = possible_move.get(0);
            else {
                child = select_child(possible_move, temperature);
            }

            try {
                Board_State_Game new_active_state = (Board_State_Game) active_state.getChildAt(child.getLocation());

                if (new_active_state.get_children().size() > 0)
                    active_state = new_active_state;
            } catch (Illegal_Location | IllegalPlay e) {
                //moves that can't be played are skipped
            }
        }

        return active_state;
    }

    private Practice_Data create_puzzle(Board_State_Game state, Practice_Setting setting) {
        final List<DrawObject> draw_objects = state.getStoneDrawList();
        final List<Short> options = generate_options(state, setting);
        // The shuffle makes letter order say nothing about how often a move was played.
        Collections.shuffle(options);

        char label = 'A';
        for (final Short location : options) {
            // Labels run A, B, C… in shuffled order and are appended after the stones.
            draw_objects.add(new DrawObject("LB", location, Board_Figure.LABEL, String.valueOf(label)));
            label++;
        }

        return new Practice_Data(state, draw_objects);
    }

    /**
     * Selects the option locations for the state, NOT shuffled
     *
     * @param state active postion, generates the options
     * @param setting  practice setting containing min number of options
     * @return a list with the location of all options
     */
    private List<Short> generate_options(final Board_State_Game state, final Practice_Setting setting) {
        final List<Short> options = new ArrayList<>();
        final List<Board_State_Child> children = state.get_children();

        switch (setting.get_difficulty()) {
            case EASY:
                int total = state.getGameCount();
                // The last three children always become options. With 6 children, last is 2, so
                // indices 3, 4 and 5 are added.
                int last = children.size() - 4;
                options.add(children.get(0).getLocation());
                // Same 10-point rule as the answer check in Board_State_Practice.
                float min_percentage = children.get(0).getGameAmount() * 100f / total - 10;

                for (int x = 1; x < children.size(); x++) {
                    Board_State_Child child = children.get(x);
                    if (x > last || child.getGameAmount() * 100f / total >= min_percentage)
                        options.add(child.getLocation());
                }
                break;
            case MEDIUM:
            case HARD:
            case GOSU:
                //add the first min_options moves
                for (int x = 0; x < children.size() && x < setting.min_options; x++)
                    options.add(children.get(x).getLocation());
                break;
        }

        //fill up with moves predicted by the AI
        if (options.size() < setting.min_options) {
            List<Probability_Tuple> extra_options = ai.get_prediction(state, 0);
            Collections.sort(extra_options);

            for (int x = 0; x < extra_options.size() && options.size() < setting.min_options; x++) {
                short location = extra_options.get(x).location;
                if (!options.contains(location)) {
                    options.add(location);
                }
            }
        }
        return options;
    }

    /**
     * Selects a random child, weighted by its game amount raised to the power of temperature
     */
    private Board_State_Child select_child(List<Board_State_Child> possible_move, float temperature) {
        // Shuffles the caller's list in place.
        Collections.shuffle(possible_move);
        final double[] probabilities = new double[possible_move.size()];
        double sum = 0;

        for (int x = 0; x < possible_move.size(); x++) {
            probabilities[x] = Math.pow(possible_move.get(x).getGameAmount(), temperature);
            sum += probabilities[x];
        }

        // Roulette pick over the weights. The first move is returned if rounding leaves a positive
        // remainder.
        double remaining = new Random().nextFloat() * sum;
        for (int x = 0; x < possible_move.size(); x++) {
            remaining -= probabilities[x];
            if (remaining <= 0) {
                return possible_move.get(x);
            }
        }

        return possible_move.get(0);
    }

    /**
     * Called when a new puzzle is ready
     */
    public interface Puzzle_Ready_Listener {
        /**
         * Called when a new puzzle has been generated
         * @param puzzle The new generated puzzle
         */
        void puzzle_ready(Practice_Data puzzle);
    }
}
