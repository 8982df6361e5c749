/*
 * Gives fragments a shared base that keeps one root view across view recreation, paints a default
 * background and system bar colors, and hands titles, snackbars and splash calls to the hosting
 * MainActivityNew. Navigation goes through the resource id variant of navigateTo. It adds default
 * animations unless told not to, then picks either the activity-wide base nav controller or the
 * fragment's own. When the own controller throws IllegalArgumentException, it records the error to
 * Crashlytics and retries on the base controller. initRootView sets shouldInitViews so callers can
 * tell a newly built view from a reused one.
 */
package ru.briberia.android.ui.base

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.ui.MainActivityNew
import ru.briberia.android.ui.MainFragment
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.utils.extensions.activity
import ru.briberia.android.utils.extensions.color
import ru.briberia.android.utils.extensions.getColorCompat
import ru.briberia.android.utils.navigation.NavigationException
import ru.briberia.android.utils.navigation.NavigationFallbackException

/**
 * Base fragment. Has functionality for view initialization and further update
 */

abstract class BaseFragment : Fragment() {

    protected open val adjustStatusBarColor = false
    /**
     * Defaults to whatever adjustStatusBarColor resolves to, so overriding only the status bar
     * flag also changes the nav bar; lazy fixes the value at first read.
     */
    protected open val adjustNavBarColor: Boolean by lazy { adjustStatusBarColor }
    var shouldInitViews = true
    var manager: DialogManager? = null
    var rootView: View? = null

