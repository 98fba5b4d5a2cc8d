package com.selrodor.sherwinwilliams;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * A TextView that shrinks its text to fit its size, where the platform can (API 26 and up).
 */
public class JJRAutoResizeTextView extends TextView
{
    /**
     * Only this constructor is provided, the one used when the view is inflated from XML with
     * attributes.
     */
    public JJRAutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // API 26 (O) added setAutoSizeTextTypeWithDefaults. Below that the call would fail, so
        // older platforms keep the fixed text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
