/*
 * Provides an action-bar styled refresh icon that can spin. The rotation is loaded once, started
 * with an unlimited repeat count and stopped by dropping that count to zero.
 */
package ru.briberia.android.ui.other;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import ru.briberia.android.R;

public class RefreshView extends AppCompatImageView {

    private RotateAnimation rotateAnimation;

    public RefreshView(Context context) {
        super(context, null, android.R.attr.actionButtonStyle);
        setImageResource(R.drawable.ic_refresh);

        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        // The fixed one-second duration replaces whatever duration the animation resource sets.
        rotateAnimation.setDuration(1000L);
    }


    public void startRotateAnimation() {
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        startAnimation(rotateAnimation);
    }

    public void stopRotateAnimation() {
        // Lets the turn in progress finish instead of cutting it off mid-rotation.
        rotateAnimation.setRepeatCount(0);
    }

}
