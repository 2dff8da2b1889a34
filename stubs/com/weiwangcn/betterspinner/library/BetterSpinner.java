// Stand-in for BetterSpinner (com.weiwangcn.betterspinner): an AutoCompleteTextView used as a spinner; it cannot be typed into, a tap shows the adapter's whole list, and the picked item becomes its text.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setClickable(true);
    }

    /** The text never narrows the list; every item stays offered. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }
}
