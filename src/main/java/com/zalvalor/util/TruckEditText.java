package com.zalvalor.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's branded EditText, twin of TruckTextView. No font resource ships with the app, so it
 * keeps the theme's typeface.
 */
public class TruckEditText extends AppCompatEditText {

    public TruckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
