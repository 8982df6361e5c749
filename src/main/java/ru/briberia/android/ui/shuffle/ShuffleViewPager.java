/*
 * A ViewPager whose touch handling can be switched off so that swipes cannot move pages while
 * disabled; swiping starts enabled.
 */
package ru.briberia.android.ui.shuffle;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShuffleViewPager extends ViewPager {

	private boolean isSwipingEnabled;

	public ShuffleViewPager(@NonNull Context context) {
		super(context);
		isSwipingEnabled = true;
	}

	public ShuffleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		isSwipingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, both methods return false, so the pager neither intercepts touches from
		// its children nor consumes its own, and the children still receive them.
		if (isSwipingEnabled) {
			return super.onInterceptTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isSwipingEnabled) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	public void enableSwiping() {
		isSwipingEnabled = true;
	}

	public void disableSwiping() {
		isSwipingEnabled = false;
	}
}
