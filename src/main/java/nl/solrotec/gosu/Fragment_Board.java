/*
 * Runs one Go board screen. It builds a Board from a root state picked by the Component argument
 * and wires the Board's change callbacks to refresh the buttons, the comment area, the board image
 * and the history slider. Board taps, long presses and button clicks go back into the Board. The
 * view is built only on the first onCreateView call; later calls reuse the cached view and reapply
 * settings from GOSU_Settings. The host context must implement Fragment_Board_Listener, which
 * onAttach checks, and the owner calls stop() when the fragment is dropped for good.
 */
package nl.solrotec.gosu;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import gosu.Board;
import gosu.ai.AI;
import gosu.ai.AI_Policy;
import gosu.ai.helper.Tensorflow_Interface;
import gosu.boardstate.Board_State;
import gosu.boardstate.PlaySettings;
import gosu.boardstate.play.Board_State_Play;
import gosu.dialogs.Dialog_Share;
import gosu.enums.Component;
import gosu.enums.Game_Action;
import gosu.go.Board_Size;
import gosu.go.score.Scoring_Type;
import gosu.image.Board_Image;
import gosu.image.drawobject.DrawObject;
import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

import java.util.List;

public class Fragment_Board extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host context; the menu button uses it to reach the host.
     */
    Fragment_Board_Listener callback;
    private Board board;
    /**
     * Cached inflated view. Because onCreateView returns this same instance on later calls, the
     * board, listeners and button wiring survive the view being recreated.
     */
    private View root_element;
    private Board_Image board_image;
    private GOSU_Settings db;
    /**
     * Holds a pair rather than a point: x is the board image height and y is the raw touch Y, both
     * captured when a resize drag starts.
     */
    private PointF board_dimension = new PointF();

    public interface Fragment_Board_Listener {
        public void open_menu();
    }

    /**
     * The component is stored under "type"; onCreateView reads it back and falls back to Play19 if
     * it is missing.
     */
    public static Fragment_Board create_new(Component type) {
        Fragment_Board fragment = new Fragment_Board();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db must exist before onCreateView, which reads every display setting and the stored
        // roots through it.
        db = new GOSU_Settings();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root_element == null){
            Context ctx = getContext();
            root_element = inflater.inflate(R.layout.fragment_board, container, false);
            board_image = root_element.findViewById(R.id.boardImage);

            Component type;
            Bundle args = getArguments();
            // A missing bundle and a missing or null "type" both end in the catch, so either case
            // gives a 19x19 play board.
            try {
                if (args == null) throw new NullPointerException();
                type = (Component)args.get("type");
                if (type == null) throw new NullPointerException();
            } catch (NullPointerException e){
                type = Component.Play19;
            }

            board_image.set_board_size(type.get_board_size());
            board_image.setShowCoordinate(db.get_setting_boolean(Setting.SHOW_COORDINATE));
            board_image.set_force_move_on_long_press(db.get_setting_boolean(Setting.FORCE_ON_LONG_CLICK));

            // root_change also rechecks which buttons are shown and resets the zoom, because a new
            // root can change the mode. board_change only refreshes button enabled state, the
            // comment, the layout and the slider.
            Board.Board_Change_Listener listener = new Board.Board_Change_Listener() {
                @Override
                public void root_change(List<DrawObject> board_layout) {
                    set_buttons_visibility(root_element);
                    set_buttons_availability(root_element, true);
                    update_comment(root_element);
                    board_image.setBoardLayout(board_layout);
                    // Zoom is applied after the new layout is set on the image.
                    board.set_zoom(board_image);
                    set_slider_values(true);
                }

                @Override
                public void board_change(List<DrawObject> board_layout) {
                    set_buttons_availability(root_element, true);
                    update_comment(root_element);
                    board_image.setBoardLayout(board_layout);
                    set_slider_values(true);
                }

                @Override
                public void ai_resigns() { }

                @Override
                public void show_selected_move(short location) {
                    board_image.selectLocation(location);
                }

                @Override
                public void show_dialog() {
                    board.show_dialog(getActivity());
                }

                @Override
                public void update_board_size(Board_Size board_size) {
                    // Board itself has changed size, adjust the BOARD IMAGE
                    board_image.set_board_size(board_size);
                }
            };
            // Games, Practice and Joseki load their stored roots from db. Every other component
            // starts a new play game against a policy AI, with a neural network for that board
            // size, the size's default komi and area scoring.
            Board_State root;
            switch (type) {
                case Games:
                    root = db.get_games_root(ctx);
                    break;
                case Practice:
                    root = db.get_practice_root(ctx);
                    break;
                case Joseki:
                    root = db.get_joseki_root(ctx);
                    break;
                default: {
                    Tensorflow_Interface nn = new Tensorflow_Interface(ctx, type.get_board_size().get_ai());
                    AI ai = new AI_Policy(nn, type.get_board_size(), 8);
                    PlaySettings play_settings = new PlaySettings(true, true, type.get_board_size(), type.get_board_size().get_default_komi(), Scoring_Type.Area, ai);
                    root = new Board_State_Play(play_settings, 0, ctx);
                }
            }
            // The Board must exist before the button setup below, since visibility and
            // availability are read from it.
            board = new Board(root, listener);
            board.set_move_history((int) db.get_setting_long(Setting.VISIBLE_HISTORY));

            set_buttons_visibility(root_element);
            // The menu button is always shown. Passing it through set_button_visibility is also
            // what registers this fragment as its click listener.
            set_button_visibility(root_element.findViewById(R.id.menu) , true);
            set_button_resize(root_element.findViewById(R.id.resize));
            // This call also registers the board itself as the slider's change listener, so slider
            // moves go straight to the Board.
            set_slider_visibility(root_element.findViewById(R.id.history_slider), db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));
            board.set_zoom(board_image);

            Board_Image.On_Board_Image_Touch_Listener listener_board_image = new Board_Image.On_Board_Image_Touch_Listener() {

                @Override
                public void cornerSelected(byte corner) {
                    // User has released board
                    board.set_corner(corner);
                    // Refreshing the comment is needed to replace the corner-selection text shown
                    // while selecting.
                    update_comment(root_element);
                }

                @Override
                public void boardTouched(short location) {
                    // User has touched location of board
                    board.play_move(location);
                }

                @Override
                public void forceMove(short location) {
                    // User wants a move here if possible
                    board.force_move(location);
                }
            };
            board_image.setBoardTouchListener(listener_board_image);
        } else {
            // The view already exists, so only the settings are reapplied, in case they changed
            // while the view was away.
            board_settings_changed();
        }
        return root_element;
    }

    /**
     * Called once the fragment leaves the back history for good.
     */
    void stop() {
        // Called from Fragment_Manager when an entry is replaced or popped from its history.
        board.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a clearer message if the host does not implement the listener
            // interface.
            callback = (Fragment_Board_Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Fragment_Board_Listener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                board.button_click(Game_Action.Previous);
                break;
            case R.id.next:
                board.button_click(Game_Action.Next);
                break;
            case R.id.tenuki:
                board.button_click(Game_Action.Tenuki);
                break;
            case R.id.empty:
                board.button_click(Game_Action.Clear);
                break;
            case R.id.ok:
                board.button_click(Game_Action.Next_Puzzle);
                break;
            case R.id.hint:
                board.button_click(Game_Action.Hint);
                break;
            case R.id.select_corner:
                // toggleSelectCorner toggles corner-selection mode and returns true when entering it.
                // While selecting, the game buttons and the slider are disabled and the comment
                // shows the selection text.
                boolean selecting = board_image.toggleSelectCorner();
                if (selecting) {
                    set_select_corner_comment(root_element);
                    set_buttons_availability(root_element, false);
                    set_slider_values(false);
                } else {
                    update_comment(root_element);
                    set_buttons_availability(root_element, true);
                    set_slider_values(true);
                }
                break;
            case R.id.menu:
                callback.open_menu();
                break;
            case R.id.search:
            // Search and help share the same action: both show the board's dialog.
            case R.id.help:
                board.show_dialog(getActivity());
                break;
        }
    }

    /**
     * The Board decides visibility per action. Each call also attaches this fragment as the click
     * listener, so a button only becomes clickable once it has passed through here. Resize and
     * menu are handled separately.
     */
    private void set_buttons_visibility(View root_view) {
        set_button_visibility(root_view.findViewById(R.id.empty), board.show_button(Game_Action.Clear));
        set_button_visibility(root_view.findViewById(R.id.previous), board.show_button(Game_Action.Previous));
        set_button_visibility(root_view.findViewById(R.id.next), board.show_button(Game_Action.Next));
        set_button_visibility(root_view.findViewById(R.id.tenuki), board.show_button(Game_Action.Tenuki));
        set_button_visibility(root_view.findViewById(R.id.hint), board.show_button(Game_Action.Hint));
        set_button_visibility(root_view.findViewById(R.id.select_corner), board.show_button(Game_Action.Select_Corner));
        set_button_visibility(root_view.findViewById(R.id.search), board.show_button(Game_Action.Search));
        set_button_visibility(root_view.findViewById(R.id.ok), board.show_button(Game_Action.Next_Puzzle));
        set_button_visibility(root_view.findViewById(R.id.help), board.show_button(Game_Action.Help));
    }

    /**
     * enable is ANDed with the Board's answer, so false disables every listed game button whatever
     * the Board says. Resize ignores the flag and stays usable during corner selection.
     * Select_corner is not listed, so its toggle stays clickable.
     */
    private void set_buttons_availability(View root_view, boolean enable) {
        set_button_availability(root_view.findViewById(R.id.next), enable && board.enable_button(Game_Action.Next));
        set_button_availability(root_view.findViewById(R.id.hint), enable && board.enable_button(Game_Action.Hint));
        set_button_availability(root_view.findViewById(R.id.empty), enable && board.enable_button(Game_Action.Clear));
        set_button_availability(root_view.findViewById(R.id.tenuki), enable && board.enable_button(Game_Action.Tenuki));
        set_button_availability(root_view.findViewById(R.id.resize), board.enable_button(Game_Action.Resize));
        set_button_availability(root_view.findViewById(R.id.previous), enable && board.enable_button(Game_Action.Previous));
        set_button_availability(root_view.findViewById(R.id.ok), enable && board.enable_button(Game_Action.Next_Puzzle));
    }

    private void set_button_visibility(ImageButton button, boolean visible) {
        // Registering here rather than once in onCreateView is harmless because setOnClickListener
        // replaces any earlier listener.
        button.setOnClickListener(this);
        if (visible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void set_slider_visibility(SeekBar view, boolean visible) {
        view.setOnSeekBarChangeListener(board);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Max and progress are reread from the Board on every change, so the slider range follows the
     * history length.
     */
    private void set_slider_values(boolean enable) {
        SeekBar view = root_element.findViewById(R.id.history_slider);
        view.setMax(board.get_max_history_slider());
        view.setProgress(board.get_current_history_slider());
        view.setEnabled(enable);
    }

    private void set_button_resize(ImageButton button){
        if (board.show_button(Game_Action.Resize)) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        // Drag resizing uses start height plus vertical drag. For example, an image 800 high and a
        // touch down at raw Y 500: a move to 560 sets the height to 860, while a move to 503
        // (distance 3) is ignored because only distances over 4 pixels count. Returning true
        // consumes every event, so this button receives the whole gesture.
        button.setOnTouchListener((view, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Both the starting height and the starting Y are kept, so each move is
                    // measured from the touch-down point, not from the previous move.
                    board_dimension.set(board_image.getHeight(), event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int movedDistance = Math.round(event.getRawY() - board_dimension.y);
                    if (Math.abs(movedDistance) > 4) {
                        board_image.setHeight((int) board_dimension.x + movedDistance);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return true;
        });
    }

    /**
     * Disabled buttons are dimmed to 30% opacity as well as made unclickable.
     */
    private void set_button_availability(ImageButton button, boolean available) {
        button.setEnabled(available);
        if (available) {
            button.setAlpha(1.0f);
        } else {
            button.setAlpha(0.3f);
        }
    }

    /**
     * Reapplies the four stored display settings. Unlike the first build in onCreateView, it does
     * not reset the zoom or rebuild buttons.
     */
    public void board_settings_changed(){
        board_image.setShowCoordinate(db.get_setting_boolean(Setting.SHOW_COORDINATE));
        board_image.set_force_move_on_long_press(db.get_setting_boolean(Setting.FORCE_ON_LONG_CLICK));
        board.set_move_history((int) db.get_setting_long(Setting.VISIBLE_HISTORY));
        set_slider_visibility(root_element.findViewById(R.id.history_slider), db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));
    }

    public void show_share_dialog(Context ctx){
        // The dialog gets the settings, the rendered board image and the Board, so it can share
        // either the picture or the game.
        Dialog_Share dialog_share = new Dialog_Share(ctx, db, board_image, board);
        dialog_share.show();
    }

    private void update_comment(View root_view) {
        LinearLayout comment_area = root_view.findViewById(R.id.boardComment);
        // The old comment view is always cleared first. If the fragment has no activity, the area
        // is left empty rather than showing stale text.
        comment_area.removeAllViews();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            View comment = board.get_comment_view(activity, comment_area);
            comment_area.addView(comment);
        }
    }
    private void set_select_corner_comment(View root_view) {
        LinearLayout comment_area = root_view.findViewById(R.id.boardComment);
        comment_area.removeAllViews();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A fixed layout replaces the Board's comment while a corner is being chosen;
            // update_comment restores the Board's own view afterwards.
            View comment = LayoutInflater.from(activity).inflate(R.layout.comment_text_scroll,  comment_area, false);
            comment_area.addView(comment);
        }
    }
}
