/*
 * Shows a profile, either the signed-in user's own or another user's, with avatar, stats, rank and
 * shortcuts to related lists. onCreate derives isMyProfile and isAuthorized from the arguments.
 * These two flags steer the toolbar menu, which sections are visible and which server call loads
 * the data. updateProfile either redraws the user held in memory or starts loadProfile, which can
 * draw the cached copy first and redraws only when the server returns a different user. Load,
 * report and ban requests each keep their callback in a task field while in flight, so a duplicate
 * request is dropped.
 */
package ru.briberia.android.ui.profile

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_profile.*

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.MainNavGraphDirections
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.profile.ProfileResponse
import ru.briberia.android.models.profile.User
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.push.MyFcmListenerService
import ru.briberia.android.ui.MainFragment
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.usercomments.UserCommentsMainFragment
import ru.briberia.android.ui.dialogs.DialogManager
import ru.briberia.android.ui.faq.FAQFragment
import ru.briberia.android.ui.feed.FeedFragment
import ru.briberia.android.ui.messages.ChatFragment
import ru.briberia.android.ui.other.BottomSheetList
import ru.briberia.android.ui.other.BottomSheetList.SheetItem
import ru.briberia.android.ui.other.PhotoViewerActivity
import ru.briberia.android.ui.other.PinCodeFragment
import ru.briberia.android.ui.other.PinCodeViewModel
import ru.briberia.android.utils.HasBanFeature
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.TextUtil
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.color
import ru.briberia.android.utils.extensions.dp
import ru.briberia.android.utils.extensions.scale
import ru.briberia.android.utils.extensions.showAuthIfUnauthorized
import ru.briberia.android.utils.extensions.showChatLockedDialog

private const val TAG_REPORT_MENU = "report_menu"

/**
 * Toolbar elevation, in pixels, applied while the content is scrolled away from the top.
 */
private const val ELEVATED_TOOLBAR_ELEVATION = 8.0f

/**
 * Duration in milliseconds of the color fade between the background and main colors.
 */
private const val ELEVATION_ANIMATION_DURATION = 150L

/**
 * Zero and negative ratings print as plain numbers with no plus sign. Positive ones get a plus
 * sign, and from FULL_RATING_THRESHOLD on they are shown in thousands. Examples: -3 gives "-3",
 * 950 gives "+950", 12345 becomes 12.345 and gives "+12,3K", and 10990 gives "+10,9K" because
 * extra digits are cut off, not rounded.
 */
private fun formatRating(rating: Int): String {
    return when {
        rating <= 0 -> rating.toString()
        rating >= FULL_RATING_THRESHOLD -> {
            val value = BigDecimal(rating).movePointLeft(3)
            "+" + ratingFormatter.format(value) + "K"
        }
        else -> {
            "+" + ratingFormatter.format(rating)
        }
    }
}

private const val FULL_RATING_THRESHOLD = 10000

/**
 * Keeps at most one fraction digit, truncated with RoundingMode.DOWN and written with a comma. The
 * pattern has no grouping, so 9999 stays "9999".
 */
private val ratingFormatter = DecimalFormat("#.#").apply {
    roundingMode = RoundingMode.DOWN
    decimalFormatSymbols = DecimalFormatSymbols().apply {
        decimalSeparator = ','
    }
}

