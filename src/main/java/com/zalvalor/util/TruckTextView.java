package com.zalvalor.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's branded TextView. No font resource ships with the app, so it keeps the theme's
 * typeface.
 */
public class TruckTextView extends AppCompatTextView {

    public TruckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
