/*
 * A progress bar that also draws a translucent red vertical line at its horizontal centre, marking
 * the halfway point of the bar.
 */
package gosu.boardstate.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class Win_Ratio_Bar extends ProgressBar {
	private final Paint p = new Paint();

	public Win_Ratio_Bar(Context context) {
		super (context);
		set_paint();
    }
	
	public Win_Ratio_Bar(Context context, AttributeSet attrs) {
		super (context, attrs);
		set_paint();
	}
	public Win_Ratio_Bar(Context context, AttributeSet attrs, int defStyleAttr) {
		super (context, attrs, defStyleAttr);
		set_paint();
	}

	private void set_paint() {
		p.setColor(Color.RED);
		// An alpha of 80 out of 255 keeps the line faint over the bar.
		p.setAlpha(80);
	}
	
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle_x = canvas.getWidth() / 2f;
        float height = canvas.getHeight();
        // The stroke is a hundredth of the width, so a 200 px bar gets a 2 px line.
        p.setStrokeWidth(middle_x / 50f);
        canvas.drawLine(middle_x, 0f, middle_x, height, p);
    }
}
