/*
 * Shows the FeedFragment content under a toolbar titled with the emotions string. onCreateView
 * stacks the toolbar and the parent's view in a vertical LinearLayout and hands that layout to
 * initRootView. The back arrow navigates up.
 */
package ru.briberia.android.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import ru.briberia.android.R
import ru.briberia.android.utils.extensions.dp

/**
 * Экран эмоций
 */
class UserEmotionsFragment : FeedFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView {
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(Toolbar(context).apply {
                    setTitle(R.string.emotions)
                    setBackgroundResource(R.color.main)
                    elevation = dp(3).toFloat()
                    setTitleTextColor(ContextCompat.getColor(context, R.color.regular))
                    setTitleTextAppearance(context, R.style.ToolbarTitle)
                    setNavigationIcon(R.drawable.back_primary)
                    contentInsetStartWithNavigation = 0
                    setNavigationOnClickListener {
                        // Uses navigateUp, whereas the single-post screen pops the back stack.
                        findNavController().navigateUp()
                    }
                })
                // The parent's onCreateView runs inside the builder, so its feed view is created
                // after the toolbar and placed below it.
                addView(super.onCreateView(inflater, container, savedInstanceState))
            }
        }
    }
}
