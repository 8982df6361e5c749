// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_post_comments.
package kotlinx.android.synthetic.main.fragment_post_comments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import ru.briberia.android.R

// Like the generated accessors, a lookup without a fragment view yields null (a platform value)
// instead of throwing, so the callers' safe calls keep working.
@Suppress("UNCHECKED_CAST")
private fun <T> find(fragment: Fragment, id: Int): T = fragment.view?.findViewById<View>(id) as T

val Fragment.title: TextView get() = find(this, R.id.title)
val Fragment.toolbar: Toolbar get() = find(this, R.id.toolbar)
val Fragment.appbar: AppBarLayout get() = find(this, R.id.appbar)
val Fragment.tabs: TabLayout get() = find(this, R.id.tabs)
val Fragment.commentsPager: ViewPager get() = find(this, R.id.commentsPager)
val Fragment.bottomContainer: LinearLayout get() = find(this, R.id.bottomContainer)
val Fragment.bottomSignup: TextView get() = find(this, R.id.bottomSignup)
val Fragment.commentEdit: EditText get() = find(this, R.id.commentEdit)
val Fragment.send: Button get() = find(this, R.id.send)
