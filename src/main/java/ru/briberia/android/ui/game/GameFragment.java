/*
 * Shows a promotional screen for another app inside the main activity. On view creation it swaps
 * the activity background to the game art, hides the toolbar shadow and wires a download button.
 * The button opens a store listing and dims and shrinks while pressed. An image view cycles three
 * drawables in an endless fade-out/fade-in loop, where each alpha animation's end listener starts
 * the other. The options-menu hook gives the toolbar the same art, and onDestroyView puts the
 * toolbar, shadow and background back.
 */
package ru.briberia.android.ui.game;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import ru.briberia.android.R;
import ru.briberia.android.ui.MainActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.ViewUtil;

public class GameFragment extends BaseFragment {

    /**
     * Index of the next drawable to swap in, not the one on screen; starting at 1 makes the first
     * swap show game_image_2.
     */
    private int index = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((MainActivity) activity).getMainCoordinator().setBackgroundResource(R.drawable.game_bg);
        // Hidden here and shown again in onDestroyView, so the two calls must stay paired.
        ViewUtil.viewGone(((MainActivity) activity).getToolbarShadow());

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        Button button = (Button) findViewById(R.id.download);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is a package id with a referrer query appended, passed as one
                // string.
                MainUtil.openGooglePlay(getContext(), "ru.briberia.quester.ok&referrer=utm_source%3Dapp_mainmenu%26utm_medium%3Dmainmenu");
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP are handled: the button fades to 0.3 alpha and 95% scale on
                // press and animates back on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().alpha(0.3f).scaleX(0.95f).scaleY(0.95f).setInterpolator(new DecelerateInterpolator()).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.animate().alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new AccelerateInterpolator()).start();
                }

                // Returning false leaves the event unconsumed, so the button still gets it and the
                // click listener still fires.
                return false;
            }
        });

        final int[] images = {R.drawable.game_image_1, R.drawable.game_image_2, R.drawable.game_image_3};
        final Animation animIn = new AlphaAnimation(0f, 1f);
        final Animation animOut = new AlphaAnimation(1f, 0f);
        animIn.setInterpolator(getContext(), android.R.interpolator.decelerate_quad);
        animOut.setInterpolator(getContext(), android.R.interpolator.accelerate_quad);
        // With the 750 ms offset, each image stays fully visible for 750 ms after fading in, then
        // fades out over 2700 ms; one image takes 6150 ms in all.
        animOut.setStartOffset(750);
        animOut.setDuration(2700);
        animIn.setDuration(2700);

        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace from index 1: shows images[1] and index becomes 2; then images[2] and
                // index becomes 3, reset to 0; then images[0] and index is 1 again.
                imageView.setImageResource(images[index++]);
                if (index == 3) index = 0;
                imageView.startAnimation(animIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closes the loop: fade-in end starts fade-out, whose end swaps the image and
                // starts fade-in.
                imageView.startAnimation(animOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the cycle by fading out whatever image the layout shows first.
        imageView.startAnimation(animOut);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setTitle(null);
        // Uses the same drawable as the coordinator background so the toolbar blends into the
        // screen.
        getToolbar().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.game_bg));
    }

    @Override
    public void onDestroyView() {
        // Undoes the changes from onViewCreated and onCreateOptionsMenu before the view goes away.
        getToolbar().setBackground(null);
        ViewUtil.viewShow(((MainActivity) activity).getToolbarShadow());
        ((MainActivity) activity).getMainCoordinator().setBackgroundResource(R.drawable.main_activity_bg);

        super.onDestroyView();
    }
}
