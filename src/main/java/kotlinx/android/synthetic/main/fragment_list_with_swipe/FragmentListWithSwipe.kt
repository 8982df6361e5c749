// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_list_with_swipe.
package kotlinx.android.synthetic.main.fragment_list_with_swipe

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.briberia.android.R

// Like the generated accessors, a lookup without a fragment view yields null (a platform value)
// instead of throwing, so the callers' safe calls keep working.
@Suppress("UNCHECKED_CAST")
private fun <T> find(fragment: Fragment, id: Int): T = fragment.view?.findViewById<View>(id) as T

val Fragment.swipe_refresh: SwipeRefreshLayout get() = find(this, R.id.swipe_refresh)
val Fragment.recycler: RecyclerView get() = find(this, R.id.recycler)
val Fragment.list_controller: View get() = find(this, R.id.list_controller)
