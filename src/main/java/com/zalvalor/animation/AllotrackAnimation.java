package com.zalvalor.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.zalvalor.trackn.R;

/**
 * Shakes a view sideways to point out an invalid entry.
 */
public class AllotrackAnimation {

    public void shake(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
    }
}
