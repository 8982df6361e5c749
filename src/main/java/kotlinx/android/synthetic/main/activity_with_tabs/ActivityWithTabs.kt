// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout activity_with_tabs.
package kotlinx.android.synthetic.main.activity_with_tabs

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.R

// Like the generated accessors, these give null (a platform type) while the fragment has no view.

val Fragment.appbar
    get() = AppBarLayout::class.java.cast(view?.findViewById<View>(R.id.appbar))

val Fragment.pager
    get() = ViewPager::class.java.cast(view?.findViewById<View>(R.id.pager))

val Fragment.tabs
    get() = TabLayout::class.java.cast(view?.findViewById<View>(R.id.tabs))

val Fragment.title
    get() = TextView::class.java.cast(view?.findViewById<View>(R.id.title))

val Fragment.toolbar
    get() = Toolbar::class.java.cast(view?.findViewById<View>(R.id.toolbar))
