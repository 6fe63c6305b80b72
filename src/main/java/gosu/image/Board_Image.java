/*
 * Shows a square Go board that the user can pinch-zoom, pan and tap, and turns taps into board
 * locations for a listener. Sizes come from the screen's shorter side in init, and drawing is
 * handed to Board_Draw on a canvas twice that size, transformed by the shared matrix. Touch events
 * go to the scale detector first, and to the gesture detector only when no pinch is in progress.
 * Both detectors edit the matrix and then pass it through checkMatrix, which clamps zoom and
 * panning. A tap inverts the same matrix to find a row-major location, or in corner-select mode
 * picks a quadrant of the view instead.
 */
package gosu.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import gosu.go.Board_Size;
import gosu.go.errors.IllegalPlay;
import gosu.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosu.R;

public class Board_Image extends AppCompatImageView {

    /**
     * Shorter side of the display in pixels; the view's width stays at this and its height stays
     * between half of it and all of it.
     */
    private int maxViewSize;
    /**
     * Side of the square drawing canvas, maxViewSize times bgZoom, so a scale of minZoom (0.5)
     * fits the whole canvas exactly into a full-size view.
     */
    private int maxCanvasSize;
    private int width, height;
    /**
     * Largest scale allowed, one canvas pixel per view pixel; the smallest is minZoom times the
     * view's height ratio, worked out in checkMatrix.
     */
    private static final int maxZoom = 1;
    private static final int bgZoom = 2;
    private static final float minZoom = 0.5f;
    /**
     * While true, the next tap reports a quadrant instead of a stone location, and checkMatrix
     * keeps the board at its smallest zoom.
     */
    private boolean showSelectCorner = false;
    private boolean force_move_on_long_press = true;
    private Board_Size board_size;
    private List<DrawObject> boardLayout;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Canvas-to-view transform shared by onDraw, the gesture listeners and calcStone; savedMatrix
     * holds its value from the start of a pinch.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Focus point of the current pinch, also used as the pivot when checkMatrix corrects the zoom.
     */
    private PointF mid = new PointF();
    private Board_Draw board_draw;
    private On_Board_Image_Touch_Listener listener;

    public Board_Image(Context context) {
        super(context);
        init(context);
    }

    public Board_Image(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Board_Image(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Ignores the parent's specs and always reports the width and height fields, so setHeight plus
     * requestLayout is how the view is resized.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    /**
     * Example: a 1080x1920 display gives maxViewSize 1080, a 1080x1080 view and a 2160 canvas,
     * which a scale of 0.5 maps onto the 1080 view pixels.
     */
    private void init(Context context) {
        board_size = Board_Size.SIZE_19_19;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        maxViewSize = width > height ? height : width;

        width = maxViewSize;
        height = maxViewSize;
        maxCanvasSize = maxViewSize * bgZoom;

        matrix.setTranslate(0, 0);
        // Start at the minimum zoom, where the whole board fits the view.
        matrix.setScale(minZoom, minZoom);
        setImageMatrix(matrix);

        boardLayout = new ArrayList<>();
        board_draw = new Board_Draw(BitmapFactory.decodeResource(this.getResources(), R.drawable.board_kaya),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.black),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.white),
                maxCanvasSize, bgZoom,
                ContextCompat.getColor(this.getContext(), R.color.colorSelect),
                ContextCompat.getColor(this.getContext(), R.color.color_guess_red),
                ContextCompat.getColor(this.getContext(), R.color.color_guess_green),
                ContextCompat.getColor(this.getContext(), R.color.color_guess_orange));
        mGestureDetector = new GestureDetector(context, new Gesture());
        mScaleDetector = new ScaleGestureDetector(context, new Scale());

        updateImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore around concat so the board transform does not leak into later drawing
        // on the same canvas.
        canvas.save();
        canvas.concat(matrix);

        board_draw.draw(canvas, boardLayout, showSelectCorner);

        canvas.restore();
    }

    public void setBackGround(int newBackgroundId) {
        board_draw.setBackground(BitmapFactory.decodeResource(this.getResources(), newBackgroundId));
        updateImage();
    }

