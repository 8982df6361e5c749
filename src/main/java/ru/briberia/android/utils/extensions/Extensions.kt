/*
 * Gathers app-wide helpers: pixel conversion, posting work to the shared BribeRiaApp.handler,
 * resource and toast shortcuts, system bar icon tinting, keyboard show and hide, bar heights and
 * screen metrics, and small collection, query, LiveData and Snackbar utilities. Most helpers reach
 * the app through BribeRiaApp.app() or BribeRiaApp.handler rather than taking a context. Keyboard
 * hiding is deferred 50 ms through postUI, so it runs after the current frame's focus changes.
 * statusBarHeight and navigationBarHeight are computed once on first read, while displaySize and
 * density are shared mutable state that only checkDisplaySize rewrites.
 */
@file:JvmName("ExtensionsKt")

package ru.briberia.android.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar

import java.util.ConcurrentModificationException
import java.util.regex.Pattern

import kotlin.math.ceil

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.MainActivityNew

// Logging is disabled: these calls do nothing.
fun Any.logd(tag: String = this::class.java.simpleName, message: String) {
}

fun Any.loge(tag: String = this::class.java.simpleName, exception: Throwable) {
}

fun Any.loge(tag: String = this::class.java.simpleName, message: String, exception: Throwable?) {
}

fun Any.logd(message: String) {
}

/**
 * Rounds up, so density 2.75 and size 10 give ceil(27.5) = 28 px, and any positive size yields at
 * least 1 px.
 */
fun dp(size: Float) = ceil(BribeRiaApp.app().resources.displayMetrics.density * size).toInt()

fun dp(size: Int) = ceil(BribeRiaApp.app().resources.displayMetrics.density * size).toInt()

/**
 * Unwraps baseContext recursively until a MainActivityNew turns up; a context at the end of the
 * chain that is neither yields null.
 */
fun Context.activity(): MainActivityNew? {
    return if (this is MainActivityNew) {
        this
    } else if (this is ContextWrapper) {
        baseContext.activity()
    } else {
        null
    }
}

/**
 * A null delay posts at once; otherwise the Int is widened to a millisecond Long.
 */
fun postUI(runnable: Runnable, delay: Int? = null) {
    if (delay == null) {
        BribeRiaApp.handler.post(runnable)
    } else {
        BribeRiaApp.handler.postDelayed(runnable, delay.toLong())
    }
}

fun postUI(runnable: Runnable, delay: Long? = null) {
    if (delay == null) {
        BribeRiaApp.handler.post(runnable)
    } else {
        BribeRiaApp.handler.postDelayed(runnable, delay)
    }
}

/**
 * Each call wraps the lambda in a fresh Runnable, so the caller holds no reference that
 * Runnable.cancel could remove.
 */
fun postUI(runnable: () -> Unit, delay: Long? = null) {
    if (delay == null) {
        BribeRiaApp.handler.post { runnable.invoke() }
    } else {
        BribeRiaApp.handler.postDelayed({ runnable.invoke() }, delay)
    }
}

/**
 * Removes only pending posts of this exact instance; a run already in progress is not stopped.
 */
fun Runnable.cancel() {
    BribeRiaApp.handler.removeCallbacks(this)
}

fun Activity.drawable(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)

/**
 * context!! throws when the fragment is not attached.
 */
fun Fragment.drawable(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(context!!, drawableRes)

/**
 * mutate() gives a drawable whose tint or alpha can change without altering other drawables loaded
 * from the same resource.
 */
fun Activity.drawableAsNew(@DrawableRes drawableRes: Int) =
    ContextCompat.getDrawable(this, drawableRes)?.mutate()

fun Fragment.drawableAsNew(@DrawableRes drawableRes: Int) =
    ContextCompat.getDrawable(context!!, drawableRes)?.mutate()

fun Activity.color(@ColorRes color: Int) = ContextCompat.getColor(this, color)

fun Fragment.color(@ColorRes color: Int) = ContextCompat.getColor(context!!, color)

fun Activity.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
fun Activity.toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
fun Fragment.toast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
fun Fragment.toast(message: Int) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/**
 * Assigns rather than ORs, wiping earlier flags, so call it before the icon setters, which OR into
 * the current value.
 */
fun Activity.setTranslucentStatus() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

fun Fragment.setThemedSystemBarIconsColor() = activity?.setThemedSystemBarIconsColor()

/**
 * Only MODE_NIGHT_NO gets dark icons; every other mode, including follow-system, gets light icons.
 */
fun Activity.setThemedSystemBarIconsColor() {
    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
        setDarkStatusBarIcons()
        setDarkNavigationBarIcons()
    } else {
        setLightStatusBarIcons()
        setLightNavigationBarIcons()
    }
}

