/*
 * Keeps the move histories a Go board view shows and turns each change into a list of draw objects
 * for the listener. Four Corner histories hold Board_State sequences. The slider, the buttons and
 * plays move only the one at current_corner, while the active states of the others still add their
 * stones to the drawing. An inner Game_Play_Listener is set on states as they are played, so
 * states and AI code can call back into the board. Its AI callbacks hop to the main thread and
 * first check that the position is still shown. Most changes end in signal_board_change, which
 * builds the layout and posts it to the main looper.
 */
package gosu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import gosu.boardstate.Board_State;
import gosu.enums.Game_Action;
import gosu.go.Board_Size;
import gosu.go.errors.IllegalPlay;
import gosu.go.errors.Illegal_Location;
import gosu.go.sgf.SGF_Format;
import gosu.image.Board_Figure;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class Board implements SeekBar.OnSeekBarChangeListener{
	// Moves per corner
	private final Corner[] corner_arrays;
	/**
	 * Index 0-3 into corner_arrays of the history being navigated; every method indexes the array
	 * with it directly.
	 */
	private byte current_corner;

	/**
	 * Requested count of numbered recent moves; root_state.get_show_move_history maps it to the
	 * count get_board_layout actually labels.
	 */
	private int move_history = 1;

	/**
	 * Position every history starts from: reset_empty_board puts it in corner 0, and set_corner
	 * asks it for rotated roots for the other corners.
	 */
	private Board_State root_state;
	// Class which is notified of changes to the board
	private final Board_Change_Listener listener;
	private final Game_Play_Listener game_play_listener;

	// Board for Android
	public Board(Board_State base, Board_Change_Listener listener) {
		this.listener = listener;

		// Callbacks handed to each Board_State; most forward to listener or to this board's own
		// methods.
		game_play_listener = new Game_Play_Listener() {
			@Override
			public void show_selected_move(short location) {
				listener.show_selected_move(location);
			}

			@Override
			public void show_dialog() {
				listener.show_dialog();
			}

			@Override
			public void play_ai_move(short location, Board_State ai_starting_state) {
				// AI work runs on its own thread, so its answer is played on the main thread, which
				// owns the corner histories, and only if the user still shows the position the AI
				// started from; a stale result is dropped.
				new Handler(Looper.getMainLooper()).post(() -> {
					if(corner_arrays[current_corner].active().equals(ai_starting_state))
						this.play_move_at_location(location);
				});
			}

			@Override
			public void show_ai_move_probabilities(final List<DrawObject> moves, final Board_State ai_starting_state) {
				// Same main thread and staleness check as play_ai_move: probabilities for a
				// position no longer shown are not drawn.
				new Handler(Looper.getMainLooper()).post(() -> {
					if(corner_arrays[current_corner].active().equals(ai_starting_state)) {
						final List<DrawObject> draw_list = get_board_layout();
						draw_list.addAll(moves);
						listener.board_change(draw_list);
					}
				});
			}

			@Override
			public void play_move_at_location(short location) {
				Board.this.play_move(location);
			}

			@Override
			public void update() {
				signal_board_change();
			}

			@Override
			public void clear_and_update(){
				// New empty board
				reset_empty_board();
				signal_board_change();
			}

			@Override
			public void update_root_state(final Board_State root_state, final Board_Size board_size) {
				// The size goes to the listener directly, before set_root_state builds and posts
				// the root change.
				listener.update_board_size(board_size);
				set_root_state(root_state);
			}
		};

		// The array exists before reset_empty_board fills all four slots, and root_state must be
		// set first because slot 0 receives it.
		corner_arrays = new Corner[4];
		this.root_state = base;
		base.set_game_play_listener(game_play_listener);
		reset_empty_board();
		signal_board_change();
	}

	/**
	 * Replaces all four histories, dropping every played and rotated line, and leaves only corner
	 * 0 holding root_state with active 0; corners 1-3 stay empty until set_corner seeds them.
	 */
	private void reset_empty_board(){
		for (int x = 0; x < 4; x++)
			corner_arrays[x] = new Corner();

		// Empty board
		current_corner = 0;
		corner_arrays[current_corner].add(root_state);
	}

	/****************
	 Slider methods
	 ****************/
	@Override
    public void onProgressChanged(SeekBar seekBar, int slider_progress, boolean fromUser) {
		// Progress set by code also arrives here with fromUser false and is ignored, so only drags
		// move the active state; set_active ignores out-of-range values.
		if(fromUser) {
			corner_arrays[current_corner].set_active(slider_progress);
			signal_board_change();
		}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Largest slider value is the last history index, e.g. 5 stored states give 4.
	 */
	public int get_max_history_slider() {
		return corner_arrays[current_corner].size();
	}

	public int get_current_history_slider() {
		return corner_arrays[current_corner].active;
	}

	/*********************
	 Button Click Method
	 *********************/
	public void button_click(Game_Action game_action) {
		switch(game_action) {
			case Clear:
				reset_empty_board();
				signal_board_change();
				break;
			case Previous:
				if(has_previous_move()) {
					corner_arrays[current_corner].previous();
					signal_board_change();
				}
				break;
			// Next first steps through stored future states; at the end of the list it plays the
			// state's own getNext move as a new state instead.
			case Next:
				if(has_next_move()) {
					if(corner_arrays[current_corner].has_next()){
						corner_arrays[current_corner].next();
						signal_board_change();
					}else
						play_move(corner_arrays[current_corner].active().getNext());
				}
				break;
			case Tenuki:
				// 400 is the location this code uses for a tenuki; play_move adds it only if the
				// active state hasLocation(400).
				play_move((short)400);
				break;
            case Hint:
                // The hint comes back later through game_play_listener, not as a return value.
                corner_arrays[current_corner].active().getHint(game_play_listener);
                break;
			case Next_Puzzle:
                root_state.action_performed(game_action);
				break;
			default:
                break;
		}
	}

	public void show_dialog(Context context){
		root_state.show_dialog(context);
	}

	/**********************
	 Button Enable method
	 **********************/
	public boolean show_button(Game_Action game_action) {
		return root_state.show_game_action(game_action);
	}

	public boolean enable_button(Game_Action game_action) {
        switch(game_action){
            case Clear:
                // Return true if CLEAR_BUTTON differs from first state
                return has_previous_move() || current_corner != 0;
            case Previous:
                return has_previous_move();
            case Next_Puzzle:
                return root_state.allow_game_action(game_action);
            default:
                // Other actions are decided by the state being shown, so their availability can
                // change with every move.
                return corner_arrays[current_corner].active().allow_game_action(game_action);
        }
	}

	/************
	 Comments
	 ************/
	public View get_comment_view(Context context, ViewGroup view_group) {
		return corner_arrays[current_corner].active().set_comment_view(context, view_group);
	}

	/************
	 SGF
	 ************/
	public String create_sgf(boolean comments, boolean labels, boolean include_sub_position) throws Illegal_Location {
		// The whole history list of the current corner is passed, including states stored after
		// active.
		return SGF_Format.create_sgf(corner_arrays[current_corner].history, comments, labels, include_sub_position).toString();
	}

	/*******************
	 Play move methods
	 *******************/
    public void play_move(short location){
        // Playing the location of the stored next state just advances active and keeps the future
        // entries; any other location branches through Corner.add, which cuts them off.
        if(corner_arrays[current_corner].has_next_location(location)) {
            corner_arrays[current_corner].next();
            signal_board_change();
        }else{
            Board_State current_state = corner_arrays[current_corner].active();
            if(current_state.hasLocation(location)){
                try{
                    current_state = current_state.getChildAt(location);
                    corner_arrays[current_corner].add(current_state);
                    current_state.set_game_play_listener(game_play_listener);
                    signal_board_change();
                }catch(IllegalPlay | Illegal_Location ignored){}
            }
        }
    }

	/**
	 * Uses the normal play path when the state already has a child at location; otherwise
	 * forceMove is tried only if the state allows Force_Move.
	 */
	public void force_move(short location){
		Board_State current_state = corner_arrays[current_corner].active();
		if(current_state.hasLocation(location)) {
			play_move(location);
		} else if(current_state.allow_game_action(Game_Action.Force_Move)){
			try {
				current_state = current_state.forceMove(location);
				current_state.set_game_play_listener(game_play_listener);
				corner_arrays[current_corner].add(current_state);
				signal_board_change();
			}catch(IllegalPlay ignored){ }
		}
	}

	/*********************
	 Set options methods
	 *********************/
	public void set_corner(byte new_corner) {
		// A corner selected for the first time is seeded with the root rotated by its index; a
		// corner already used keeps its history and active move.
		Corner corner = corner_arrays[new_corner];
		if(corner.is_empty())
			corner.add(root_state.getRootWithRotation(new_corner));

		current_corner = new_corner;
		signal_board_change();
	}

	public void set_move_history(int new_move_history){
		move_history = new_move_history;
		signal_board_change();
	}

	public void set_zoom(Board_Image zoom) {
		// Zoom changes the active state but sends no board change.
		corner_arrays[current_corner].active().zoom(zoom);
	}

	public void stop() {
		root_state.stop();
	}

	/*************************************
	METHODS ACCESSED EXTERNALLY ABOVE HERE
	*************************************/
    private void set_root_state(Board_State new_base){
    	// Replacing the start position discards all four histories through reset_empty_board, and
    	// a root change is signalled instead of a board change.
    	root_state = new_base;
		root_state.set_game_play_listener(game_play_listener);
		reset_empty_board();
        signal_root_change();
    }

	private void signal_board_change() {
		// The layout is built on the calling thread; only its delivery to the listener is posted
		// to the main thread.
		final List<DrawObject> draw_list = get_board_layout();
		new Handler(Looper.getMainLooper()).post(() -> listener.board_change(draw_list));
	}

	private void signal_root_change() {
		final List<DrawObject> draw_list = get_board_layout();
		new Handler(Looper.getMainLooper()).post(() -> listener.root_change(draw_list));
	}

	@NonNull
	private List<DrawObject> get_board_layout() {
		int show_move_history = root_state.get_show_move_history(move_history);

		final List<DrawObject> board_layout = new ArrayList<>();
        Board_State active = corner_arrays[current_corner].active();

		// Stones current path
		board_layout.addAll(active.getStoneDrawList());

		// Other stones
		for(int i = 0; i < 4; i++) {
			Corner temp_corner = corner_arrays[i];
			// Other corners contribute only the stones of their active state; labels and move
			// numbers come from the current corner alone.
			if(!temp_corner.is_empty() && i != current_corner)
				board_layout.addAll(temp_corner.active().getStoneDrawList());
		}

        // Labels current path
        List<DrawObject> label_list = active.getLabelDrawList();
        // The active state's own location gets a circle marker.
        label_list.add(new DrawObject("CS", active.getLocation(), Board_Figure.CIRCLE, ""));

		// Move history numbers
		int max_history = corner_arrays[current_corner].active().get_move_id();
		// Example: at move 30 with show_move_history 5, max_history is 5; the loop then labels the
		// parent 4, its parent 3, and so on down to 1.
		if(max_history > show_move_history)
			max_history = show_move_history;

		Board_State temp_position = active.getParent();
		for(int i = max_history - 1; i >= 1; i--) {
			if(temp_position != null) {
				label_list.add(new DrawObject("LB", temp_position.getLocation(), Board_Figure.LABEL, String.valueOf(i)));
				temp_position = temp_position.getParent();
			}
		}

		// A label equal to an object already listed (by DrawObject.equals) is merged into it,
		// adding its draw types and replacing the text when non-empty; other labels are appended.
		for(DrawObject sgf_label : label_list) {
			if(board_layout.contains(sgf_label)) {
				DrawObject sgf_draw_object = board_layout.get(board_layout.indexOf(sgf_label));
				sgf_draw_object.addDrawTypes(sgf_label.getDrawTypes());
				if(!sgf_label.getTextString().isEmpty())
					sgf_draw_object.setTextString(sgf_label.getTextString());
			}else{
				board_layout.add(sgf_label);
			}
		}

		// Next move
        if(active.hasOnlyOneChild()) {
	        // With a single continuation, every draw object at that next location is marked
	        // selected.
	        final short search = active.getNext();
            for(DrawObject draw_object : board_layout)
                if(draw_object.getLocation() == search)
                    draw_object.setSelected(true);
        }

		return board_layout;
	}

	private boolean has_next_move() {
		return corner_arrays[current_corner].has_next() || corner_arrays[current_corner].active().hasNext();
	}

	private boolean has_previous_move() {
		// True once active is past the first state at index 0.
		return corner_arrays[current_corner].active >= 1;
	}

	/**
	 * One linear history with a cursor; add drops everything after the cursor before appending, so
	 * stepping back and playing another move loses the old continuation.
	 */
	class Corner{
		// Index of the active move in history, -1 while empty
		List<Board_State> history = new ArrayList<>();
		public int active = -1;

		Board_State active() { return history.get(active); }

		/**
		 * Last valid index, which is what the slider uses as its maximum.
		 */
		int size() { return history.size() - 1; }

		boolean has_next(){ return active < history.size() - 1; }

		boolean has_next_location(short location){
			return has_next() && history.get(active + 1).getLocation() == location;
		}

		boolean is_empty(){ return history.isEmpty(); }

		/**
		 * Example: with 5 states and active 2, add makes active 3, cuts the list to indices 0-2,
		 * then appends the new state at index 3.
		 */
		void add(Board_State new_state){
			active++;
			if(history.size() > active)
				history = history.subList(0, active);
			history.add(new_state);

			// When enabled, the main line below the new state is preloaded as future entries, up to
			// its first move that can't be played, while active stays on the new state.
			if(new_state.show_game_action(Game_Action.Set_Future_Moves)) {
				// Future states get the board's listener too, since the cursor can later land on
				// them.
				Board_State temp_position = new_state;
				while (temp_position.hasNext()) {
					try {
						temp_position = temp_position.getChildAt(temp_position.getNext());
						temp_position.set_game_play_listener(game_play_listener);
						history.add(temp_position);
					} catch (Illegal_Location | IllegalPlay ignored) {
						break;
					}
				}
			}
		}

		/**
		 * next and previous check no bounds; the button code checks has_next_move or
		 * has_previous_move before calling them.
		 */
		void next(){
			active++;
		}

		void previous(){
			active--;
		}

		void set_active(int new_active){
			if (new_active >= 0 && new_active < history.size())
				active = new_active;
		}
	}

	/**
	 * Implemented by the view side; board_change and root_change are delivered through posts to
	 * the main looper.
	 */
	public interface Board_Change_Listener {
		void update_board_size(Board_Size board_size);
		void board_change(List<DrawObject> draw_list);
		void root_change(List<DrawObject> draw_list);
		void ai_resigns();
		void show_dialog();
		void show_selected_move(short location);
	}

	/**
	 * Lets states and AI code reach the board; the AI callbacks carry the starting state so late
	 * results can be matched against what is shown.
	 */
	public interface Game_Play_Listener {
		void update();
		void clear_and_update();
		void play_ai_move(short location, Board_State ai_starting_state);
		void show_ai_move_probabilities(List<DrawObject> draw_objects, Board_State ai_starting_state);
		void play_move_at_location(short location);
        void show_selected_move(short location);
		void show_dialog();
		void update_root_state(Board_State base, Board_Size board_size);
	}
}