    public void setShowCoordinate(boolean showCoordinate) {
        board_draw.setShowCoordinate(showCoordinate);
        updateImage();
    }

    /**
     * Whichever way the mode flips, the matrix is shrunk to 0.01 so checkMatrix raises it to the
     * smallest allowed zoom, showing the whole board; the new mode is returned.
     */
    public boolean toggleSelectCorner() {
        showSelectCorner = !showSelectCorner;
        matrix.setScale(0.01f, 0.01f);
        setImageMatrix(checkMatrix());
        updateImage();
        return showSelectCorner;
    }

    public void set_force_move_on_long_press(boolean value) {
        force_move_on_long_press = value;
    }

    /**
     * The list copy is shallow, so the flags are set on the same DrawObjects the caller holds;
     * every object is cleared and only those at the given location are marked before the list is
     * redrawn.
     */
    public void selectLocation(short location) {
        List<DrawObject> showSelected = new ArrayList<>(boardLayout);

        for (DrawObject child : showSelected) {
            child.setSelected(false);
            if (child.getLocation() == location) {
                child.setSelected(true);
            }
        }

        setBoardLayout(showSelected);
    }

    /**
     * Example with maxViewSize 1080: a request of 300 becomes 540 and one of 2000 becomes 1080.
     * The matrix is re-clamped because the minimum zoom depends on height, and requestLayout makes
     * onMeasure report the new height.
     */
    public void setHeight(int newHeight) {
        if (newHeight > maxViewSize) {
            newHeight = maxViewSize;
        } else if (newHeight < (maxViewSize / 2)) {
            newHeight = (maxViewSize / 2);
        }

        height = newHeight;
        setImageMatrix(checkMatrix());

        this.requestLayout();
    }

    /**
     * x and y are fractions of the canvas, and the translation comes before the scale, so it is
     * scaled too. Example with a 2160 canvas: boardZoom 0.5 gives scale 1.0, and x 0.25 becomes a
     * shift of -540 view pixels before checkMatrix clamps it.
     */
    public void setZoom(float boardZoom, float x, float y) {
        float newZoom = minZoom / boardZoom;
        matrix.setTranslate(-x * maxCanvasSize, -y * maxCanvasSize);
        matrix.postScale(newZoom, newZoom);

        setImageMatrix(checkMatrix());
    }

    public void setBoardLayout(List<DrawObject> boardLayout) {
        this.boardLayout = boardLayout;
        updateImage();
    }

    public void set_board_size(Board_Size board_size) {
        this.board_size = board_size;
        board_draw.set_board_size(board_size);
    }

    /**
     * postInvalidate can be called from any thread; onDraw then runs later on the UI thread.
     */
    private void updateImage() {
        this.postInvalidate();
    }


    /**
     * Every event is consumed, so this view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * In corner mode one tap both leaves the mode and reports the quadrant. Otherwise the tap is
     * mapped to a location and reported as a forced or a normal move.
     */
    private void boardClicked(MotionEvent event, boolean forceMove) {
        if (showSelectCorner) {
            showSelectCorner = false;
            listener.cornerSelected(calcCorner((int) event.getX(), (int) event.getY()));
        } else {
            try {
                if (forceMove) {
                    listener.forceMove(calcStone((int) event.getX(), (int) event.getY()));
                } else {
                    listener.boardTouched(calcStone((int) event.getX(), (int) event.getY()));
                }
            } catch (IllegalPlay illegalPlay) {
                // clicked outside available locations do nothing
            }
        }
    }

    /**
     * The inverted matrix turns the view point into canvas coordinates, and Board_Draw turns each
     * axis into a line index. Indexes at or past the board size are rejected. Example on 19x19:
     * row 3, column 15 gives 3*19+15 = 72.
     */
    private short calcStone(int x, int y) throws IllegalPlay {
        float[] point = {x, y};

        Matrix inverted = new Matrix();
        matrix.invert(inverted);
        inverted.mapPoints(point);

        byte size = board_size.get_board_size();
        int column = board_draw.calculateCoordinate(point[0]);
        if (column >= size) {
            throw new IllegalPlay("board edge clicked");
        }
        int row = board_draw.calculateCoordinate(point[1]);
        if (row >= size) {
            throw new IllegalPlay("board edge clicked");
        }

        return (short) (row * board_size.get_board_size() + column);
    }

