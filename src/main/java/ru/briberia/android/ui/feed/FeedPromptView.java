/*
 * Builds a card showing a question and two answer buttons for one of four prompt kinds, and can
 * slide to a new prompt in place. The constructor wraps a ViewSwitcher with slide animations above
 * a 4dp divider. createPrompt lays out the title and a button row, while createButton gives each
 * button an id and label specific to its prompt kind. Every button sends its click through this
 * view to the single listener from setOnButtonClickListener, so the caller tells buttons apart by
 * view id. showNextPage appends a new prompt page and animates to it.
 */
package ru.briberia.android.ui.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ru.briberia.android.R;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;

/*
  Must be used in FrameLayout(it requires width to be MP)
*/

public class FeedPromptView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "FeedPromptView";

    // prompts types
    public static final int TYPE_FEED_SETTINGS = 0;
    /**
     * Only TYPE_FEED_SETTINGS and TYPE_LIKE_APP can form the first page in the constructor; the
     * other two types appear only through showNextPage.
     */
    public static final int TYPE_LIKE_APP = 1;
    public static final int TYPE_RATE_APP = 2;
    public static final int TYPE_WRITE_TO_DEV = 3;

    private ViewSwitcher viewSwitcher;

    /**
     * One receiver for the clicks of every button; while it is null, clicks are dropped.
     */
    private View.OnClickListener onButtonClickListener;

    public FeedPromptView(@NonNull Context context, int type) {
        super(context);

        // Only -1 is logged, but any value other than the first two types also adds no first page,
        // leaving the switcher empty.
        if (type == -1) {
            Log.w(TAG, "Unknown prompt type was passed, FeedPromptView won't be fully rendered");
        }

        // Fills the parent's width and wraps the prompt's height; this is why the parent must be a
        // FrameLayout that allows match-parent width.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorStatesBg));

        viewSwitcher = new ViewSwitcher(getContext());
        LayoutParams sParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 4dp bottom margin matches the 4dp divider added below, so the divider sits under the
        // prompt instead of over it.
        sParams.bottomMargin = MainUtil.dp(4);
        viewSwitcher.setLayoutParams(sParams);
        // When showNext runs, pages enter from the right and leave to the left.
        viewSwitcher.setInAnimation(getContext(), R.anim.slide_in_right);
        viewSwitcher.setOutAnimation(getContext(), R.anim.slide_out_left);

        if (type == TYPE_FEED_SETTINGS) {
            viewSwitcher.addView(createPrompt(TYPE_FEED_SETTINGS));
        } else if (type == TYPE_LIKE_APP) {
            viewSwitcher.addView(createPrompt(TYPE_LIKE_APP));
        }

        this.addView(viewSwitcher);

        // Added after the switcher so it is drawn last, and pinned to the bottom edge by its
        // gravity.
        View line = new View(getContext());
        line.setBackgroundResource(R.drawable.feed_divider);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, MainUtil.dp(4));
        lineParams.gravity = Gravity.BOTTOM;
        line.setLayoutParams(lineParams);
        this.addView(line);
    }

    public void showNextPage(int type) {
        // The page must be added before showNext, so that showNext has a page to move to; the
        // earlier page stays a child of the switcher.
        viewSwitcher.addView(createPrompt(type));
        viewSwitcher.showNext();
    }

    public void setOnButtonClickListener(OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    private LinearLayout createPrompt(int type) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(getContext());
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Title gets 22dp of space above and 8dp below, and is centred horizontally at 17sp.
        tParams.topMargin = MainUtil.dp(22);
        tParams.bottomMargin = MainUtil.dp(8);
        title.setLayoutParams(tParams);
        title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.regular));
        title.setTypeface(ResourcesCompat.getFont (getContext(), R.font.roboto_regular));

        // There is no default case, so an unknown type leaves the title empty.
        switch (type) {
            case TYPE_FEED_SETTINGS:
                title.setText(R.string.want_to_edit_feed);
                break;
            case TYPE_LIKE_APP:
                title.setText(R.string.do_you_like_the_app);
                break;
            case TYPE_RATE_APP:
                title.setText(R.string.you_help_project_if_rate_app);
                break;
            case TYPE_WRITE_TO_DEV:
                title.setText(R.string.write_to_us_your_app_improvements);
                break;
        }

        container.addView(title);

        LinearLayout bContainer = new LinearLayout(getContext());
        bContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bContainerParams.bottomMargin = MainUtil.dp(13);
        bContainer.setLayoutParams(bContainerParams);
        bContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        // The negative button is added first, placing it on the left of the row with the positive
        // button on the right.
        bContainer.addView(createButton(type, false)); // negative
        bContainer.addView(createButton(type, true)); // positive

        container.addView(bContainer);

        return container;
    }

    private TextView createButton(int type, boolean positive) {
        TextView button = new TextView(getContext());

        // Reads the theme's selectableItemBackground to give the plain text button the standard
        // touch feedback; the TypedArray is recycled once the drawable is taken.
        int[] attrs = new int[] { android.R.attr.selectableItemBackground };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        button.setBackground(typedArray.getDrawable(0));
        typedArray.recycle();

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_regular));

        // A width of 0 with weight 1 splits the row evenly between the two buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Clicks come to this view's onClick, which forwards them to the stored listener.
        button.setOnClickListener(this);
        button.setGravity(Gravity.CENTER);

        params.weight = 1f;

        // Margins mirror across the pair, 16dp on each outer edge and 8dp on each inner edge,
        // leaving 16dp between the buttons.
        if (!positive) {
            params.rightMargin = MainUtil.dp(8);
            params.leftMargin = MainUtil.dp(16);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));

            switch (type) {
                case TYPE_FEED_SETTINGS:
                    // Each id encodes both the prompt kind and the answer, so the listener can
                    // work out which choice was tapped.
                    button.setId(R.id.feed_settings_negative);
                    button.setText(R.string.no_ty);
                    break;
                case TYPE_LIKE_APP:
                    button.setId(R.id.like_app_negative);
                    button.setText(R.string.no);
                    break;
                case TYPE_RATE_APP:
                    button.setId(R.id.app_rate_negative);
                    button.setText(R.string.dont_want);
                    break;
                case TYPE_WRITE_TO_DEV:
                    button.setId(R.id.write_to_dev_negative);
                    button.setText(R.string.not_now);
                    break;
            }
        } else {
            params.leftMargin = MainUtil.dp(8);
            params.rightMargin = MainUtil.dp(16);

            button.setTextColor(ContextCompat.getColor(getContext(), R.color.nav_menu_badge));

            switch (type) {
                case TYPE_FEED_SETTINGS:
                    button.setId(R.id.feed_settings_positive);
                    button.setText(R.string.yes_edit);
                    break;
                case TYPE_LIKE_APP:
                    button.setId(R.id.like_app_positive);
                    button.setText(R.string.yes);
                    break;
                case TYPE_RATE_APP:
                    button.setId(R.id.app_rate_positive);
                    button.setText(R.string.good);
                    break;
                case TYPE_WRITE_TO_DEV:
                    button.setId(R.id.write_to_dev_positive);
                    button.setText(R.string.write);
                    break;
            }
        }

        button.setLayoutParams(params);
        button.setPadding(MainUtil.dp(16), MainUtil.dp(8), MainUtil.dp(16), MainUtil.dp(8));

        return button;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked button itself, so the listener can read its id.
        if (onButtonClickListener != null) {
            onButtonClickListener.onClick(v);
        }
    }
}
