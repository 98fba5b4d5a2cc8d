/*
 * Inflates the light show layout and registers itself as the listener of the scratch-off sticker
 * in it. When the sticker reports completion, scratchComplete hides the view it was given.
 */
package com.selrodor.genoa;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The light show screen: a scratch-off sticker over the show's message. Once the sticker counts
 * as scratched off it is hidden, which shows the message under it.
 */
public class JJRLightShowActivity extends Fragment implements JJRScratchOffListener {

    /**
     * True when JJRMenuActivity.resetLightShow made this screen rather than navigation.
     */
    private boolean mStartedFromReset;

    public void setStartedFromReset(boolean startedFromReset) {
        mStartedFromReset = startedFromReset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is set on every inflation, because a recreated view holds a new sticker
        // with no listener.
        View v = inflater.inflate(R.layout.jjrlightshow_fragment, container, false);
        ((JJRScratchOffSticker) v.findViewById(R.id.lightshow_sticker)).setListener(this);
        return v;
    }

    @Override
    public void scratchComplete(View v) {
        // v is the view handed back by the sticker, and GONE also drops it from layout.
        v.setVisibility(View.GONE);
    }
}