    /**
     * Uses view coordinates: 0 is top right, 1 top left, 2 bottom right, 3 bottom left. Example in
     * a 1080x1080 view: a tap at (100, 900) gives 1+2 = 3.
     */
    private byte calcCorner(int x, int y) {
        byte ret = 0;

        if (x < width / 2) ret = 1;
        if (y > height / 2) ret += 2;

        return ret;
    }

    /**
     * First clamps the scale between minZoom*viewZoom and maxZoom, rescaling around mid, then
     * clamps the translation so the canvas edges are never pulled inside the view. Example: height
     * 540 with maxViewSize 1080 gives viewZoom 0.5 and a lowest scale of 0.25.
     */
    private Matrix checkMatrix() {
        if (showSelectCorner) {
            matrix.setScale(0.01f, 0.01f);
        }

        float viewZoom = (float) height / (float) maxViewSize;
        float[] f = new float[9];
        matrix.getValues(f);

        //noinspection ConstantConditions
        if (f[0] > maxZoom || f[0] < minZoom * viewZoom) {
            float newZoom;
            if (f[0] > maxZoom)
                newZoom = maxZoom / f[0];
            else
                newZoom = minZoom * viewZoom / f[0];

            matrix.postScale(newZoom, newZoom, mid.x, mid.y);
            matrix.getValues(f);
        }

        // maxX and maxY are the most negative translations allowed, so each translation ends up in
        // [max, 0]. Examples: a 2160 canvas at scale 1.0 in a 1080 view gives -1080, and at 0.5
        // gives 0, meaning no panning.
        float maxX = -((maxCanvasSize * f[0]) - width);
        float maxY = -((maxCanvasSize * f[0]) - height);
        // Example: scale 0.25 in a 1080-wide view leaves the canvas 540 wide, so maxX is 540,
        // halved to 270, and the Math.max below forces the translation to 270.
        if (maxX > 0) {
            // board narrower than the view: keep it centred horizontally
            maxX /= 2;
        }

        //noinspection SuspiciousNameCombination
        f[Matrix.MTRANS_X] = Math.max(maxX, Math.min(f[Matrix.MTRANS_X], 0));
        f[Matrix.MTRANS_Y] = Math.max(maxY, Math.min(f[Matrix.MTRANS_Y], 0));

        // Writes into the shared matrix, and the same object is returned to the callers of
        // setImageMatrix.
        matrix.setValues(f);

        return matrix;
    }

    public void setBoardTouchListener(On_Board_Image_Touch_Listener listener) {
        this.listener = listener;
    }

    /**
     * Every onScale starts again from the matrix saved at the start and applies the total span
     * ratio, so zoom does not compound from event to event. Example: a span of 200 at the start
     * and 300 now gives 1.5 times the saved scale.
     */
    private class Scale extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float startDistance;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            savedMatrix.set(matrix);
            mid.set(detector.getFocusX(), detector.getFocusY());
            startDistance = detector.getCurrentSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            matrix.set(savedMatrix);

            float newZoom = detector.getCurrentSpan() / startDistance;

            matrix.postScale(newZoom, newZoom, mid.x, mid.y);

            setImageMatrix(checkMatrix());

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private class Gesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true from onDown lets the detector keep tracking the gesture and deliver taps,
         * long presses and scrolls.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boardClicked(event, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // A long press is reported as a forced move only while that option is on.
            if (force_move_on_long_press) boardClicked(event, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so they are
            // negated; the board moves 1.5 times as far as the finger.
            matrix.postTranslate(-distanceX * 1.5f, -distanceY * 1.5f);
            setImageMatrix(checkMatrix());
            return true;
        }

    }

    /**
     * Locations are row * size + column from calcStone; corners are 0 to 3 from calcCorner.
     */
    public interface On_Board_Image_Touch_Listener {
        void forceMove(short location);

        void boardTouched(short location);

        void cornerSelected(byte corner);
    }
}
