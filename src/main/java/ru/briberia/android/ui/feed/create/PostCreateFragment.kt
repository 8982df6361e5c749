/*
 * Screen for writing and submitting a new post. On first open it shows a rules panel, and its
 * agree button records that the rules were seen and switches to the editor; unauthorized users are
 * first asked whether to sign in or continue. Later opens go straight to the editor, which caps
 * input length, updates a character counter and fades the send button as the text becomes
 * non-empty or empty. Sending checks the trimmed text, posts it through the API with one in-flight
 * callback held in createTask, then closes the screen and shows a dialog chosen by
 * createPostResult. Leaving with unsent text needs confirmation, from both the toolbar and the
 * home menu item.
 */
package ru.briberia.android.ui.feed.create

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController

import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.PrefsManager
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.feed.SecretCreateResponse
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.extensions.animateGone
import ru.briberia.android.utils.extensions.animateShow
import ru.briberia.android.utils.extensions.hideKeyboard
import ru.briberia.android.utils.extensions.setOnClickListenerWithLock

class PostCreateFragment : BaseFragment() {

    /**
     * Text length seen by the previous afterTextChanged call. It starts at 0 to match the empty
     * input, so only crossings between empty and non-empty start an animation.
     */
    private var lastInputLength = 0
    /**
     * Fades the send button from 0.5 to full alpha. It is assigned in onViewCreated before the
     * text watcher is attached, so the watcher never sees it uninitialized.
     */
    private lateinit var fillAnimator: ObjectAnimator
    private lateinit var emptyAnimator: ObjectAnimator
    /**
     * Non-null only while a create request is in flight. sendPost returns early while it is set,
     * and both callback branches reset it to null.
     */
    private var createTask: ApiCallback<SecretCreateResponse>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar back arrow applies the same close rule as the home menu item in
        // onOptionsItemSelected.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Only an input with no characters at all closes at once. Text made only of spaces
            // still goes through the confirmation dialog.
            if (сanBeClosed()) {
                    BribeRiaApp.sendEvent("post", "create", "cancel")
                    findNavController().navigateUp()
                } else {
                    closeCreatePostFragment()
                }
            }

        // Первое открытие показываем правила
        val isCreateFirstLaunch = PrefsManager.getBool("create_is_first_launch")
        // The rules panel is shown without animation. The flag is cleared only when agree is
        // tapped, so leaving before agreeing shows the rules again next time.
        if (isCreateFirstLaunch) {
            showCreateRules(false)
            val agreeBtn = requireView().findViewById<Button>(R.id.rulesAgreeBtn)
            agreeBtn.setOnClickListenerWithLock {
                PrefsManager.save("create_is_first_launch", false)
                // For an unauthorized user, the dialog's neutral button navigates to sign-in and
                // its positive button reveals the editor anyway.
                if (!BribeRiaApp.app().isAuthorized) {
                    AlertDialog.Builder(context!!, R.style.AppAlertDialog)
                        .setMessage(R.string.create_secret_no_authorized)
                        .setCancelable(true)
                        .setNeutralButton(R.string.enter) { _, _ ->
                            navigateTo(R.id.action_main_to_auth)
                        }
                        .setPositiveButton(R.string.resume) { _, _ ->
                            showPostCreate(true)
                        }.show()
                } else {
                    showPostCreate(true)
                    val input = requireView().findViewById<EditText>(R.id.postInput)
                    // Focus and soft-input toggling happen only while the fragment is attached to
                    // an activity, since the input method service is taken from it.
                    activity?.apply {
                        input.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
            // The first-launch path reports its screen name through the fragment, and the normal
            // path reports it through the application object.
            sendScreenName("Create_Secret")
        } else {
            showPostCreate(false)
            BribeRiaApp.app().sendScreenName("Create")
        }

        fillAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.sendPostBtn),
            View.ALPHA,
            0.5f,
            1f
        )
        fillAnimator.duration = 200

        emptyAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.sendPostBtn),
            View.ALPHA,
            1f,
            0.5f
        )
        emptyAnimator.duration = 200

        // VIP status counts only for authorized users. Everyone else, including signed-out users,
        // gets 500 characters.
        val maxSecretSize = if (BribeRiaApp.app().isAuthorized && UserManager.me().vip) 3_000 else 500
        // The LengthFilter drops typed or pasted characters beyond the cap, so the counter below
        // never shows a length above the maximum.
        requireView().findViewById<EditText>(R.id.postInput).filters =
            Array<InputFilter>(1) { InputFilter.LengthFilter(maxSecretSize) }
        requireView().findViewById<TextView>(R.id.charsCount).text = maxSecretSize.toString()
        requireView().findViewById<EditText>(R.id.postInput).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val length = s.toString().length
                // An empty input shows only the maximum. Otherwise the formatted string takes the
                // current length and the maximum, for example 12 and 500.
                if (length == 0)
                    requireView().findViewById<TextView>(R.id.charsCount).text = maxSecretSize.toString()
                else
                    requireView().findViewById<TextView>(R.id.charsCount).text = getString(R.string.secret_max_size, length, maxSecretSize)
                // Going from 0 to 3 characters ends the fade-out and starts the fade-in. Going
                // from 3 to 4 starts neither, and clearing all text runs the reverse.
                if (lastInputLength == 0 && length > 0) {
                    // Ending the opposite animator first jumps it to its final alpha, so two
                    // animators never drive the button's alpha at once.
                    emptyAnimator.end()
                    fillAnimator.start()
                } else if (lastInputLength > 0 && length == 0) {
                    fillAnimator.end()
                    emptyAnimator.start()
                }
                lastInputLength = length
            }
        })
        KeyboardUtils.showKeyboard(
            context,
            requireView().findViewById(R.id.postInput), 50
        )
        requireView().findViewById<ImageView>(R.id.sendPostBtn).setOnClickListenerWithLock {
            sendPost()
        }
    }

    /**
     * The rules views and the editor views are two groups with opposite visibility; this method
     * hides the first group and shows the second. Its second argument to updateBarColors differs
     * from the one in showCreateRules.
     */
    private fun showPostCreate(animate: Boolean) {

        // The animated path is used after the agree tap; the instant path is used when the rules
        // are skipped.
        if (animate) {

            requireView().findViewById<ImageView>(R.id.rulesDeer).animateGone()
            requireView().findViewById<TextView>(R.id.rulesTitle).animateGone()
            requireView().findViewById<TextView>(R.id.rulesText).animateGone()
            requireView().findViewById<Button>(R.id.rulesAgreeBtn).animateGone()

            requireView().findViewById<EditText>(R.id.postInput).animateShow()
            requireView().findViewById<View>(R.id.post_create_input_background).animateShow()
            requireView().findViewById<View>(R.id.divider).animateShow()
            requireView().findViewById<TextView>(R.id.charsCount).animateShow()
            requireView().findViewById<ImageView>(R.id.sendPostBtn).animateShow()
        } else {
            requireView().findViewById<ImageView>(R.id.rulesDeer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.rulesTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.rulesText).visibility = View.GONE
            requireView().findViewById<Button>(R.id.rulesAgreeBtn).visibility = View.GONE

            requireView().findViewById<EditText>(R.id.postInput).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.post_create_input_background).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.charsCount).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.sendPostBtn).visibility = View.VISIBLE
        }
        updateBarColors(false, false)
    }

    /**
     * The mirror of showPostCreate: it shows the rules group and hides the editor group.
     */
    private fun showCreateRules(animate: Boolean) {

        if (animate) {
            requireView().findViewById<ImageView>(R.id.rulesDeer).animateShow()
            requireView().findViewById<TextView>(R.id.rulesTitle).animateShow()
            requireView().findViewById<TextView>(R.id.rulesText).animateShow()
            requireView().findViewById<Button>(R.id.rulesAgreeBtn).animateShow()

            requireView().findViewById<EditText>(R.id.postInput).animateGone()
            requireView().findViewById<View>(R.id.post_create_input_background).animateGone()
            requireView().findViewById<View>(R.id.divider).animateGone()
            requireView().findViewById<TextView>(R.id.charsCount).animateGone()
            requireView().findViewById<ImageView>(R.id.sendPostBtn).animateGone()
        } else {
            requireView().findViewById<ImageView>(R.id.rulesDeer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rulesTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rulesText).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.rulesAgreeBtn).visibility = View.VISIBLE

            requireView().findViewById<EditText>(R.id.postInput).visibility = View.GONE
            requireView().findViewById<View>(R.id.post_create_input_background).visibility = View.GONE
            requireView().findViewById<View>(R.id.divider).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.charsCount).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.sendPostBtn).visibility = View.GONE
        }
        updateBarColors(false, true)
    }

    private fun sendPost() {
        // A repeated tap while a request is pending is ignored rather than sending a duplicate
        // post.
        if (createTask != null) return
        // The length checks below use the trimmed text, so "  abc  " counts as 3 characters and
        // gets the 50-character warning.
        val note = requireView().findViewById<EditText>(R.id.postInput).text.toString().trim()
        val builder = AlertDialog.Builder(context!!, R.style.AppAlertDialog)
            .setCancelable(true)
            .setPositiveButton(R.string.good, null)
        when {
            note.isEmpty() -> {
                builder
                    .setMessage(R.string.post_create_0)
                    .show()
            }
            note.length < 50 -> {
                builder
                    .setMessage(R.string.post_create_50)
                    .show()
            }
            else -> {
                // The callback is stored before enqueueing, so the guard at the top of sendPost
                // sees it for the whole life of the request.
                createTask = object : ApiCallback<SecretCreateResponse>() {
                    override fun onResponse(response: SecretCreateResponse) {
                        val logString = "Secret has been created. Remain posts today: ${response.remainSecretsToday}"
                        BribeRiaApp.sendEvent("post", "create", "success")

                        val params = Bundle(1).apply { putString("create", null) }
                        BribeRiaApp.sendFBEvent("post", params)

                        if (BribeRiaApp.app().isAuthorized)
                            // The remaining daily count is stored only for authorized users.
                            UserManager.setRemainSecretsToday(response.remainSecretsToday)

                        // A null view means the fragment's view is already gone, so navigation and
                        // the result dialog are skipped. The task is still cleared and the cache
                        // entry still removed.
                        if (this@PostCreateFragment.view != null) {
                            findNavController().navigateUp()

                            createPostResult(context!!, response.remainSecretsToday)
                        }
                        createTask = null

                        // Removes the cached entry for the not-published-secrets request URL. The
                        // URL is built from a new call object without executing it.
                        BribeRiaApp.removeFromCache(BribeRiaApp.getApi().getNotPublishedSecrets().request().url.toString())
                    }

                    override fun onError(error: ApiError.Error) {
                        val logString = "Can't send secret. Reason: " + error.message
                        val logTag = this::class.java.simpleName
                        if (this@PostCreateFragment.view != null) {
                            // A 403 closes the screen and shows the limit dialog through result
                            // code 404. Any other error only shows a toast and keeps the typed
                            // text.
                            if (error.code == 403) {
                                createPostResult(context!!, 404)
                                findNavController().navigateUp()
                            } else {
                                error.showErrorToast(context)
                            }
                        }
                        createTask = null
                    }
                }

                BribeRiaApp.getApi().createPost(
                    object : HashMap<String, String>(if (!BribeRiaApp.app().isAuthorized) 2 else 1) {
                        init {
                            put("note", note)
                            if (!BribeRiaApp.app().isAuthorized)
                                put("create_token", BribeRiaApp.getOrGenerateDeviceId())
                        }
                    }
                )
                    .enqueue(createTask!!)
            }
        }
    }

    /**
     * Checks the raw text without trimming, so it is false as soon as any character, including a
     * space, has been typed.
     */
    fun сanBeClosed(): Boolean {
        val postInput = requireView().findViewById<EditText>(R.id.postInput)
        return postInput.text.isEmpty()
    }

    fun closeCreatePostFragment() {
        val postInput = requireView().findViewById<EditText>(R.id.postInput)
        // The keyboard is hidden before the confirmation dialog is shown. Choosing no dismisses
        // the dialog and keeps the text.
        postInput.hideKeyboard()
        AlertDialog.Builder(context!!, R.style.AppAlertDialog)
            .setTitle(R.string.error)
            .setMessage(R.string.want_leave)
            .setNegativeButton(R.string.no, null)
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { _, _ ->
                BribeRiaApp.sendEvent("post", "create", "cancel_text")
                findNavController().navigateUp()
            }
            .show()
    }

    /**
     * After a success, resultCode is the remaining posts count from the response. After a 403, it
     * is 404.
     */
    private fun createPostResult(context: Context, resultCode: Int) {
        // Code 228 returns before any dialog is built.
        if (resultCode == 228) return
        val builder = AlertDialog.Builder(context, R.style.AppAlertDialog)
            .setCancelable(true)
            .setPositiveButton(R.string.good, null)
            .setTitle(R.string.success)
        // Codes 0, 1 and 2 put the matching limit text into the sent message. Any code not listed,
        // such as 5, shows a dialog with only the success title and the ok button.
        when (resultCode) {
            0 -> builder.setMessage(
                String.format(
                    context.getString(R.string.secret_has_been_sent),
                    context.getString(R.string.create_limit_0)
                )
            )
            1 -> builder.setMessage(
                String.format(
                    context.getString(R.string.secret_has_been_sent),
                    context.getString(R.string.create_limit_1)
                )
            )
            2 -> builder.setMessage(
                String.format(
                    context.getString(R.string.secret_has_been_sent),
                    context.getString(R.string.create_limit_2)
                )
            )
            // This is the only case that replaces the success title with the error title.
            404 -> {
                builder
                    .setTitle(R.string.error)
                    .setMessage(context.getString(R.string.create_limit))
            }
        }
        builder.show()
    }

    override fun onDestroyView() {
        // The keyboard is hidden from the input before super.onDestroyView runs.
        val postInput = requireView().findViewById<EditText>(R.id.postInput)
        postInput.hideKeyboard()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (сanBeClosed()) {
                    BribeRiaApp.sendEvent("post", "create", "cancel")
                    findNavController().navigateUp()
                } else {
                    closeCreatePostFragment()
                }
                // Returning true marks the home item as handled, whichever branch ran. Other items
                // go to the superclass.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
