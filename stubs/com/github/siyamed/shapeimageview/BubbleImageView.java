// Stand-in for android-shape-imageview (com.github.siyamed:android-shape-imageview): a plain ImageView (the image shows unmasked, without the speech-bubble outline).
package com.github.siyamed.shapeimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
