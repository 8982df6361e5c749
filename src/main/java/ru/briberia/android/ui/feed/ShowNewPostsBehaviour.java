/*
 * Positions a view just below its anchor by translation and shifts it with vertical nested
 * scrolling. layoutDependsOn ties the child to the view named as its layout anchor.
 * onDependentViewChanged stores that anchor's bottom edge, which onMeasureChild applies as the
 * base offset and onNestedPreScroll uses as the bounds.
 */
package ru.briberia.android.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class ShowNewPostsBehaviour<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Bottom edge of the anchor in parent pixels; reset to 0 when the anchor is removed.
     */
    private float anchorViewBottom = 0.0f;

    public ShowNewPostsBehaviour() {
       super();
    }

    public ShowNewPostsBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Only the view whose id equals the child's layout anchor id counts as a dependency.
        return lp.getAnchorId() == dependency.getId();
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, V child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Re-applies the base offset on every measure, which undoes any scroll-driven shift.
        child.setTranslationY(anchorViewBottom);
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        anchorViewBottom = dependency.getBottom();
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        anchorViewBottom = 0f;
        super.onDependentViewRemoved(parent, child, dependency);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Clamps the translation between anchorViewBottom minus the child's height and
        // anchorViewBottom. Example: with bottom 100, height 40 and translation 100, dy 30 gives
        // 70; another dy 30 would give 40, clamped to 60.
        child.setTranslationY(Math.max(anchorViewBottom - child.getHeight(), Math.min(anchorViewBottom, child.getTranslationY() - dy)));
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        // Tracks only gestures whose axes are exactly vertical; horizontal or combined axes are
        // ignored.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
