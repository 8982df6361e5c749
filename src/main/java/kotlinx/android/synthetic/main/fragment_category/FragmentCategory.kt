// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_category.
package kotlinx.android.synthetic.main.fragment_category

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import ru.briberia.android.R

val Fragment.title: TextView
    get() = requireView().findViewById(R.id.title)

val Fragment.toolbar: Toolbar
    get() = requireView().findViewById(R.id.toolbar)

val Fragment.filtersBtn: Button
    get() = requireView().findViewById(R.id.filtersBtn)
