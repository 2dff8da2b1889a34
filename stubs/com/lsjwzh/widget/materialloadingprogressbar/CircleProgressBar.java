// Stand-in for MaterialLoadingProgressBar (com.lsjwzh:materialloadingprogressbar): the framework's spinning indeterminate ProgressBar.
package com.lsjwzh.widget.materialloadingprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Unlike the library's own view, which extends ImageView and draws its circle itself, this is the
 * framework's ProgressBar spinner.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