    /**
     * Resolved once; if first read before the fragment has a context, the cached value stays null
     * for the fragment's lifetime.
     */
    val mainActivity: MainActivityNew? by lazy {
        context?.let { it.activity() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only fills in a background when the layout set none, so an explicit layout background is
        // kept.
        if (view.background == null) {
            view.background = context?.getColorCompat(R.color.colorBackground)?.let(::ColorDrawable)
        }
        // Runs after every view creation so the bars follow this fragment's flags whenever it is
        // shown again.
        updateBarColors()
    }

    /**
     * Inits rootView of fragment
     * @param createView function that creates view
     * @return View
     */

    fun initRootView(createView: () -> View): View? {
        // True only when a view is about to be built; on reuse the cached view is detached from
        // its old parent, since Android refuses to add a view that already has one.
        shouldInitViews = rootView == null
        if (rootView == null) {
            rootView = createView.invoke()
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    /**
     * A true flag paints that bar with colorBackground, false with main; if there is no activity
     * or context, nothing changes and null or an untouched window results.
     */
    protected fun updateBarColors(
        adjustStatusBar: Boolean = adjustStatusBarColor,
        adjustNavBar: Boolean = adjustNavBarColor
    ): Window? = activity?.window?.let { window ->
        getAdjustedColor(adjustStatusBar)?.also { window.statusBarColor = it }
        getAdjustedColor(adjustNavBar)?.also { window.navigationBarColor = it }
        window
    }

    private fun getAdjustedColor(adjustToBackground: Boolean): Int? =
        context?.getColorCompat(if (adjustToBackground) R.color.colorBackground else R.color.main)

    fun setTitle(title: Int) {
        mainActivity?.setTitle(title)
    }

    fun setTitle(title: String) {
        mainActivity?.setTitle(title)
    }

    /**
     * The type parameter is an unchecked cast; a null rootView or an unknown id both end in
     * NullPointerException.
     */
    fun <T : View?> findViewById(resId: Int): T {
        return rootView?.findViewById<T>(resId)
            ?: throw NullPointerException("Can't find view by id")
    }

    /**
     * Replaces whatever sits in R.id.container of the parent manager; commitAllowingStateLoss lets
     * it run after state is saved, and any exception leaves the screen as it was.
     */
    fun showFragment(fragment: Fragment) {
        try {
            val fm = parentFragmentManager
            fm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            // Failed transactions are ignored
        }
    }

    /**
     * Throws if the fragment is detached or its host is not MainActivityNew.
     */
    open fun showSplash() {
        (requireActivity() as MainActivityNew).showSplash(true)
    }

    open fun hideSplash() {
        (requireActivity() as MainActivityNew).hideSplash(true)
    }

    fun showSnackbar(message: Int) {
        val msg: String = getString(message)
        showSnackbar(msg, false)
    }

    fun showSnackbar(message: String) {
        showSnackbar(message, false)
    }

    fun showSnackbar(message: String, showShort: Boolean = false) {
        (requireActivity() as MainActivityNew).showSnackbar(message, showShort)
    }

    /**
     * Independent of the fragment's own context; the caller supplies it.
     */
    fun getColor(context: Context, color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    /**
     * Sends screen name event
     * @param screenName
     */

    protected fun sendScreenName(screenName: String) {
        BribeRiaApp.app().sendScreenName(screenName)
    }

    /**
     * Sets tint to all menu items, if night mode is activated, otherwise clears it
     * @param menu
     */

    protected fun changeMenuIconsTint(menu: Menu) {
        // Night mode tints every icon with R.color.tint over its pixels; otherwise each icon's
        // filter is cleared, so toggling modes undoes an earlier tint.
        if (BribeRiaApp.app()?.isNightModeActivated == true) {
            for (i in 0 until menu.size()) {
                menu.getItem(i).icon?.setColorFilter(
                    color(R.color.tint),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            if (menu.size() > 0) {
                for (i in 0 until menu.size()) {
                    menu.getItem(i).icon?.colorFilter = null
                }
            }
        }
    }

    /**
     * Recomputed on each read from the activity, never cached here.
     */
    val mainNavController: NavController?
        get() = mainActivity?.baseNavController

    /**
     * Finds the nav host by tag, takes its first child only if it is a MainFragment, and returns
     * that fragment's controller; any missing step gives null.
     */
    fun findBottomMenuNavController(): NavController? {
        val tag = getString(R.string.tag_main_nav)
        val mainNavHost = mainActivity?.supportFragmentManager?.findFragmentByTag(tag)
        val main = mainNavHost?.let {
            (mainNavHost as? NavHostFragment)?.childFragmentManager?.fragments?.getOrNull(0) as? MainFragment
        }
        return main?.navController?.value
    }

    /**
     * Navigates by the given directions, see the resource id variant
     */

    @JvmOverloads
    fun navigateTo(
        directions: NavDirections,
        navOptions: NavOptions? = null,
        navigatorExtras: Navigator.Extras? = null,
        useDefaultTransitions: Boolean = true,
    ) {
        navigateTo(
            directions.actionId,
            directions.arguments,
            navOptions,
            navigatorExtras,
            useDefaultTransitions
        )
    }

     /**
     * Navigates with the fragment's own nav controller and, if it doesn't know the action,
     * falls back to the activity-wide base nav controller
     */

     @JvmOverloads
     fun navigateTo(
        resId: Int,
        args: Bundle? = null,
        navOptions: NavOptions? = null,
        navigatorExtras: Navigator.Extras? = null,
        useDefaultTransitions: Boolean = true,
    ) {
        // getResourceName returns the full package:type/entry name, and the substring test is
        // applied to it; for example an entry named action_main_to_login goes to the base
        // controller, and nothing happens if that controller is null.
        val name = resources.getResourceName(resId)
        val optionsWithAnimations =
            if (useDefaultTransitions) addDefaultAnimations(navOptions) else navOptions

        /**
         * Actions to the main fragment go through the base nav controller
         */
        if (name.contains("action_main"))
            mainNavController?.navigate(
                resId,
                args,
                optionsWithAnimations,
                navigatorExtras
            )
        else {
            // findNavController throws IllegalStateException when the fragment sits outside a nav
            // host; that exception is not caught here.
            val orginalController = findNavController()
            try {
                // NavController throws IllegalArgumentException when the action is unknown from
                // its current destination.
                orginalController.navigate(resId, args, optionsWithAnimations, navigatorExtras)
            } catch (e: IllegalArgumentException) {
                reportException(orginalController, e, isFallback = false)
                navigateWithFallbackController(
                    resId,
                    args,
                    optionsWithAnimations,
                    navigatorExtras
                )
            }
        }
    }

    private fun navigateWithFallbackController(
        resId: Int,
        args: Bundle? = null,
        optionsWithAnimations: NavOptions? = null,
        navigatorExtras: Navigator.Extras? = null,
    ) {
        // If the base controller also rejects the id, the error is recorded as a fallback failure
        // and swallowed; a null controller silently skips navigation.
        val base = mainNavController.also {
            try {
                it?.navigate(
                    resId,
                    args,
                    optionsWithAnimations,
                    navigatorExtras
                )
            } catch (e: IllegalArgumentException) {
                reportException(it, e, isFallback = true)
            }
        }
    }

    private fun reportException(
        orginalController: NavController?,
        reason: IllegalArgumentException,
        isFallback: Boolean
    ) {
        // Names the graph by its start destination as resource name and label; with no controller
        // the message reads null.
        val start = orginalController
            ?.graph
            ?.let { it.findNode(it.startDestinationId) }
        val startName = start?.let { "${resources.getResourceName(it.id)} - ${it.label}" }
        val message = "Navigation error in nav controller $startName"
        val exception = if (isFallback) NavigationFallbackException(message, reason)
        else NavigationException(message, reason)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Builds nav options from the given ones, using default animations where none are given
     */

    private fun addDefaultAnimations(options: NavOptions?): NavOptions {
        // Every elvis default applies only when options is null; given options pass all their
        // values through, including a -1 popUpTo meaning no pop. With null options the result is
        // not single top, pops nothing, enters with default_transition_in and pops out with
        // default_transition_out.
        return navOptions {
            launchSingleTop = options?.shouldLaunchSingleTop() ?: false
            popUpTo(id = options?.popUpToId ?: -1) {
                inclusive = options?.isPopUpToInclusive() ?: false
            }
            anim {
                enter = options?.enterAnim ?: R.anim.default_transition_in
                exit = options?.exitAnim ?: 0
                popEnter = options?.popEnterAnim ?: 0
                popExit = options?.popExitAnim ?: R.anim.default_transition_out
            }
        }
    }

}
