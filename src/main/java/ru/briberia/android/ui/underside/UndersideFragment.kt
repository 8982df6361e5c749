/*
 * Shows one secret at a time, lets the user rate it or skip it, and loads the next one after each
 * action. onViewCreated sends the user to auth or through the underside dialog, then showUnderside
 * handles the ban and daily-limit checks. From there it either navigates to a lock placeholder or
 * shows the content and fetches a secret. Every action goes through fetchNextSecret, whose
 * callback stores the new secret and visit id, decrements the daily counter and animates note out
 * while noteReplacement brings in the new text. While a request is pending nextSecretTask is
 * non-null and clicks are ignored; a category picked in the bottom sheet comes back through
 * NotificationCenter and is sent with the next rating.
 */
package ru.briberia.android.ui.underside

import android.os.Bundle
import android.text.TextUtils
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.NotificationCenter
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.categories.Category
import ru.briberia.android.models.profile.User
import ru.briberia.android.models.underside.UndersideResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.MainViewModel
import ru.briberia.android.ui.auth.LoginFragmentArgs
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.categories.CategoriesBottomSheet
import ru.briberia.android.ui.chats.PlaceholderLayout
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.ui.other.ListController
import ru.briberia.android.utils.ViewUtil
import ru.briberia.android.utils.extensions.addUpButton
import ru.briberia.android.utils.extensions.showAuthIfUnauthorized
import ru.briberia.android.utils.extensions.showUndersideDialog

/**
 * Acts as the click listener for the rating, skip and category controls, and as the
 * NotificationCenter delegate for the category choice.
 */
