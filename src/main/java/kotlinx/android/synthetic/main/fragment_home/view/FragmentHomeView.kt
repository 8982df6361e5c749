// Stands in for the code the kotlin-android-extensions plugin generated for layout fragment_home (View accessors).
package kotlinx.android.synthetic.main.fragment_home.view

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.R

/**
 * These extend View rather than Fragment, so they search only the subtree of the view they are
 * called on, and each declares a non-null result type. A view of another type under the id throws
 * ClassCastException.
 */
val View.appbar: AppBarLayout
    get() = findViewById(R.id.appbar)

val View.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val View.filtersBtn: Button
    get() = findViewById(R.id.filtersBtn)

val View.tabs: TabLayout
    get() = findViewById(R.id.tabs)

val View.pager: ViewPager
    get() = findViewById(R.id.pager)

val View.showNewPosts: Button
    get() = findViewById(R.id.showNewPosts)
