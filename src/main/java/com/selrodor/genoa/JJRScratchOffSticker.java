/*
 * An image view the user scratches away with a finger. On each down or move event it copies the
 * view's drawing cache and clears a 13 px transparent line from the last point. It then shows the
 * copy as its image, so the erasures build up. Line lengths add up to a progress value. Once
 * progress passes 2200 and the touch lands on a pixel that is not black, the listener is told
 * once.
 */
package com.selrodor.genoa;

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

public class JJRScratchOffSticker extends ImageView {

    private Point fromPoint;
    /**
     * Total length in pixels of all line segments erased so far, summed over move events.
     */
    private float mProgress = 0.0f;
    private JJRScratchOffListener mListener;
    private boolean mFinished;
    /**
     * Every distinct point touched; a point seen before skips the completion check.
     */
    private ArrayList<Point> mPoints = new ArrayList<>();

    public JJRScratchOffSticker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public JJRScratchOffListener getListener() {
        return mListener;
    }

    public void setListener(JJRScratchOffListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFinished) {
                // After completion, further touches are refused and not consumed.
                return false;
            }

            Bitmap bitmap;
            int pixel, redValue, blueValue, greenValue;
            int X = (int) event.getX();
            int Y = (int) event.getY();

            buildDrawingCache();
            bitmap = this.getDrawingCache();
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            if (fromPoint != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                Canvas canvas = new Canvas(mutableBitmap);
                Paint p = new Paint();

                // setColor(TRANSPARENT) also sets alpha to 0, overriding setAlpha(50). With SRC
                // mode, the 13 px line writes fully transparent pixels.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                p.setAlpha(50);

                p.setColor(Color.TRANSPARENT);
                p.setStrokeWidth(13);

                canvas.drawLine(fromPoint.x, fromPoint.y, X, Y, p);

                // Adds the Euclidean segment length, e.g. from (10,10) to (13,14) gives sqrt(9+16)
                // = 5.
                mProgress += Math.sqrt(Math.pow(X - fromPoint.x, 2) + Math.pow(Y - fromPoint.y, 2));
            }
            fromPoint = new Point(X, Y);

            if (!mPoints.contains(fromPoint)) {

                mPoints.add(fromPoint);
                // The bounds test leaves out row 0 and column 0 as well as any point outside the
                // bitmap.
                if ((X < mutableBitmap.getWidth() && Y < mutableBitmap.getHeight() && X > 0 && Y > 0)) {

                    pixel = mutableBitmap.getPixel(X, Y);
                    redValue = Color.red(pixel);
                    blueValue = Color.blue(pixel);
                    greenValue = Color.green(pixel);

                    // Erased pixels are written as TRANSPARENT, whose value is 0, so all three
                    // channels read 0; completion needs an unerased pixel that is not black and
                    // more than 2200 px of strokes.
                    if ((redValue != 0 || blueValue != 0 || greenValue != 0) && mListener != null && mProgress > 2200 && !mFinished) {
                        mFinished = true;
                        mListener.scratchComplete(this);
                    }
                }
            }


            // The edited copy becomes the image, so the next event's drawing cache already holds
            // every earlier erasure.
            this.setImageBitmap(mutableBitmap);
            destroyDrawingCache();
            return true;
        }
        return false;
    }
}
