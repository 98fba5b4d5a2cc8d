package com.selrodor.sherwinwilliams;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * View for holding the scratch off sticker
 */
public class JJRScratchOffSticker extends ImageView {

    private JJRScratchOffListener mListener;
    private ArrayList<Point> mPoints = new ArrayList<>();
    private Point fromPoint;
    private float mProgress = 0;
    private boolean mFinished;

    /**
     * Default constructor to initialize the view
     * @param context
     * @param attributeSet
     */
    public JJRScratchOffSticker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public JJRScratchOffListener getListener() {
        return mListener;
    }

    public void setListener(JJRScratchOffListener listener) {
        this.mListener = listener;
    }

    /**
     * This function is called to handle scratches
     * @param event The action to scratch off the sticker
     * @return true if the task was successfully handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move events scratch. After completion, every touch returns false.
        if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)  && !mFinished) {
            // Get touched position
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Get current drawing cache
            buildDrawingCache();
            Bitmap bmp = getDrawingCache();
            // A mutable ARGB_8888 copy is drawn on and then set as the image, so each scratch
            // builds on the previous one.
            Bitmap bmpCopy = bmp.copy(Bitmap.Config.ARGB_8888, true);

            // Figure out distance we've scratched since last touch
            if (fromPoint != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                // Erase a line from the last point with a transparent SRC paint
                Canvas c = new Canvas(bmpCopy);
                Paint p = new Paint();
                // SRC writes the paint's pixels instead of blending. setColor after setAlpha sets
                // alpha to 0, so the stroke leaves fully transparent pixels.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                p.setAlpha(50);
                p.setColor(Color.TRANSPARENT);
                p.setStrokeWidth(13.0f);
                // Progress is the straight-line length of each stroke segment. For example,
                // (10,10) to (13,14) adds 5. Completion needs more than 2200 in total.
                c.drawLine(fromPoint.x, fromPoint.y, x, y, p);

                // Update our progress
                mProgress += Math.sqrt(Math.pow((x - fromPoint.x), 2) + Math.pow((y - fromPoint.y), 2));
            }

            // Handle our new point
            fromPoint = new Point(x, y);

            // Only handle points not seen before
            if (!mPoints.contains(fromPoint)) {
                // Duplicates are found by Point equality. contains() scans the whole list, which
                // grows with every new point.
                mPoints.add(fromPoint);

                boolean colored = false;
                // Check the touched pixel for any colour
                if (x < bmpCopy.getWidth() && y < bmpCopy.getHeight()
                    && x > 0 && y > 0) {
                    // x and y must be strictly positive, so row 0 and column 0 are never sampled.
                    // "Colored" means any non-zero RGB, whatever the alpha.
                    int current = bmpCopy.getPixel(x, y);
                    int red = Color.red(current);
                    int blue = Color.blue(current);
                    int green = Color.green(current);
                    if (red != 0 || blue != 0 || green != 0) {
                        colored = true;
                    }

                    if (colored && mListener != null && mProgress > 2200 && !mFinished) {
                        // The flag is set before the callback, so the listener fires at most once.
                        mFinished = true;
                        mListener.scratchComplete(this);
                    }
                }
            }

            // Draw it back
            setImageBitmap(bmpCopy);

            // Clean up
            destroyDrawingCache();
            // Returning true on ACTION_DOWN is what keeps move events coming.
            return true;
        }
        return false;
    }

}
