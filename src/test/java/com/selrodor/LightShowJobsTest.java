/*
 * Drives the launched app's scratch-off sticker with touch events and reads its bitmap's pixels to
 * check what it erased. The test keeps its own tally of finger path length alongside each event,
 * and uses it to bound when the sticker hides. Drawing runs in native graphics mode, so erased
 * pixels really change alpha.
 */
package com.selrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The light show screen's scratch-off sticker, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightShowJobsTest {

    private View sticker;
    private int lastX;
    private int lastY;
    /**
     * This is the total straight-line length of moves in px. A down moves the start point but adds
     * nothing.
     */
    private double scratched;

    @Before
    public void startLightShow() throws Exception {
        sticker = App.launch().get().findViewById(App.id("id", "lightshow_sticker"));
        // The distances below assume the sticker is laid out at 320 × 200 px.
        assertEquals(320, sticker.getWidth());
        assertEquals(200, sticker.getHeight());
    }

    /** Moves the finger to (x, y), as a drag does, and counts the length scratched. */
    private boolean drag(int action, int x, int y) {
        if (action == MotionEvent.ACTION_MOVE) {
            // A move from (10, 20) to (20, 20), for example, adds 10.
            scratched += Math.hypot(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        // The returned value tells whether the sticker handled the event.
        return sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int pixel(int x, int y) {
        // This reads the sticker's own bitmap, where a scratch sets pixels to alpha 0.
        return ((BitmapDrawable) ((android.widget.ImageView) sticker).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void scratchingMoreThan2200PxHidesTheSticker() {
        drag(MotionEvent.ACTION_DOWN, 10, 20);
        // There are 30 moves of 10 px along y = 20, so the row scratches 300 px.
        for (int x = 20; x <= 310; x += 10) {
            drag(MotionEvent.ACTION_MOVE, x, 20);
        }
        // the path is erased, the rest keeps its colour
        assertEquals(0, Color.alpha(pixel(150, 20)));
        assertEquals(255, Color.alpha(pixel(150, 60)));
        // lifting the finger and touching down elsewhere erases nothing in between
        drag(MotionEvent.ACTION_DOWN, 10, 40);
        // (160, 30) lies between the two rows, and alpha 255 shows that the jump drew no line.
        assertEquals(255, Color.alpha(pixel(160, 30)));

        // Rows at y = 40, 60 and so on add 300 px each, plus about 300.7 for each jump back to x =
        // 10. The tally reaches 600, 1200.7 and 1801.3 after rows 40, 60 and 80, and passes 2200
        // near (110, 100).
        for (int y = 40; sticker.getVisibility() == View.VISIBLE && y < 200; y += 20) {
            for (int x = 10; sticker.getVisibility() == View.VISIBLE && x <= 310; x += 10) {
                assertTrue(drag(MotionEvent.ACTION_MOVE, x, y));
                // The sticker may hide only after more than 2200 px, never before.
                assertTrue(scratched > 2200 || sticker.getVisibility() == View.VISIBLE);
            }
        }
        assertEquals(View.GONE, sticker.getVisibility());
        // It must also hide before 2600 px, that is, before the row at y = 100 ends.
        assertTrue(scratched < 2600);
    }

    @Test
    public void repeatedEdgeAndOutsidePointsDoNotComplete() {
        // The down point (160, 100) sits in the middle of the bitmap.
        drag(MotionEvent.ACTION_DOWN, 160, 100);
        // about 2600 px up and down outside the bitmap, where the two points repeat
        for (int i = 0; i < 14; i++) {
            drag(MotionEvent.ACTION_MOVE, 400, i % 2 == 0 ? 10 : 190);
        }
        // The tally is 256.3 px to (400, 10), then 13 legs of 180 px, about 2596 in all.
        assertTrue(scratched > 2200);
        // coloured points on column 0 and row 0, each reached from outside, then a repeated one
        drag(MotionEvent.ACTION_MOVE, -50, 50);
        drag(MotionEvent.ACTION_MOVE, 0, 100);
        drag(MotionEvent.ACTION_MOVE, 100, -50);
        drag(MotionEvent.ACTION_MOVE, 150, 0);
        // (160, 100) was already scratched by the down event, so it is the repeated point.
        drag(MotionEvent.ACTION_MOVE, 160, 100);
        // (100, 250) lies below the 200 px height, outside the bitmap.
        drag(MotionEvent.ACTION_MOVE, 100, 250);
        assertEquals(View.VISIBLE, sticker.getVisibility());

        // a new point on colour completes
        drag(MotionEvent.ACTION_MOVE, 250, 180);
        assertEquals(View.GONE, sticker.getVisibility());
        // Once GONE, the sticker no longer handles touches, so dispatch returns false.
        assertFalse(drag(MotionEvent.ACTION_MOVE, 260, 180));
    }
}
