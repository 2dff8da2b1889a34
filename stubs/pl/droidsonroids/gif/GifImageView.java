// Stand-in for android-gif-drawable (pl.droidsonroids.gif): an ImageView that plays its android:src GIF with the framework's ImageDecoder / AnimatedImageDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.getResources(), src));
                setImageDrawable(drawable);
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
            } catch (IOException e) {
                // The frame the framework already loaded from android:src stays shown.
                Log.w("GifImageView", "cannot decode the GIF", e);
            }
        }
    }
}
