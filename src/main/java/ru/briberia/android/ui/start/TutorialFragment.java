/*
 * Shows a four-page tutorial that moves forward by button tap or left swipe and back by right
 * swipe, then opens the EULA screen from FAQFragment. The page field holds the shown page, from 1
 * to 4, and every move goes through getNext, which increments it first. Because page starts at 0,
 * the first call shows page 1.
 */
package ru.briberia.android.ui.start;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.faq.FAQFragment;
import ru.briberia.android.utils.HTMLUtils;
import ru.briberia.android.utils.OnSwipeTouchListener;

public class TutorialFragment extends BaseFragment {
	private int page;

	private TextView titleView;
	private TextView textView;
	private ImageView deerView;
	private TextView pagingView;
	private TextView btnNext;
	private ImageView numberView;

	/**
	 * All three arrays are indexed by page - 1, so each must hold exactly one entry per page, four
	 * in all.
	 */
	@StringRes private int titles[] = { R.string.hello, R.string.here, R.string.talk, R.string.about_you };
	@StringRes private int texts[] = { R.string.welcome_text_1, R.string.welcome_text_2, R.string.welcome_text_3, R.string.welcome_text_4 };
	@DrawableRes private int numbers[] = { R.drawable.tutorial_number_1, R.drawable.tutorial_number_2, R.drawable.tutorial_number_3, R.drawable.tutorial_number_4 };

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		titleView = (TextView) findViewById(R.id.title);
		textView = (TextView) findViewById(R.id.text);
		deerView = (ImageView) findViewById(R.id.deer);
		pagingView = (TextView) findViewById(R.id.paging);
		btnNext = (TextView) findViewById(R.id.next);
		numberView = (ImageView) findViewById(R.id.number);

		getNext();

		rootView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeLeft() {
				getNext();
			}

			@Override
			public void onSwipeRight() {
				// Going back subtracts 2 because getNext then adds 1: from page 3 this shows page
				// 1. On page 1 a right swipe does nothing.
				if (page > 1) {
					page = page - 2;
					getNext();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNext();
			}
		});
	}

	private void getNext() {
		page++;

		// Once page reaches 5, the tutorial is reported as passed and the EULA fragment is shown.
		if (page < 5) {
			titleView.setText(titles[page - 1]);
			textView.setText(HTMLUtils.fromHtml(getString(texts[page - 1])));
			pagingView.setText(getString(R.string.paging, page));
			numberView.setImageResource(numbers[page - 1]);

			// Only the last page shows the deer image and uses the final button label.
			deerView.setVisibility(page == 4 ? View.VISIBLE : View.GONE);
			btnNext.setText(page == 4 ? "Ура!" : "Далее");

			BribeRiaApp.sendEvent("tutorial", "next", page + "");
		} else {
			BribeRiaApp.sendEvent("tutorial", "passed");
			showFragment(FAQFragment.getEULA(true));
		}
	}
}
