// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_activities.
package kotlinx.android.synthetic.main.fragment_activities

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.briberia.android.R

// Like the generated accessors, a lookup without a fragment view yields null (a platform value)
// instead of throwing, so the callers' safe calls keep working.
@Suppress("UNCHECKED_CAST")
private fun <T> find(fragment: Fragment, id: Int): T = fragment.view?.findViewById<View>(id) as T

val Fragment.clearNotifications: ImageView get() = find(this, R.id.clearNotifications)
val Fragment.swipeRefresh: SwipeRefreshLayout get() = find(this, R.id.swipeRefresh)
val Fragment.recycler: RecyclerView get() = find(this, R.id.recycler)
val Fragment.list_controller: View get() = find(this, R.id.list_controller)
