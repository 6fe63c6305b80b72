/*
 * Paints a player's panel background in one colour when that player is active and another when
 * not, with a bar from the left edge covering the progress fraction in a third colour.
 * set_progress stores the fraction and redraws. setIs_active_player switches the state and resets
 * progress to zero when the player becomes inactive.
 */
package gosu.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import nl.solrotec.gosu.R;

public class Text_Progress extends ConstraintLayout {

    private boolean is_active_player;
    /**
     * Fraction of the width covered by the bar, for example 0.5 for the left half; 0 or less draws
     * no bar.
     */
    private float progress;
    private int colour_active;
    private int colour_default;
    private int colour_progress;
    private Paint paint;

    public Text_Progress(Context context) {
        super(context);
        progress = 0;
        is_active_player = false;
        init(context);
    }

    public Text_Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        is_active_player = false;
        progress = 0;
        init(context);
    }

    public Text_Progress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        is_active_player = false;
        progress = 0;
        init(context);
    }

    private void init(Context context) {
        // A layout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        colour_active = ContextCompat.getColor(context, R.color.colorSelect);
        colour_default = ContextCompat.getColor(context, R.color.colorPrimary);
        colour_progress = ContextCompat.getColor(context, R.color.button_selected_dark);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (is_active_player) {
            paint.setColor(colour_active);
        } else {
            paint.setColor(colour_default);
        }

        final int canvasWidth = this.getWidth();
        final int canvasHeight = this.getHeight();

        // The full background goes first so the progress bar is painted over it.
        canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);

        if (progress > 0) {
            paint.setColor(colour_progress);
            canvas.drawRect(0, 0, canvasWidth * progress, canvasHeight, paint);
        }
    }

    public void set_progress(float progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    /**
     * Does not redraw by itself, so the new colour shows at the next redraw, for example after the
     * next set_progress.
     */
    public void setIs_active_player(boolean is_active_player) {
        this.is_active_player = is_active_player;
        if (!is_active_player) {
            progress = 0;
        }
    }
}