class UndersideFragment : BaseFragment(), View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    private val args: UndersideFragmentArgs by navArgs()
    private val mainVm: MainViewModel by activityViewModels()

    /**
     * The last loaded secret and its visit id live on the fragment instance, so they outlive
     * onDestroyView, and showUnderside reuses them instead of fetching again.
     */
    private var secretNote: String? = null
    private var visitId = -1
    /**
     * Assigned before enqueue and cleared in both onResponse and onError, so onClick drops every
     * tap while a request is in flight.
     */
    private var nextSecretTask: ApiCallback<UndersideResponse>? = null
    private lateinit var listController: ListController
    /**
     * Counts consecutive presses of one button; pressing any other button resets the other two
     * counters.
     */
    private var nextCount = 0
    private var likeCount = 0
    private var dislikeCount = 0
    /**
     * Passed as the list argument to CategoriesBottomSheet.createFromUnderside.
     */
    private var categories: ArrayList<Category>? = null
    /**
     * Reset on every new secret, so a chosen category only goes with the rating of the secret that
     * was shown when it was picked.
     */
    private var currentCategory: Category? = null

    private lateinit var note: TextView
    /**
     * Second copy of the note that slides in with the new text while note slides out; slide hides
     * it again when the animation ends.
     */
    private lateinit var noteReplacement: TextView

    /**
     * attitude is sent as the "attitude" field of the rating request; Skip also switches the
     * animation from horizontal to vertical.
     */
    enum class Reaction(val attitude: String) {
        Like("good"),
        Dislike("bad"),
        Skip("skip")
    }

    /**
     * True only when the screen was not opened from the bottom menu.
     */
    override val adjustNavBarColor by lazy {
        !args.isOpenedFromBottomMenu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        initRootView { inflater.inflate(R.layout.fragment_underside, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block chooses between showing the underside dialog, whose callbacks either show the
        // content or leave the underside, and showing the content directly.
        showAuthIfUnauthorized(
            UndersideFragmentDirections.actionUndersideToAuth()
        ) {
            if (UserManager.me().undersideAvailable) {
                showUndersideDialog(
                    view.context,
                    { showUnderside() },
                    { mainVm.leaveUnderside() }
                )
            } else {
                showUnderside()
            }
        }
        sendScreenName("Iznanka")
    }

    /**
     * Binds the views and listeners and then picks one of three outcomes: the ban screen, a lock
     * placeholder or the secret content.
     */
    internal fun showUnderside() {
        // compoundDrawables has one slot per side and empty slots are null, hence the safe call
        // when tinting.
        if (BribeRiaApp.app().isNightModeActivated) {
            for (tv in requireView().findViewById<TextView>(R.id.category).compoundDrawables) {
                tv?.setColorFilter(getColor(requireContext(), R.color.tint), PorterDuff.Mode.SRC_ATOP)
            }
        }
        note = findViewById(R.id.note)
        noteReplacement = findViewById(R.id.note_replacement)
        // Retrying from the list error state does a plain fetch without a rating.
        listController = ListController(requireView().findViewById(R.id.list_controller)) { fetchNextSecret(null) }
        findViewById<TextView>(R.id.next).setOnClickListener(this)
        findViewById<ImageView>(R.id.thumbDown).setOnClickListener(this)
        findViewById<ImageView>(R.id.thumbUp).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.chooseCategory).setOnClickListener(this)
        if (!args.isOpenedFromBottomMenu) {
            addUpButton(requireContext(), findViewById<Toolbar>(R.id.toolbar))
        }

        if (UserManager.me().banned) {
            navigateTo(UndersideFragmentDirections.actionUndersideToBanInfoFragment().setAllowBackNavigation(false))
        } else {
            // -1 means no daily limit
            val secretsToday: Int = UserManager.me().undersideSecretsToday
            // secretsToday of -1 never locks. Traces: available with 0 left gives LimitReached;
            // unavailable with 5 left gives Locked; unavailable with -1 falls through to the
            // content.
            if ((!UserManager.me().undersideAvailable || secretsToday <= 0) && secretsToday != -1) {
                if (UserManager.me().undersideAvailable) {
                    showLock(PlaceholderLayout.UndersideLimitReached)
                } else {
                    showLock(PlaceholderLayout.UndersideLocked)
                }
            } else {
                note.textSize = FeedUtil.noteSize
                showContent()
                // When the fragment returns with a secret still held, it restores the label and
                // text instead of loading a new secret.
                if (secretNote == null || visitId <= 0) {
                    fetchNextSecret(null)
                } else {
                    if (currentCategory != null) {
                        findViewById<TextView>(R.id.category).text = currentCategory!!.name
                    } else {
                        findViewById<TextView>(R.id.category).setText(R.string.to_choose_category)
                    }
                    // Same format as the fetched text, with two trailing line breaks.
                    note.text = TextUtils.concat(secretNote, "\n\n")
                    listController.hideStates()
                }
            }
        }

        // Paired with the removal in onDestroyView, so category choices only arrive while a view
        // exists.
        NotificationCenter.addObserver(this, NotificationCenter.undersideCategoryChosen)
    }

    override fun onDestroyView() {
        NotificationCenter.removeObserver(this, NotificationCenter.undersideCategoryChosen)
        super.onDestroyView()
    }

    /**
     * A null reaction shows the full loading state and fetches with a GET. Otherwise only the
     * small progress bar appears and the rating request is sent; its response carries the next
     * secret.
     */
    private fun fetchNextSecret(reaction: Reaction?) {
        if (reaction == null) listController.showLoading()
        else {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }
        nextSecretTask = object : ApiCallback<UndersideResponse>() {
            override fun onResponse(response: UndersideResponse) {
                this@UndersideFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                secretNote = response.secret.note
                visitId = response.visitId
                currentCategory = null
                // Only positive counts are decremented, so -1 stays unlimited; for example, 3
                // becomes 2 and is stored through UserManager.
                if (UserManager.me().undersideSecretsToday > 0) {
                    val user: User = UserManager.me()
                    user.undersideSecretsToday--
                    UserManager.setUndersideSecretsToday(user.undersideSecretsToday)
                }
                // Drops the cached response of the GET so the next plain fetch does not return the
                // same secret from the cache.
                BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getUndersideSecret().request().url.toString())
                nextSecretTask = null
                // The state above is updated even when the fragment is hidden; only the UI work is
                // skipped when it is not visible or has no view.
                if (!userVisibleHint || this@UndersideFragment.view == null) return
                requireView().findViewById<TextView>(R.id.category)?.setText(R.string.to_choose_category)
                listController.hideStates()
                animateSecretChange(reaction, TextUtils.concat(response.secret.note, "\n\n"))
            }

            override fun onError(error: ApiError.Error) {
                this@UndersideFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                nextSecretTask = null
                if (!userVisibleHint || this@UndersideFragment.view == null) return

                // 301 and 302 map to the locked and limit placeholders, the rest of the 3xx range
                // only shows a toast, and any other code puts the list into its error state with
                // retry.
                when (error.code) {
                    ApiError.ERROR_NO_AUTH ->
                        navigateTo(
                            R.id.action_main_to_auth,
                            LoginFragmentArgs.Builder()
                                .setIsOpenedFromBottomMenu(true)
                                .setIsOpenedFromStart(false)
                                .setIsOpenedFromProfile(false)
                                .build()
                                .toBundle(),
                            NavOptions.Builder().setLaunchSingleTop(true).build()
                        )
                    ApiError.ERROR_BANNED -> navigateTo(R.id.action_main_to_ban_info)
                    301 -> showLock(PlaceholderLayout.UndersideLocked)
                    302 -> showLock(PlaceholderLayout.UndersideLimitReached)
                    in 303..399 -> error.showErrorToast(mainActivity)
                    else -> listController.showError(error)
                }
            }
        }

        // category_id is added only when a category was chosen for this secret.
        val callback = if (reaction == null) {
            BribeRiaApp.getApi().getUndersideSecret()
        } else {
            val attitude = reaction.attitude
            val params = (
                if (currentCategory != null) {
                    mapOf(
                        "visit_id" to visitId.toString(),
                        "attitude" to attitude,
                        "category_id" to currentCategory!!.id.toString()
                    )
                } else {
                    mapOf(
                        "visit_id" to visitId.toString(),
                        "attitude" to attitude
                    )
                }
                )

            BribeRiaApp.getApi().rateUndersideSecret(params)
        }

        callback.enqueue(nextSecretTask!!)
    }

    /**
     * Initial loads and a missing scroll view set the text without animation. Skip moves content
     * by the scroll view height, likes and dislikes by its width, and both text views are animated
     * at the same time.
     */
    private fun animateSecretChange(reaction: Reaction?, newSecretText: CharSequence) {
        val isSkip = reaction === Reaction.Skip
        val scrollView = findViewById<ScrollView>(R.id.noteScroll)
        val transitionDelta = scrollView?.run { if (isSkip) height else width }
        if (reaction == null || transitionDelta == null) {
            note.text = newSecretText
            return
        }

        slide(
            view = note,
            reaction = reaction,
            isReplacementView = false,
            transitionDelta = transitionDelta,
            newSecretText = newSecretText,
            isSkip = isSkip
        )
        slide(
            view = noteReplacement,
            reaction = reaction,
            isReplacementView = true,
            transitionDelta = transitionDelta,
            newSecretText = newSecretText,
            isSkip = isSkip
        )
    }

    /**
     * The replacement view is first placed on the far side and then moves by the same delta as the
     * old view, so it ends at 0. Example with width 1000 and Like: note goes 0 to 1000,
     * noteReplacement goes -1000 to 0. Dislike mirrors this, and Skip moves both up.
     */
    private fun determineTranslation(
        animator: ViewPropertyAnimator,
        reaction: Reaction,
        isReplacementView: Boolean,
        view: View,
        transitionDelta: Float
    ): ViewPropertyAnimator {
        when (reaction) {
            Reaction.Like -> {
                if (isReplacementView) {
                    view.translationX = -transitionDelta
                }
                return animator.translationXBy(transitionDelta)
            }
            Reaction.Dislike -> {
                if (isReplacementView) {
                    view.translationX = transitionDelta
                }
                return animator.translationXBy(-transitionDelta)
            }
            Reaction.Skip -> {
                if (isReplacementView) {
                    view.translationY = transitionDelta
                }
                return animator.translationYBy(-transitionDelta)
            }
        }
    }

    /**
     * The old view fades to 0 while the replacement fades to 1, over 300 ms for a skip and 250 ms
     * otherwise; withLayer uses a hardware layer during the run.
     */
    private fun slide(
        view: View,
        reaction: Reaction,
        isReplacementView: Boolean,
        transitionDelta: Int,
        newSecretText: CharSequence,
        isSkip: Boolean
    ) {
        view.animate()
            .setDuration(
                if (isSkip)
                    300L
                else
                    250L
            )
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withLayer()
            .run {
                determineTranslation(
                    view = view,
                    reaction = reaction,
                    animator = this,
                    isReplacementView = isReplacementView,
                    transitionDelta = transitionDelta.toFloat()
                )
            }
            .alpha(if (isReplacementView) 1f else 0f)
            .withStartAction {
                // The text is set at start so the sliding copy already shows the new secret.
                if (isReplacementView) {
                    noteReplacement.apply {
                        text = newSecretText
                        visibility = View.VISIBLE
                    }
                }
            }
            .withEndAction {
                // Puts both views back at their original positions. note becomes opaque with the
                // new text and the replacement is hidden at alpha 0, so the swap is invisible and
                // the next animation starts from the same state.
                view.translationY = 0f
                view.translationX = 0f
                if (isReplacementView) {
                    view.alpha = 0f
                    noteReplacement.visibility = View.GONE
                } else {
                    view.alpha = 1f
                    note.text = newSecretText
                }
            }
            .start()
    }

    /**
     * Pops any destination above underside, such as a lock placeholder, then shows controls by
     * rank.
     */
    private fun showContent() {
        ViewUtil.viewShow(
            findViewById(R.id.next),
            findViewById(R.id.actionsDivider),
            findViewById(R.id.noteScroll)
        )
        findNavController().popBackStack(R.id.underside, false)

        listController.hideStates()
        // VIP or rank 3 and up get rating and categories, rank 2 gets rating only, and rank 1 gets
        // neither; other rank values leave visibility unchanged.
        if (UserManager.me().vip || UserManager.me().rank >= 3) {
            ViewUtil.viewShow(
                findViewById(R.id.thumbDown),
                findViewById(R.id.thumbUp),
                findViewById(R.id.categoryDivider),
                findViewById(R.id.chooseCategory)
            )
        } else if (UserManager.me().rank == 2) {
            ViewUtil.viewShow(
                findViewById(R.id.thumbDown),
                findViewById(R.id.thumbUp)
            )
            ViewUtil.viewGone(
                findViewById(R.id.categoryDivider),
                findViewById(R.id.chooseCategory)
            )
        } else if (UserManager.me().rank == 1) {
            ViewUtil.viewGone(
                findViewById(R.id.thumbDown),
                findViewById(R.id.thumbUp),
                findViewById(R.id.categoryDivider),
                findViewById(R.id.chooseCategory)
            )
        }
    }

    /**
     * Navigates to the placeholder for the given lock, passing on the bottom-menu flag, and hides
     * every control behind it.
     */
    private fun showLock(lockType: PlaceholderLayout) {
        listController.hideStates()
        navigateTo(
            UndersideFragmentDirections.actionUndersideToPlaceholder(lockType)
                .setIsOpenedFromBottomMenu(args.isOpenedFromBottomMenu)
        )

        ViewUtil.viewGone(
            findViewById(R.id.thumbDown),
            findViewById(R.id.thumbUp),
            findViewById(R.id.next),
            findViewById(R.id.actionsDivider),
            findViewById(R.id.categoryDivider),
            findViewById(R.id.chooseCategory),
            findViewById(R.id.noteScroll)
        )
    }

    override fun onClick(v: View) {
        if (nextSecretTask != null) return

        // Rank 1 users without VIP never send a rating; any button just loads the next secret with
        // a plain GET.
        if (UserManager.me().rank == 1 && !UserManager.me().vip) {
            fetchNextSecret(null)
            return
        }

        // Too many identical actions in a row show a warning instead of loading the next secret
        when (v.id) {
            // Example: eight dislikes in a row are sent, the ninth shows the dialog instead and
            // resets the counter, and the tenth is sent again.
            R.id.thumbDown -> {
                nextCount = 0
                likeCount = 0
                dislikeCount++
                if (dislikeCount == 9) {
                    showErrorDialog(R.string.khm, R.string.dislike_10_times)
                    dislikeCount = 0
                } else {
                    fetchNextSecret(Reaction.Dislike)
                }
            }
            R.id.thumbUp -> {
                dislikeCount = 0
                nextCount = 0
                likeCount++
                if (likeCount == 9) {
                    showErrorDialog(R.string.khm, R.string.like_10_times)
                    likeCount = 0
                } else {
                    fetchNextSecret(Reaction.Like)
                }
            }
            R.id.next -> {
                likeCount = 0
                dislikeCount = 0
                nextCount++
                if (nextCount == 9) {
                    showErrorDialog(R.string.khm, R.string.next_10_times)
                    nextCount = 0
                } else {
                    // Only skipping is reported as an analytics event.
                    BribeRiaApp.sendEvent("iznanka", "next")
                    fetchNextSecret(Reaction.Skip)
                }
            }
            // The choice comes back through undersideCategoryChosen in didReceivedNotification.
            R.id.chooseCategory -> CategoriesBottomSheet.createFromUnderside(currentCategory, categories, null)
                .show(parentFragmentManager, CategoriesBottomSheet.TAG)
        }
    }

    /**
     * Built on first use and then reused, so repeated warnings update one dialog instead of
     * stacking new ones.
     */
    private lateinit var errorDialog: AlertDialog

    /**
     * The first call builds and shows the dialog with an OK button that only dismisses it; later
     * calls swap the title and message and show it again.
     */
    private fun showErrorDialog(title: Int, message: Int) {
        val activity = mainActivity
        if (!::errorDialog.isInitialized && activity != null) {
            errorDialog = AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
        } else {
            errorDialog.setTitle(title)
            errorDialog.setMessage(getString(message))
            errorDialog.show()
        }
    }

    override fun didReceivedNotification(id: Int, vararg args: Any) {
        // Carries the category chosen in the categories bottom sheet
        if (NotificationCenter.undersideCategoryChosen == id) {
            // The stored category is sent as category_id with the next rating and is cleared when
            // the next secret arrives.
            currentCategory = args[0] as Category
            BribeRiaApp.sendEvent("iznanka", "choice_category")
            if (currentCategory == null) {
                findViewById<TextView>(R.id.category).setText(R.string.choose_category)
            } else {
                findViewById<TextView>(R.id.category).text = currentCategory!!.name
            }
        }
    }
}
