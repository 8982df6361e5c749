// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout activity_with_tabs.
package kotlinx.android.synthetic.main.activity_with_tabs.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.R

// Like the generated accessors, these give null (a platform type) when the view holds no such child.

val View.appbar
    get() = AppBarLayout::class.java.cast(findViewById<View>(R.id.appbar))

val View.pager
    get() = ViewPager::class.java.cast(findViewById<View>(R.id.pager))

val View.tabs
    get() = TabLayout::class.java.cast(findViewById<View>(R.id.tabs))
