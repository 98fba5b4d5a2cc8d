/*
 * Callback a scratch-off view invokes when scratching counts as complete.
 */
package com.selrodor.genoa;

import android.view.View;

public interface JJRScratchOffListener {
    public void scratchComplete(View v);
}