/**
 * Uses HasBanFeature for the block confirmation and success dialogs, and handles clicks on the
 * profile's buttons.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener, HasBanFeature {

    companion object {
        const val USER_KEY: String = "user"
        const val IS_NEED_TO_SHOW_MY_PROFILE = "isNeedToShowMyProfile"

        /**
         * Marks the bundle as the own profile when the given user equals UserManager.me() under
         * ==, which makes onCreate treat it as my own authorized profile.
         */
        fun getProfileBundle(user: User) = Bundle(1).apply {
            putParcelable(USER_KEY, user)
            putBoolean(IS_NEED_TO_SHOW_MY_PROFILE, user == UserManager.me())
        }
    }

    /**
     * Shared with the activity. It sends bookmarks, secrets, own comments and own emotions through
     * the PIN screen when a PIN is set.
     */
    private val pinCodeVm: PinCodeViewModel by activityViewModels()
    /**
     * True after a successful load for the current view, so that updateProfile can redraw from
     * memory instead of calling the server. onDestroyView resets it.
     */
    private var isProfileSynced = false
    override val adjustStatusBarColor: Boolean = true

    /**
     * Evaluated once, on first access. It is false only when the current bottom-menu graph starts
     * at the profile destination, and true otherwise, including when any link of the lookup is
     * null.
     */
    override val adjustNavBarColor: Boolean by lazy {
        findBottomMenuNavController()?.currentDestination?.parent?.startDestinationId?.let { id ->
            id != R.id.profile
        } ?: true
    }

    private var user: User? = null
    private var isAuthorized: Boolean = false
    private var isMyProfile = false
    private var loadProfileTask: ApiCallback<ProfileResponse>? = null
    private var reportUserTask: ApiCallback<Void>? = null
    private var banUserTask: ApiCallback<Void>? = null

    /**
     * A getter, so the list is rebuilt each time the menu opens and its second entry shows block
     * or unblock according to bannedByMe at that moment.
     */
    private val menuItems
        get() = arrayListOf(
            SheetItem(R.drawable.report, R.string.report),
            SheetItem(R.drawable.block, if (user?.bannedByMe == true) R.string.unblock else R.string.block)
        )

    /**
     * The chosen entry's title goes through getString and is sent as the report reason.
     */
    private val reportMenuItems = arrayListOf(
        SheetItem(R.string.report_spam),
        SheetItem(R.string.report_offencive_behaviour),
        SheetItem(R.string.report_avatar)
    )

    override fun showBanConfirmationDialog(context: Context, function: () -> Unit) {
        super.showBanConfirmationDialog(context, function)
    }

    override fun showBanSuccessfulDialog(context: Context) {
        super.showBanSuccessfulDialog(context)
    }

    /**
     * Reads the user and the own-profile flag from arguments, using the typed getParcelable from
     * API 33 on. With arguments, the flag alone decides: true gives my own authorized profile and
     * false a foreign one, whether or not a user was passed. Without arguments the flag is false,
     * so the login state decides: logged out gives my profile but unauthorized, and logged in
     * loads UserManager.me() as my authorized profile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argumentsFromBundle = arguments
        val isNeedToShowMyProfile =
            argumentsFromBundle?.getBoolean(IS_NEED_TO_SHOW_MY_PROFILE) ?: false
        user = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            argumentsFromBundle?.getParcelable(USER_KEY, User::class.java)
        } else {
            argumentsFromBundle?.getParcelable(USER_KEY)
        }

        if (argumentsFromBundle != null) {
            when {
                user == null && !isNeedToShowMyProfile -> {
                    isMyProfile = false
                    isAuthorized = false
                }
                user == null && isNeedToShowMyProfile -> {
                    isMyProfile = true
                    isAuthorized = true
                }
                user != null && isNeedToShowMyProfile -> {
                    isMyProfile = true
                    isAuthorized = true
                }
                else -> {
                    isMyProfile = false
                    isAuthorized = false
                }
            }
        } else {
            if (!BribeRiaApp.app()
                    .isAuthorized() && !isNeedToShowMyProfile
            ) { // если нет юзера и не открывается из меню
                isMyProfile = true
                isAuthorized = false

            } else { // если мы в авторизованном меню нам обязательно надо быть в роли_МОЙ_ПРОФИЛЬ, потому что открывается из Меню
                user = UserManager.me()
                isMyProfile = true
                isAuthorized = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return initRootView {
            return@initRootView inflater.inflate(R.layout.fragment_profile, container, false)
        }
    }

    /**
     * When shouldInitViews is false, only the data is refreshed, and menu, listener and layout
     * setup are skipped. The own profile gets settings, FAQ and edit actions. Another user's
     * profile gets a back arrow and, for a logged-in viewer, the report and block menu.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MyFcmListenerService.getFcmTokenAndSendToServer("Splash screen")
        sendScreenName(if (isMyProfile) "My Profile" else "Profile")
        if (!shouldInitViews) {
            updateProfile()
            return
        }

        if (isMyProfile) {
            with(toolbar) {
                navigationIcon = null
                inflateMenu(R.menu.menu_my_profile)
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.settings -> {
                            navigateTo(R.id.action_profile_to_settings)
                        }
                        R.id.faq -> {
                            navigateTo(R.id.action_profile_to_faq_list)
                        }
                        R.id.edit_profile -> {
                            navigateTo(R.id.action_profile_to_profile_edit)
                        }
                    }
                    true
                }
            }

        } else { //not my profile
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
            if (BribeRiaApp.app().isAuthorized()) {
                with(toolbar) {
                    inflateMenu(R.menu.menu_profile)
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.menu -> BottomSheetList.create(menuItems) { _, title ->
                                onMenuItemClicked(title)
                            }.show(parentFragmentManager, BottomSheetList::class.java.name)
                        }
                        true
                    }
                }
            }
        }

        with(view) {
            crown.setOnClickListener(this@ProfileFragment)
            avatar.setOnClickListener(this@ProfileFragment)
            helpRatingBtn.setOnClickListener(this@ProfileFragment)
            // Touches on the title are forwarded to the help button, so the rating area acts as
            // one button. A click on the number fires a long click, which shows the tooltip set in
            // fetchProfile.
            ratingTitle.setOnTouchListener { _, event ->
                helpRatingBtn.dispatchTouchEvent(event)
            }
            rating.setOnClickListener { rating.performLongClick() }

            helpRankBtn.setOnClickListener(this@ProfileFragment)
            // The rank stars, rank title and role forward their touches to the rank help button in
            // the same way.
            for (element in arrayOf<View>(rank, rankTitle, role)) {
                element.setOnTouchListener { _, event ->
                    helpRankBtn.dispatchTouchEvent(event)
                }
            }

            openChatBtn.setOnClickListener(this@ProfileFragment)
            bookmarksBtn.setOnClickListener(this@ProfileFragment)
            secretsBtn.setOnClickListener(this@ProfileFragment)
            commentsBtn.setOnClickListener(this@ProfileFragment)
            emotionsBtn.setOnClickListener(this@ProfileFragment)
            undersideBtn.setOnClickListener(this@ProfileFragment)
        }

        updateProfile()
        setupToolbarElevationOnScroll()
        // Runs once, after the first measure with a non-zero size; the listener removes itself
        // first. It then hides the underside group when the day-limit text's bottom reaches or
        // passes its parent's height. For example, a parent 300 px tall with the text ending at
        // 310 px hides the group.
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val textViewBottom = undersideDayLimit.bottom
                    val parent = undersideDayLimit.parent as? ViewGroup
                    val parentInnerHeight = parent?.let { it.bottom - it.top } ?: 0
                    if (textViewBottom >= parentInnerHeight) {
                        group_underside_profile.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so that a recreated view loads from the server again.
        isProfileSynced = false
    }

    private fun showAuth() {
        val action = ProfileFragmentDirections.actionProfileToAuth()
        navigateTo(action)
    }

    /**
     * Passes the auth action, and whether this is my authorized profile, to
     * showAuthIfUnauthorized. Inside the block, a synced, known user is redrawn without a request;
     * otherwise loadProfile runs and draws the known user first when there is one.
     */
    private fun updateProfile() {
        val action = ProfileFragmentDirections.actionProfileToAuth()
        showAuthIfUnauthorized(action, isMyProfile && isAuthorized) {
            when {
                isProfileSynced && user != null -> fetchProfile(user, false)
                else -> loadProfile(user != null)
            }
        }
    }


    private fun loadProfile(fetchProfileOnLoading: Boolean) {
        // Captured before the request, so the response is compared with what is already on screen.
        val lastUser = user
        if (loadProfileTask != null) return
        if (fetchProfileOnLoading) fetchProfile(lastUser, false)

        loadProfileTask = object : ApiCallback<ProfileResponse>() {
            override fun onResponse(response: ProfileResponse) {
                isProfileSynced = true
                loadProfileTask = null
                // For the viewer's own profile, a non-empty auth token in the response is saved
                // under auth_token and UserManager is updated. The view is redrawn only when the
                // response differs from lastUser and the fragment is visible to the user.
                if (isAuthorized && UserManager.me().id == response.user.id) {
                    response.user.authToken?.let { token ->
                        if (token.isNotEmpty()) {
                            PrefsManager.save("auth_token", token)
                        }
                    }
                    UserManager.update(response.user)
                }
                if (response.user != lastUser) {
                    user = response.user
                    if (userVisibleHint) fetchProfile(user, false)
                }
            }

            override fun onError(error: ApiError.Error) {
                loadProfileTask = null
                // Errors that arrive after the fragment is hidden or detached are dropped. No-auth
                // opens the login screen; any other error redraws the last known user and shows a
                // toast.
                if (!userVisibleHint || !isAdded) return
                when (error.code) {
                    ApiError.ERROR_NO_AUTH -> showAuth()
                    else -> {
                        fetchProfile(lastUser, false)
                        error.showErrorToast(context)
                    }
                }
            }
        }
        // The own profile uses the myProfile call. Another user's profile needs a known id, and
        // without one no request is sent.
        if (isMyProfile) {
            val call = BribeRiaApp.getApi().myProfile
            call.enqueue(loadProfileTask!!)
        } else {
            lastUser?.id?.let {
                val call = BribeRiaApp.getApi().getProfile(it)
                call.enqueue(loadProfileTask!!)
            }
        }
    }


    /**
     * Binds a user to the views, and returns at once when there is no user or the avatar view is
     * gone. With updateOnly, used after an edit, it refreshes only the avatar, crown, name, city,
     * bio and secrets count.
     */
    private fun fetchProfile(user: User?, updateOnly: Boolean) {
        if (user == null || avatar == null) return

        Picasso.get()
            .load(user.avatar)
            .resize(128.dp, 128.dp)
            .centerCrop()
            .placeholder(R.drawable.avatar_placeholder)
            .into(avatar)
        // && binds tighter than ||. The own profile shows the crown for a VIP who has not hidden
        // it, another user's profile shows it for any VIP, and both cases get a 4 dp avatar
        // border.
        if (isMyProfile && user.vip && !user.hideCrown || !isMyProfile && user.vip) {
            avatar.setBorderWidth(4.dp)
            ViewUtil.viewShow(crown)
        } else {
            avatar.setBorderWidth(0)
            ViewUtil.viewGone(crown)
        }

        username.setTextWithAnimation(user.fullname as String)

        val city = when {
            user.location?.isNotEmpty() == true -> user.location
            else -> getString(R.string.city_not_specified)
        }
        this.city.setTextWithAnimation(city)

        if (user.bio.isNullOrBlank()) {
            bio.visibility = View.GONE
        } else {
            bio.visibility = View.VISIBLE
            bio.setTextWithAnimation(user.bio)
        }
        if (updateOnly) {
            secretsCount.setTextWithAnimation(user.secretsCount.toString())
            return
        }

        if (isMyProfile) {
            openChatBtn.visibility = View.GONE
        } else {
            middleDivider.visibility = View.GONE
        }

        // The chat button is dimmed but stays clickable; onClick shows which of these conditions
        // blocks it.
        if (!BribeRiaApp.app().isAuthorized() || !user.enableChat || !UserManager.me().chatActivated) {
            context?.let {
                openChatBtn.alpha = 0.5f
            }
        }

        rating.setTextWithAnimation(formatRating(user.rating))
        // The tooltip carries the exact number only when the label is shortened, for example 12345
        // behind "+12,3K"; null removes the tooltip.
        TooltipCompat.setTooltipText(
            rating,
            if (user.rating >= FULL_RATING_THRESHOLD) user.rating.toString() else null
        )
        checkLevel()

        emotionsTitle.setTextWithAnimation(
            TextUtil.getWorldFormForNumber(
                TextUtil.WordType.LIKES,
                user.likesCount
            )
        )
        emotionsCount.setTextWithAnimation(user.likesCount.toString())

        commentsTitle.setTextWithAnimation(
            TextUtil.getWorldFormForNumber(
                TextUtil.WordType.COMMENTS,
                user.commentsCount
            )
        )
        commentsCount.setTextWithAnimation(user.commentsCount.toString())

        if (isMyProfile) {
            bookmarksTitle.setTextWithAnimation(
                TextUtil.getWorldFormForNumber(
                    TextUtil.WordType.BOOKMARKS,
                    user.bookmarksCount
                )
            )
            bookmarksCount.setTextWithAnimation(user.bookmarksCount.toString())
            secretsTitle.setTextWithAnimation(
                TextUtil.getWorldFormForNumber(
                    TextUtil.WordType.SECRETS,
                    user.secretsCount
                )
            )
            secretsCount.setTextWithAnimation(user.secretsCount.toString())
            // undersideSecretsToday: a positive count is shown inside the info text with the go
            // button, 0 shows the limit message and hides the button, and -1 shows the unlimited
            // message. Other values leave the texts as they were.
            if (user.undersideAvailable) {
                when {
                    user.undersideSecretsToday > 0 -> {
                        val info = TextUtils.concat(
                            getString(R.string.underside_day_limit_info_1),
                            Text(
                                " ${user.undersideSecretsToday} " +
                                        "${
                                            TextUtil.getWorldFormForNumber(
                                                TextUtil.WordType.SECRETS,
                                                user.undersideSecretsToday
                                            )
                                        } "
                            ).medium(),
                            getString(R.string.underside_day_limit_info_2),
                        )
                        undersideDayLimit.text = info
                        undersideBtn.setText(R.string.go_to_underside)
                        undersideBtn.visibility = View.VISIBLE
                    }
                    user.undersideSecretsToday == 0 -> {
                        undersideDayLimit.setText(R.string.profile_underside_day_limit)
                        undersideBtn.visibility = View.GONE
                    }
                    user.undersideSecretsToday == -1 -> {
                        undersideDayLimit.setText(R.string.profile_underside_unlimited)
                        undersideBtn.setText(R.string.go_to_underside)
                        undersideBtn.visibility = View.VISIBLE
                    }
                }
            } else {
                undersideDayLimit.setText(R.string.profile_underside_not_available)
                undersideBtn.setText(R.string.about_iznanka)
                undersideBtn.visibility = View.VISIBLE
            }

            bookmarksBtn.apply { ViewUtil.viewShow(this, bookmarksCount, bookmarksTitle, bookmarksIcon) }
            emotionsBtn.apply { ViewUtil.viewShow(this, emotionsCount, emotionsTitle, emotionsIcon) }
            ViewUtil.viewShow(undersideDayLimit)
        } else {
            // On another user's profile, the bookmarks, secrets and underside sections are hidden.
            ViewUtil.viewGone(
                bookmarksBtn,
                bookmarksCount,
                bookmarksTitle,
                bookmarksIcon
            )
            ViewUtil.viewGone(
                secretsBtn,
                secretsCount,
                secretsTitle,
                secretsIcon
            )
            group_underside_profile.visibility = View.GONE
            // Likes look locked when the owner hides them or the viewer is logged out. Comments
            // look locked only when the owner hides them. onClick applies matching rules.
            if (!user.showLikes || !BribeRiaApp.app().isAuthorized()) {
                emotionsIcon.setBackgroundResource(R.drawable.profile_icon_bg_locked)
                emotionsIcon.setImageResource(R.drawable.lock)
                emotionsTitle.setTextColor(color(R.color.text_secondary))
                emotionsCount.setTextColor(color(R.color.text_secondary))
            }
            if (!user.showComments) {
                commentsIcon.setBackgroundResource(R.drawable.profile_icon_bg_locked)
                commentsIcon.setImageResource(R.drawable.lock)
                commentsTitle.setTextColor(color(R.color.text_secondary))
                commentsCount.setTextColor(color(R.color.text_secondary))
            }
        }
    }

    /**
     * Shows either the role text or the rank stars, in priority order: admin, then keeper, then a
     * positive rank as that many stars, otherwise the regular role label.
     */
    private fun checkLevel() {
        val user = user
        when {
            user?.isAdmin() == true -> {
                role.setTextColor(color(R.color.ios_accent))
                role.setText(R.string.admin)
                ViewUtil.viewGone(rank)
                ViewUtil.viewShow(role)
            }
            user?.isKeeper() == true -> {
                role.setTextColor(color(R.color.ios_accent))
                role.setText(R.string.keeper)
                ViewUtil.viewGone(rank)
                ViewUtil.viewShow(role)
            }
            user != null && user.rank > 0 -> {
                ViewUtil.viewGone(role)
                ViewUtil.viewShow(rank)
                rank.numStars = user.rank
                rank.max = user.rank
            }
            else -> {
                role.setTextColor(color(R.color.profile_city))
                role.setText(R.string.regular)
                ViewUtil.viewGone(rank)
                ViewUtil.viewShow(role)
            }
        }
    }

    /**
     * title is the string resource of the chosen entry. Block asks for confirmation first, and a
     * fragment with no context returns without acting.
     */
    private fun onMenuItemClicked(@StringRes title: Int) {
        when (title) {
            R.string.report -> {
                showReportDialog()

            }
            R.string.block -> {
                showBanConfirmationDialog(context ?: return) {
                    banUser()
                }
            }
            R.string.unblock -> {
                unbanUser()
            }
        }
    }

    /**
     * banUserTask is shared with unbanUser, so while either request is in flight the other is
     * ignored. On success, bannedByMe is updated so the menu offers unblock next, and the
     * banned-users list URL is dropped from the cache so that list is fetched fresh.
     */
    private fun banUser() {
        if (banUserTask != null) return
        banUserTask = object : ApiCallback<Void>() {
            override fun onResponse() {
                user?.bannedByMe = true
                banUserTask = null
                // request() only builds the request to read its URL; the call itself is not
                // executed.
                BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getBannedUsers().request().url.toString())
                showBanSuccessfulDialog(context ?: return)
            }

            override fun onError(error: ApiError.Error) {
                banUserTask = null
                error.showErrorToast(context)
            }
        }
        user?.let {
            val call = BribeRiaApp.getApi().banUser(it.id)
            call.enqueue(banUserTask!!)
        }
    }

    /**
     * Same flow as banUser, without the success dialog.
     */
    private fun unbanUser() {
        if (banUserTask != null) return
        banUserTask = object : ApiCallback<Void>() {
            override fun onResponse() {
                user?.bannedByMe = false
                banUserTask = null
                BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getBannedUsers().request().url.toString())
            }

            override fun onError(error: ApiError.Error) {
                banUserTask = null
                error.showErrorToast(context)
            }
        }
        user?.let {
            val call = BribeRiaApp.getApi().unbanUser(it.id)
            call.enqueue(banUserTask!!)
        }
    }

    private fun showReportDialog() {
        BottomSheetList.create(reportMenuItems) { _, title ->
            val reason = getString(title)
            reportUser(reason)
        }
            .show(childFragmentManager, "report_menu")
    }

    /**
     * Success and failure both end in onUserReported, so the report_sent toast appears either way
     * and the guard is cleared.
     */
    private fun reportUser(reason: String) {
        if (reportUserTask != null) return

        reportUserTask = object : ApiCallback<Void>() {
            override fun onResponse() {
                onUserReported()
            }

            override fun onError(error: ApiError) {
                onUserReported()
            }
        }
        user?.let {
            val call = BribeRiaApp.getApi().reportUser(it.id, reason)
            call.enqueue(reportUserTask!!)
        }
    }

    private fun onUserReported() {
        reportUserTask = null
        Toast.makeText(context, R.string.report_sent, Toast.LENGTH_SHORT).show()
    }

    /**
     * A 150 ms color animation from the background color to the main color drives the toolbar and
     * status bar. When scrolled away from the top, it starts only if it is neither running nor
     * already advanced, so repeated scroll events do not restart it, and the toolbar is raised.
     * Back at the top, it is cancelled and reversed toward the background color, and the elevation
     * drops to 0.
     */
    private fun setupToolbarElevationOnScroll() {
        context?.let {
            val animator = ValueAnimator.ofArgb(
                getColor(it, R.color.colorBackground), // from
                getColor(it, R.color.main) // to
            ).apply {
                interpolator = DecelerateInterpolator()
                duration = ELEVATION_ANIMATION_DURATION
                addUpdateListener { animator ->
                    setTopBarsColor(animator.animatedValue as Int)
                }
            }

            scrollview_profile.setOnScrollChangeListener { _, _, _, _, _ ->
                if (scrollview_profile.canScrollVertically(-1)) {
                    (if (animator.isRunning ||
                        animator.animatedFraction != 0f
                    ) null else animator).also {
                        it?.start()
                    }
                    toolbar.elevation = ELEVATED_TOOLBAR_ELEVATION
                } else {
                    animator.cancel()
                    (if (animator.isRunning) null else animator)?.also {
                        it.reverse()
                    }
                    toolbar.elevation = 0f
                }
            }
        }
    }

    /**
     * An empty field, or one still showing any declined word form from TextUtil.WordType, gets the
     * new text at once without animation; equal text is left alone. Otherwise the view shrinks to
     * 0.8 in 150 ms, swaps the text, and grows back in another 150 ms, 300 ms in all.
     */
    private fun TextView.setTextWithAnimation(newValue: CharSequence) {
        val restrictedForm =
            TextUtil.WordType.values().map { it.declinedWordForm }.flatMap(Array<String>::asIterable)
        if (text.isNullOrBlank() || text in restrictedForm) {
            text = newValue
            return
        }
        if (text == newValue) return
        animate()
            .scale(0.8f)
            .setDuration(150)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                text = newValue
                animate()
                    .scale(1f)
                    .setDuration(150)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
            .start()
    }

    private fun setTopBarsColor(@ColorInt color: Int) {
        toolbar.setBackgroundColor(color)

        activity?.window?.run {
            statusBarColor = color
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.avatar -> {
                // Opens the photo viewer with the avatar URL and the full name as extras.
                val i = Intent(mainActivity, PhotoViewerActivity::class.java).apply {
                    putExtra(
                        "key_photo_url",
                        user?.avatar
                    )
                    putExtra(
                        "key_fullname",
                        user?.fullname
                    )
                }
                startActivity(i)
            }

            // When a PIN code is set, bookmarks, secrets, own comments and own emotions open the
            // PIN screen with a target constant instead of opening directly.
            R.id.bookmarksBtn -> {
                // проверяем, закрыт ли пинкод
                if (pinCodeVm.isPinCodeSet()) {
                    // если закрыт – отправляем на экран входа в пин
                    val action = ProfileFragmentDirections.actionSettingsToPinCode(PinCodeFragment.BOOKMARKS)
                    navigateTo(action)
                } else {
                    navigateTo(R.id.action_profile_to_bookmarks)
                }
            }

            R.id.secretsBtn -> {
                // проверяем, закрыт ли пинкод
                if (pinCodeVm.isPinCodeSet()) {
                    // если закрыт – отправляем на экран входа в пин
                    val directions = ProfileFragmentDirections.actionSettingsToPinCode(PinCodeFragment.MY_SECRETS)
                    navigateTo(directions)
                } else {
                    navigateTo(R.id.profile_to_user_secrets)
                }
            }

            R.id.commentsBtn -> {
                val uid = user?.id
                // Comments open when the owner shows them, on the own profile, or when the
                // logged-in viewer is this user; another user's list gets its id in the bundle.
                if (user?.showComments == true || isMyProfile || (BribeRiaApp.app().isAuthorized() && uid == UserManager.me().id)) {
                    if (isMyProfile) {
                        // проверяем, закрыт ли пинкод
                        if (pinCodeVm.isPinCodeSet()) {
                            // если закрыт – отправляем на экран входа в пин
                            val action = ProfileFragmentDirections.actionSettingsToPinCode(PinCodeFragment.MY_COMMENTS)
                            navigateTo(action)
                        } else {
                            navigateTo(R.id.action_profile_to_user_comments)
                        }
                    } else {
                        if (uid != null) {
                            navigateTo(
                                R.id.action_profile_to_user_comments,
                                UserCommentsMainFragment.getCommentsBundle(uid)
                            )
                        }
                    }
                } else {
                    showSnackbar(R.string.locked_comments)
                }
            }

            R.id.emotionsBtn -> {
                val uid = user?.id
                // Emotions are locked only for a logged-in viewer of another user who hides likes.
                // A logged-out viewer of another profile is sent to login instead.
                if (BribeRiaApp.app().isAuthorized()
                && !(user?.showLikes ?: false) && !isMyProfile) {
                    showSnackbar(R.string.locked_emotions)
                } else {
                    if (isMyProfile) {
                        val args = FeedFragment.getLiked(-1, null)

                        // проверяем, закрыт ли пинкод
                        if (pinCodeVm.isPinCodeSet()) {
                            // если закрыт – отправляем на экран входа в пин
                            val action = ProfileFragmentDirections.actionSettingsToPinCode(PinCodeFragment.MY_EMOTIONS)
                            // The feed arguments travel with the PIN action, so the feed opens
                            // with them after the PIN is entered.
                            action.setAdditionalArgs(args)
                            navigateTo(action)
                        } else {
                            navigateTo(R.id.action_profile_to_user_emotions, args)
                        }
                    } else if (BribeRiaApp.app().isAuthorized() && uid != null) {
                        navigateTo(R.id.action_profile_to_user_emotions, FeedFragment.getLiked(uid, null))
                    } else {
                        navigateTo(
                            R.id.action_main_to_auth,
                            LoginFragmentArgs.Builder()
                                .setIsOpenedFromBottomMenu(false)
                                .setIsOpenedFromStart(false)
                                .setIsOpenedFromProfile(false)
                                .build()
                                .toBundle(),
                            NavOptions.Builder()
                                .setLaunchSingleTop(true)
                                .build()
                        )
                    }
                }
            }
            R.id.crown -> {
                // No VIP dialog for a logged-in viewer who is looking at their own crown or is VIP
                // already; everyone else, including logged-out viewers, gets it.
                if (BribeRiaApp.app().isAuthorized() && (user?.id == UserManager.me().id || UserManager.me().vip)) {
                    return
                }
                DialogManager.getVipUserDialog()
                    .show(parentFragmentManager, DialogManager.TAG)
            }

            R.id.openChatBtn -> {
                // Three checks in order: login, the viewer's chat activation, and the target's
                // enableChat. Only after all three pass is the chat opened with the target's id,
                // name and small avatar.
                if (!BribeRiaApp.app().isAuthorized()) {
                    navigateTo(
                        R.id.action_main_to_auth,
                        LoginFragmentArgs.Builder()
                            .setIsOpenedFromBottomMenu(false)
                            .setIsOpenedFromStart(false)
                            .setIsOpenedFromProfile(false)
                            .build()
                            .toBundle(),
                        NavOptions.Builder()
                            .setLaunchSingleTop(true)
                            .build()
                    )
                    return
                }
                if (!UserManager.me().chatActivated) {
                    showChatLockedDialog()
                    return
                }
                val user = user
                if (user == null || !user.enableChat) {
                    showSnackbar(R.string.user_limited_his_msgs)
                    return
                }
                navigateTo(
                    R.id.action_profile_to_chat,
                    ChatFragment.getBundle(0, user.id, user.fullname, user.avatarSmall)
                )
            }

            R.id.undersideBtn -> {
                // Takes the last child of the last top-level fragment. When that child is
                // MainFragment, the underside tab of its bottom navigation is selected; otherwise
                // the underside graph is opened through navigation.
                val fromMainFragment = mainActivity?.supportFragmentManager
                    ?.fragments
                    ?.last()
                    ?.childFragmentManager
                    ?.fragments
                    ?.last()

                if (fromMainFragment is MainFragment) {
                    fromMainFragment.requireView()
                        .findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        ?.selectedItemId = R.id.underside_graph
                } else {
                    val action =
                        MainNavGraphDirections.actionMainToUnderside()
                    navigateTo(action)
                }
            }

            R.id.helpRatingBtn -> {
                // Both help buttons open the FAQ at the matching article, with help as the title.
                navigateTo(
                    R.id.action_main_to_faq,
                    FAQFragment.getFAQBundle(
                        getString(R.string.faq_rating),
                        getString(R.string.help)
                    )
                )
            }
            R.id.helpRankBtn -> {
                navigateTo(
                    R.id.action_main_to_faq,
                    FAQFragment.getFAQBundle(
                        getString(R.string.faq_levels),
                        getString(R.string.help)
                    )
                )
            }
        }
    }

    @Suppress("Deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After the edit screen reports an update, the view is refreshed from UserManager with
        // updateOnly. Code 245 with data shows the billing success dialog for the key_period
        // extra. Anything else goes to the superclass.
        if (requestCode == EditProfileFragment.REQUEST_UPDATE_PROFILE && resultCode == Activity.RESULT_OK) {
            user = UserManager.me()
            fetchProfile(user, true)
        } else if (requestCode == 245 && resultCode == Activity.RESULT_OK && data != null) {
            DialogManager.getSuccessBillingDialog(data.getStringExtra("key_period"))
                .show(parentFragmentManager, DialogManager.TAG)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
