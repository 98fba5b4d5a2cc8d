/*
 * Shows the info screen from one fixed layout. The fragment keeps no state, restores nothing from
 * savedInstanceState and only builds its view when the fragment manager asks.
 */
package com.selrodor.sherwinwilliams;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Info screen: the app's info text on a dark background, under the white menu button.
 */
public class CUEInfoFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself, and container is used only for the layout parameters.
        return inflater.inflate(R.layout.cueinfo_fragment, container, false);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
