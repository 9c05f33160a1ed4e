/*
 * Draws a horizontally centred row of dots in which one highlighted dot bounces back and forth,
 * moving every 300 ms. A Handler reposts a runnable that advances currentDot by step, reverses
 * step at either end and invalidates, so onDraw repaints with the new highlight. restartAnimation
 * resets the position and keeps a single callback chain; attaching restarts the animation and
 * detaching stops it. onMeasure fixes the height to one dot plus vertical padding.
 */
package com.jaldelio.duplicatephotofileremover.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jaldelio.duplicatephotofileremover.R;

public class DotProgres extends View {

    /**
     * Bounds the bouncing index; onDraw draws this many dots.
     */
    private int dotsCount = 5;
    private Handler handler = new Handler();
    /**
     * Index of the highlighted dot. It is -1 only between restartAnimation and the first tick.
     */
    private int currentDot = 0;

    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int height;
    private int width;
    private float dotRadius; //- radius of the dot
    private int dotSpacing = 7; //- space between dots

    /**
     * Either +1 or -1: the direction currentDot moves on each tick.
     */
    private int step = 1;

    public DotProgres(Context context) {
        super(context);
        init(context);
    }

    public DotProgres(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotProgres(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 5;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(context.getResources().getColor(R.color.colorAccent));
        normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        normalPaint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));

        // Starts ticking at construction; onAttachedToWindow restarts it once the view is
        // attached.
        restartAnimation();
    }

    /**
     * Each tick moves one dot and bounces at the ends: with 5 dots the highlight runs
     * 0,1,2,3,4,3,2,1,0,1 and so on. With a single dot, dotsCount - 2 is negative, so the index
     * stays at 0.
     */
    private Runnable animationTask = new Runnable() {
        private int stepDelay = 300;

        @Override
        public void run() {
            currentDot = currentDot + step;

            if(currentDot < 0){
                step = 1;
                currentDot = step;
            }else if(currentDot > dotsCount - 1){
                if((dotsCount - 2)  >= 0){
                    step = -1;
                    currentDot = dotsCount - 2;
                }else{
                    step = 1;
                    currentDot = 0;
                }
            }

            invalidate();
            // Reposts itself while the view is attached; restartAnimation and
            // onDetachedFromWindow remove pending runs.
            handler.postDelayed(this, stepDelay);
        }
    };

    /**
     * Removing the pending run first keeps a single callback chain, so repeated calls don't speed
     * the animation up.
     */
    public void restartAnimation() {
        // Starts at -1, stepping forward, so the first tick lands on dot 0.
        currentDot = -1;
        step = 1;
        handler.removeCallbacks(animationTask);
        handler.post(animationTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repost loop, so the runnable no longer invalidates a detached view.
        handler.removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row, whose width is dotsCount diameters plus dotsCount - 1 gaps. With width
        // 200, 5 dots, radius 5 and spacing 7, the row is 5*10 + 4*7 = 78 wide. xPos then starts
        // at (200 - 78) / 2 = 61 and advances by 17: 61, 78, 95, 112, 129.
        float xPos = ((float) width - (((float) dotsCount * (dotRadius * 2f)) + ((float) (dotsCount - 1) * dotSpacing))) / 2.0f;
        float yPos = height / 2;

        for (int i = 0; i < dotsCount ; i++) {
            if(i == currentDot) {
                canvas.drawCircle(xPos, yPos, dotRadius, activePaint);
            }else{
                canvas.drawCircle(xPos, yPos, dotRadius, normalPaint);
            }

            xPos = xPos + (dotRadius * 2) + dotSpacing;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width  = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the height is one dot's diameter plus vertical padding,
        // which is 10 pixels plus padding for radius 5.
        height = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(width , height);
    }

    /**
     * Triggers no redraw or restart. The next tick's bounds check pulls an out-of-range index
     * back: for example, from 4 moving up with a new count of 3, it goes to 1 and moves down.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }
}
