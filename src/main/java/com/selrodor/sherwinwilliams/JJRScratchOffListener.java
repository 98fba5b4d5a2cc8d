package com.selrodor.sherwinwilliams;

import android.view.View;

/**
 * Custom interface for finishing scratch off task
 **/
public interface JJRScratchOffListener {
    /**
     * Called once when the sticker counts as scratched off.
     */
    void scratchComplete(View v);
}
