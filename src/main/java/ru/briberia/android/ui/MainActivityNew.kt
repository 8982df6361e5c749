/*
 * Hosts the app's main navigation and, on first creation, picks the screen the navigation graph
 * starts at from first-launch flags, authorization, the unauthorized launch count and the stored
 * user id. On a fresh start it also creates the notification channels and refreshes the signed-in
 * profile. For non-VIP users it asks the billing library for existing purchases and sends each
 * purchase token to the server until one is accepted and the user is marked VIP. Other screens can
 * show and hide a splash overlay, and back presses are ignored while it is visible. Up navigation
 * goes first to nested MainFragment controllers, then to the top-level controller.
 */
package ru.briberia.android.ui

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.util.LinkedHashMap
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.billing.BillingManager
import ru.briberia.android.managers.AppPrefs
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.payments.PaymentModel
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.auth.AuthActivity
import ru.briberia.android.ui.auth.LoginFragment
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.checkDisplaySize
import ru.briberia.android.utils.extensions.makeSnackbar
import ru.briberia.android.utils.extensions.setThemedSystemBarIconsColor

class MainActivityNew : AppCompatActivity(), LoadingStates {

    private val TAG = Log.getNormalizedTag(MainActivityNew::class.java)
    private val mainVm by viewModels<MainViewModel>()
    /**
     * Server checks of store purchases that are still waiting for an answer, keyed by SKU. A SKU
     * stays here from the moment its request is sent until its callback runs, so buyVipAccount
     * skips SKUs that are already being checked.
     */
    private var paymentRequests: MutableMap<String, ApiCallback<PaymentModel>> =
        LinkedHashMap<String, ApiCallback<PaymentModel>>()
    /**
     * Controller of the main_nav host, assigned in onCreate before the start destination is set.
     * updateStartDestination changes nothing while it is null.
     */
    var baseNavController: NavController? = null
    /**
     * Created by vipAccountProlongationCheck and destroyed when the purchase check ends or in
     * onDestroy.
     */
    private var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)
        setThemedSystemBarIconsColor()

        val taskLabel = getString(R.string.app_name)
        val taskColor = ContextCompat.getColor(this, R.color.main)
        // From API 28 the task description takes the launcher icon as a resource id; older
        // versions need the icon decoded into a Bitmap first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTaskDescription(ActivityManager.TaskDescription(taskLabel, R.mipmap.ic_launcher, taskColor))
        } else {
            val taskIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
            setTaskDescription(ActivityManager.TaskDescription(taskLabel, taskIcon, taskColor));
        }

        baseNavController = findNavController(R.id.main_nav)

        // Push data in the launch intent is handed to the view model on every creation, including
        // recreation, because this runs before the early return below.
        mainVm.handlePushNotification(getIntent())

        // When the activity is recreated with saved state, display-size theming, channel creation,
        // start-destination setup and the profile refresh are all skipped.
        if (savedInstanceState != null) {
            return
        }

        // Try set up Activity theme according screen device params
        checkDisplaySize(this, resources.configuration)

        createNotificationsChannels()

        window.setBackgroundDrawableResource(R.color.colorBackground)

        val isAuthorized = BribeRiaApp.app().isAuthorized
        val isFirstLaunch = PrefsManager.getBool("is_first_launch")
        updateStartDestination(isFirstLaunch, isAuthorized)

        AppPrefs.incrementUnauthorizedLaunchesCount()

        // The profile is refreshed only for signed-in users, and not when mainVm reports
        // wasNightModeToggled.
        if (!mainVm.wasNightModeToggled && isAuthorized) {
            updateProfile()
        }
    }

    private fun updateProfile() {
        Log.d(TAG, "Start profile update")

        // The request is asynchronous. Success writes the returned user into UserManager, while an
        // authorization error ends the session.
        BribeRiaApp.getApi().myProfile.enqueue(object : ApiCallback<ProfileResponse>() {
            override fun onResponse(model: ProfileResponse) {
                Log.d(TAG, "Profile was loaded successful. ${model.user.fullname}")

                UserManager.update(model.user)
            }

            override fun onError(error: ApiError.Error) {
                Log.e(TAG, "Can't load profile. Reason: ${error.message}")
                // Only ERROR_NO_AUTH signs the user out: stored user data is cleared, the auth
                // screen opens and finishAffinity closes this task's activities. Other errors are
                // only logged.
                if (error.code == ApiError.ERROR_NO_AUTH) {
                    UserManager.clearUserInfoFromPrefsAndMemory()
                    startActivity(AuthActivity.openFromStart(this@MainActivityNew))
                    finishAffinity()
                }
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Try set up Activity theme according screen device params
        checkDisplaySize(this, newConfig)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Both LoadingStates callbacks are empty, so loading and errors reported through this
     * interface change nothing on this screen.
     */
    override fun showLoading() {}

    override fun showError(error: ApiError.Error) {
    }

    fun showSplash(animate: Boolean = true) {
        val splash = findViewById<FrameLayout>(R.id.splash)
        // Returning early when the splash is already visible keeps a repeated call from restarting
        // the fade-in.
        if (splash.visibility == View.VISIBLE) return

        ViewUtil.viewShow(splash)

        if (animate) {
            splash.startAnimation(AlphaAnimation(0f, 1f).apply {
                duration = 200
            })
        }

    }

    fun hideSplash(animate: Boolean = true) {
        val splash = findViewById<FrameLayout>(R.id.splash)
        // Visibility becomes GONE only when the fade-out ends. Until then showSplash,
        // onBackPressed and a repeated hideSplash still see the splash as visible, and a repeated
        // hideSplash starts the fade again.
        if (splash.visibility == View.GONE) return

        if (animate) {
            splash.startAnimation(AlphaAnimation(1f, 0f).apply {
                duration = 200

                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        ViewUtil.viewGone(findViewById<FrameLayout>(R.id.splash))
                    }

                    override fun onAnimationStart(animation: Animation?) {}

                })
            })
        }
        else {
            ViewUtil.viewGone(splash)
        }
    }

    /**
     * Picks the start screen in priority order. The intro comes first, on a first launch or while
     * the is_first_launch_after_2.1 flag is set. For an authorized user, or an unauthorized one
     * with at most two recorded launches, it picks legacyLaunch when a signed-in user has no
     * positive stored id, otherwise main; an unauthorized user gets auth unless
     * wasNightModeToggled. Every other case goes to main. For example, a signed-out user past the
     * intro with a count of 2 lands on auth, and with a count of 3 on main.
     */
    private fun updateStartDestination(isFirstLaunch: Boolean, isAuthorised: Boolean) {

        val dest =

            if (isFirstLaunch || PrefsManager.getBool("is_first_launch_after_2.1")) {

                // The analytics event is sent only on a real first launch, not when only the
                // upgrade flag sends the user to the intro.
                if (isFirstLaunch) BribeRiaApp.sendEvent("user", "first app launch")

                R.id.intro

            }
            else if (isAuthorised || PrefsManager.getInt("unauthorized_launches_count") <= 2) {

                if (isAuthorised || mainVm.wasNightModeToggled) {

                    if (isAuthorised && PrefsManager.getInt("user_prefs", "id") <= 0) {
                        R.id.legacyLaunch
                    }
                    else {

                        // A non-VIP user who reaches main starts a background purchase check;
                        // choosing the destination does not wait for its result.
                        if (!UserManager.me().vip) {
                            Log.d(TAG, "Need to check user purchases")
                            vipAccountProlongationCheck()
                        }

                        R.id.main
                    }



                } else {
                    R.id.auth
                }

            }
            else {
                R.id.main
            }

        baseNavController?.let {
            // A fresh graph is inflated and its start destination replaced before it is assigned,
            // because the start screen is chosen at runtime.
            val navGraph = it.navInflater.inflate(R.navigation.main_nav_graph)
            navGraph.setStartDestination(dest)

            it.graph = navGraph
        }
    }

    private fun vipAccountProlongationCheck() {
        // The BillingManager reports back through this listener, and only onPurchasesUpdated acts
        // on what it reports.
        billingManager = BillingManager(this, object : BillingManager.BillingUpdatesListener {
            override fun onBillingClientSetupFinished() {}

            override fun onConsumeFinished(token: String, result: Int) {}

            override fun onPurchasesUpdated(purchases: List<Purchase>) {
                Log.d(TAG, "PurchasesUpdated")

                // VIP status is checked again here because it may have changed since the check
                // began. With no purchases, or a user who is already VIP, the billing connection
                // is released at once.
                if (purchases.isNotEmpty() && !UserManager.me().vip) {
                    buyVipAccount(purchases, 0)
                } else {
                    Log.d(TAG, "Do not need to update purchases")
                    billingManager?.destroy()
                }
            }

            override fun onObtainSkuDetails(
                responseCode: Int,
                skuDetailsList: Set<SkuDetails>
            ) {
            }
        })
    }

    /**
     * Verifies the purchase at index with the server, sending one request for each SKU of that
     * purchase that is not already in paymentRequests. Each callback removes its own SKU from the
     * map when it answers.
     */
    private fun buyVipAccount(purchases: List<Purchase>, index: Int) {
        purchases[index].skus
            .filter { it !in paymentRequests }
            .forEach { sku ->
                val paymentRequest = object : ApiCallback<PaymentModel>() {
                    override fun onError(error: ApiError.Error) {
                        Log.e(TAG, "Billing is not valid. Reason: ${error.message}")
                        paymentRequests.remove(sku)
                        // An error code of 601 or more moves on to the next purchase while one
                        // remains. With two purchases, a 601 on index 0 checks index 1, and any
                        // error on index 1 releases billing.
                        if (error.code >= 601 && index + 1 < purchases.size) {
                            buyVipAccount(purchases, index + 1)
                        } else {
                            billingManager?.destroy()
                        }
                    }

                    override fun onResponse(response: PaymentModel) {
                        Log.d(TAG, "Billing data has been checked")
                        // "briberia.vip.year" is sent as a one-time "product", so it is consumed
                        // after the server accepts it. Every other SKU goes as a "subscription"
                        // and is not consumed.
                        if ("briberia.vip.year" == sku) {
                            billingManager?.let {
                                val purchaseToBeConsumed: Purchase = purchases[index]
                                val purchaseToken: String = purchaseToBeConsumed.purchaseToken
                                it.consumeAsync(purchaseToken)
                            }
                        }

                        // Success marks the user VIP and releases billing, so the remaining
                        // purchases are not checked.
                        UserManager.setVip(true)
                        paymentRequests.remove(sku)
                        billingManager?.destroy()
                    }
                }

                // The callback is registered before the request is queued, so a second pass over
                // the same SKU filters it out while this request is pending.
                paymentRequests[sku] = paymentRequest
                BribeRiaApp.getApi()
                    .buyVipAccount(
                        if ("briberia.vip.year" == sku) "product" else "subscription",
                        sku,
                        purchases[index].purchaseToken
                    )
                    .enqueue(paymentRequest)
            }
    }

    /**
     * Creates eight channels with fixed ids from string resources; the like and comment channels
     * use default importance and the rest high. Creating a channel whose id already exists does
     * not override settings the user has changed, so repeating this on each fresh start keeps the
     * user's choices.
     */
    private fun createNotificationsChannels() {
        val notificationManager = getSystemService(NotificationManager::class.java)

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_main),
                    getString(R.string.notification_channel_name_main),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_approve),
                    getString(R.string.notification_channel_name_approve),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_like),
                    getString(R.string.notification_channel_name_like),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_comment),
                    getString(R.string.notification_channel_name_comment),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_reply),
                    getString(R.string.notification_channel_name_reply),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_best_posts),
                    getString(R.string.notification_channel_name_best_posts),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_system_message),
                    getString(R.string.notification_channel_name_system_message),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        notificationManager
            .createNotificationChannel(
                NotificationChannel(
                    getString(R.string.notification_channel_id_chat_message),
                    getString(R.string.notification_channel_name_chat_message),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    fun showSnackbar(message: String, showShort: Boolean = false) {
        // The snackbar is anchored to the view of the fragment currently in the main_nav
        // container. That view is null when no fragment is attached there.
        makeSnackbar(this.supportFragmentManager.findFragmentById(R.id.main_nav)?.view, message, showShort)
    }

    //TODO probably it will be better to cache the value somewhere
    fun isInMainNavigation() = this.supportFragmentManager.fragments.let {
        // Only the last fragment in the manager's list counts, and an empty list gives false.
        if (it.isEmpty()) false else
            it.last() is MainFragment
    }

    override fun onSupportNavigateUp(): Boolean {
        // Each MainFragment first tries to navigate up within its own nested controller, and the
        // first that succeeds consumes the event.
        supportFragmentManager.fragments.forEach {
            if (it is MainFragment) {
                if (it.navController?.value?.navigateUp() == true) return true
            }
            else if (it is LoginFragment) {
            }
        }

        // Otherwise the top-level controller tries, and the superclass handles the event only when
        // that also fails.
        return findNavController(R.id.main_nav).navigateUp() || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // Ignore back presses while the splash is shown
        if (findViewById<FrameLayout>(R.id.splash).visibility == View.VISIBLE) {
            Log.e("AuthActivity", "Can't do onBackPressed(). Reason: Splash is still shown")
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases any billing connection still open and stops observing badge notifications
        // before the activity is torn down.
        billingManager?.destroy()
        NotificationCenter.removeObserver(this, NotificationCenter.badgesNotify)

        super.onDestroy()
    }
}
