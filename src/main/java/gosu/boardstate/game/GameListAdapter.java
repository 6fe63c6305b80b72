/*
 * Feeds a ListView with one row per game child. Each row shows the child's number, its game count,
 * its share of all games and a Black win ratio bar. Rows for games by the searched player are bold
 * and underlined. Touching a row highlights it and previews its move through the play listener
 * while the finger stays inside the row, and a click plays the move. The total game count is
 * summed once at construction and used for every row's share.
 */
package gosu.boardstate.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gosu.Board;

import java.util.List;

import nl.solrotec.gosu.R;

public class GameListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Board_State_Child_Game> data;
    private Rect activeBox;
    private int totalAmount = 0;
    private Board.Game_Play_Listener onClickAction;
    private int selectColor;
    private int lightGrayColor;

    GameListAdapter(Context context, List<Board_State_Child_Game> data, Board.Game_Play_Listener playSelectListener) {
        this.data = data;
        this.onClickAction = playSelectListener;
        // Computed once, so every row's share percentage is based on the list as it was at
        // construction.
        for (Board_State_Child_Game aChild : data) totalAmount+= aChild.getGameAmount();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectColor = ContextCompat.getColor(context, R.color.colorSelect);
        this.lightGrayColor = ContextCompat.getColor(context, R.color.colorAccentDarker);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not the child object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            view = inflater.inflate(R.layout.position_list, parent, false);
            holder = new ViewHolder();
            holder.id = view.findViewById(R.id.id);
            holder.amount = view.findViewById(R.id.amount);
            holder.percentage = view.findViewById(R.id.percentage);
            holder.progressbar = view.findViewById(R.id.progressbar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Clears any highlight left on a recycled row; odd rows get the shaded colour and even
        // rows stay transparent.
        setViewColor(view, false, position);
        Board_State_Child_Game current = data.get(position);
        String id = String.valueOf(position + 1) + ":";
        holder.id.setText(id);
        holder.amount.setText(String.valueOf(current.getGameAmount()));
        int amountPercentage = calculatePercentage(current.getGameAmount(), totalAmount);
        // Shares that truncate to zero read "<1". For example, 3 of 400 games gives 300 / 400 = 0,
        // shown as "(<1%)", while 40 of 400 shows "(10%)".
        String amountString = '(' + (amountPercentage < 1 ? "<1" : String.valueOf(amountPercentage)) + "%)";
        holder.percentage.setText(amountString);
        holder.progressbar.setProgress(calculatePercentage(current.getBlackWinAmount(), current.getGameAmount()));
        
        int typeface = current.isPlayedBySearchedPlayer() ? Typeface.BOLD : Typeface.NORMAL;
        // The flags are taken from the id view's current flags, but only the amount and percentage
        // views receive them.
        int paintFlags = current.isPlayedBySearchedPlayer() ? (holder.id.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG): holder.id.getPaintFlags();
        holder.amount.setTypeface(null, typeface);
        holder.amount.setPaintFlags(paintFlags);
        holder.percentage.setTypeface(null, typeface);
        holder.percentage.setPaintFlags(paintFlags);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewColor(v, true, position);
                onClickAction.play_move_at_location(data.get(position).getLocation());
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GameListAdapter.ViewHolder holder = (GameListAdapter.ViewHolder) v.getTag();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.hovered = true;
                    // Stores the row's bounds in parent coordinates so later moves can be tested
                    // against them. The adapter shares this one box across rows and replaces it on
                    // each press.
                    activeBox = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    onClickAction.show_selected_move(data.get(position).getLocation());
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                    holder.hovered = false;
                else if ((event.getAction() == MotionEvent.ACTION_MOVE) &&
                        !activeBox.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                    holder.hovered = false;
                setViewColor(v, holder.hovered, position);
                // Returning false lets the click listener still run after the touch.
                return false;
            }
        });
        return view;
    }

    private int calculatePercentage(int value, int max) {
        return (100 * value)/max;
    }

    private void setViewColor(View v, boolean selected, int position) {
        v.setBackgroundColor(selected ? selectColor : ((position % 2 == 1) ? lightGrayColor : Color.TRANSPARENT));
    }

    private static class ViewHolder {
        public TextView id;
        TextView amount;
        Win_Ratio_Bar progressbar;
        TextView percentage;
        boolean hovered = false;
    }
}
