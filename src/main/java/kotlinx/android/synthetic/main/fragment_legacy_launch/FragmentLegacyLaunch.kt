// Stands in for the view accessors the kotlin-android-extensions plugin generated for layout fragment_legacy_launch.
package kotlinx.android.synthetic.main.fragment_legacy_launch

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.briberia.android.R

val Fragment.deer: ImageView
    get() = requireView().findViewById(R.id.deer)

val Fragment.error_text: TextView
    get() = requireView().findViewById(R.id.error_text)

val Fragment.progress_bar: ProgressBar
    get() = requireView().findViewById(R.id.progress_bar)