/**
 * The light-status-bar bit requests dark icons; this setter applies it without an API check.
 */
fun Activity.setDarkStatusBarIcons() {
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}

/**
 * ANDing with the inverted flag clears just that bit and keeps the others.
 */
fun Activity.setLightStatusBarIcons() {
    ifAtLeast(Build.VERSION_CODES.M) {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

fun Activity.setDarkNavigationBarIcons() {
    ifAtLeast(Build.VERSION_CODES.O) {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }
}

fun Activity.setLightNavigationBarIcons() {
    ifAtLeast(Build.VERSION_CODES.O) {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }
}

/**
 * With version 26, a device on SDK 28 runs the action and one on SDK 25 skips it.
 */
fun ifAtLeast(version: Int, action: () -> Unit) {
    if (Build.VERSION.SDK_INT >= version) {
        action()
    }
}

/**
 * T is reified, so the cast is checked and a mismatched type throws ClassCastException.
 */
inline fun <reified T> Context.systemService(name: String) = getSystemService(name) as T

/**
 * toggleSoftInput flips the current state, so calling this while the keyboard is up can hide it;
 * nothing happens if the fragment has no activity.
 */
fun Fragment.showKeyboardOnView(et: EditText) {
    activity?.apply {
        et.requestFocus()
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

/**
 * The focused view is captured now, but the hide runs 50 ms later; with no focused view, nothing
 * happens.
 */
fun Activity.hideKeyboard() {
    val view: View? = currentFocus
    postUI({
        view?.let { v ->
            val imm: InputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                v.clearFocus()
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }, 50)
}

/**
 * Focus is cleared first; no keyboard hiding happens when the context chain holds no
 * MainActivityNew.
 */
fun View.hideKeyboard() {
    clearFocus()
    context.activity()?.hideKeyboard(this)
}

fun Activity.hideKeyboard(view: View?) {
    postUI({
        view?.let { v ->
            val imm: InputMethodManager =
                getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                v.clearFocus()
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }, 50)
}

/**
 * A null EditText does nothing; getSystemService inside apply resolves to the Activity.
 */
fun Activity.showKeyboardOnView(et: EditText?) {
    et?.apply {
        et.requestFocus()
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}

fun Activity.showKeyboard() {
    (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

// Debug-only blocks are not run.
fun debug(block: () -> Unit) {
}

/**
 * getIdentifier returns 0 when the platform dimen is absent, leaving the height at 0.
 */
val statusBarHeight: Int by lazy {
    var result = 0
    val resourceId =
        BribeRiaApp.app().resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = BribeRiaApp.app().resources.getDimensionPixelSize(resourceId)
    }
    result
}
/**
 * Stays 0 when the platform reports no navigation bar or either resource is missing; the lazy
 * value is never recomputed on rotation.
 */
val navigationBarHeight: Int by lazy {
    var result = 0
    val resourceId: Int =
        BribeRiaApp.app().resources.getIdentifier("config_showNavigationBar", "bool", "android")
    if (resourceId > 0) {
        val hasNav: Boolean = BribeRiaApp.app().resources.getBoolean(resourceId)
        if (hasNav) {
            val rid: Int =
                BribeRiaApp.app().resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (rid > 0) {
                result = BribeRiaApp.app().resources.getDimensionPixelSize(rid)
            }
        }
    }
    result
}

/**
 * ScreenInfo
 */

var displaySize: Point = Point()
/**
 * Holds 1f until checkDisplaySize runs.
 */
var density = 1f

/**
 * Any exception is swallowed, leaving density and displaySize at their earlier values.
 */
fun checkDisplaySize(context: Context, newConfiguration: Configuration?) {
    try {
        density = ru.briberia.android.BribeRiaApp.app().resources.displayMetrics.density
        val configuration = newConfiguration ?: BribeRiaApp.app().resources.configuration
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS) {
            val hardKeyboardHidden = configuration.hardKeyboardHidden
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getSize writes into the existing Point, so any holder of the displaySize reference sees
        // the update.
        wm.defaultDisplay.getSize(displaySize)
    } catch (e: Throwable) {}
}

/**
 * The size is snapshotted and rechecked before each step, so an action that adds or removes
 * entries throws; replacing a value under an existing key keeps the size and goes undetected.
 */
fun <E> SparseArray<E>.forEach(action: (key: Int, value: E) -> Unit) {
    val size = size()
    for (index in 0 until size) {
        if (size() != size) {
            throw ConcurrentModificationException()
        }
        action(keyAt(index), valueAt(index))
    }
}

/**
 * Must match the whole string: "42" is true, while "", "-5" and "1.5" are false.
 */
fun String.isNumber() = Pattern.matches("\\d+", this)

/**
 * Entries with empty keys or null values are dropped and each survivor becomes "?&key=value", so
 * ("a" to 1, "" to 2, "c" to "x") gives "?&a=1&?&c=x"; requireNotNull cannot fail after the
 * filter.
 */
fun queryOf(vararg parameters: Pair<String, Any?>) =
    parameters.filter { it.first.isNotEmpty() && it.second != null }
        .joinToString("&") { "?&${it.first}=${requireNotNull(it.second)}" }


/**
 * Null stays null; otherwise returns a new ArrayList holding the same elements.
 */
fun <T> List<T>?.toArrayList() = if (this != null) ArrayList(this) else null

/**
 * Null elements are skipped, so the action never receives null.
 */
inline fun <T> forEach(items: Array<out T>, action: (T) -> Unit): Unit {
    for (element in items) if (element != null) action(element)
}

@ColorInt
fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

/**
 * Adapts a Kotlin lambda to an Observer bound to the owner's lifecycle.
 */
fun <T> LiveData<T>.observe(lifecycleOwner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(lifecycleOwner, Observer {
        observer.invoke(it)
    })
}

/**
 * False when the service is unavailable, there is no active network, or it is not connected.
 */
fun Context.isNetworkAvailable(): Boolean =
    ContextCompat.getSystemService(this, ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

/**
 * Replaces any existing arguments and returns the same fragment for chaining.
 */
fun <T : Fragment> T.withArgs(args: Bundle): T = apply { arguments = args }

/**
 * A null anchor view returns null without showing anything.
 */
fun Context.makeSnackbar(view: View?, message: String, isShort: Boolean): Snackbar? {
    view ?: return null
    val snackBar =
        Snackbar.make(
            this,
            view,
            message,
            if (isShort) Snackbar.LENGTH_SHORT else Snackbar.LENGTH_LONG
        )
    // The cast throws ClassCastException if the Snackbar's layout params are not FrameLayout ones;
    // 16 dp are added to each side and 64 dp to the bottom, and reassigning layoutParams makes the
    // view pick up the new margins.
    snackBar.view.apply {
        (layoutParams as FrameLayout.LayoutParams)
            .apply {
                this.setMargins(
                    leftMargin + dp(16),
                    topMargin,
                    rightMargin + dp(16),
                    bottomMargin + dp(64)
                )
            }.also {
                layoutParams = it
            }

        background = ContextCompat.getDrawable(this@makeSnackbar, R.drawable.rounded_drawable_email)
    }
    // The tint is applied after the background drawable is set, so the rounded shape takes the
    // main color.
    snackBar.setBackgroundTint(getColorCompat(R.color.main))
    snackBar.setTextColor(getColorCompat(R.color.text_selection_handle))
    snackBar.show()
    return snackBar
}
