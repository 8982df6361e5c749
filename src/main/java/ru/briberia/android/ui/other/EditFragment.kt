/*
 * Shows a single text field for editing an existing comment, message or secret note and sends the
 * edited text to the matching API call. One of the three companion bundle builders fills the
 * arguments with the starting text, the content id and a type code. The lazy properties read those
 * back once the view exists. The type then picks the length limit, the analytics screen name and
 * which update method the toolbar menu item triggers. Each update method keeps its callback in a
 * field that blocks a second request while one is pending, and success pops the navigation back
 * stack.
 */
package ru.briberia.android.ui.other

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import ru.briberia.android.BribeRiaApp
import ru.briberia.android.R
import ru.briberia.android.managers.UserManager
import ru.briberia.android.models.comments.CommentContainer
import ru.briberia.android.models.feed.SecretContainer
import ru.briberia.android.models.messages.SingleMessage
import ru.briberia.android.network.ApiCallback
import ru.briberia.android.network.ApiError
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.comments.CommentsViewModel
import ru.briberia.android.utils.KeyboardUtils
import ru.briberia.android.utils.extensions.hideKeyboard

class EditFragment : BaseFragment() {

    companion object {

        const val KEY_TEXT = "key_text"
        const val KEY_ID = "key_id"
        private val KEY_TYPE = "key_type"

        private const val TYPE_EDIT_COMMENT = 0
        private const val TYPE_EDIT_MESSAGE = 1
        private const val TYPE_EDIT_SECRET = 2

        /**
         * These result and request codes are public for other screens; nothing in this class reads
         * them.
         */
        const val RESULT_UPDATE_COMMENT = 0x0E
        const val REQUEST_EDIT_COMMENT = 0xF0
        const val RESULT_BLOCK_EDITING = 0x58

        const val UPDATED_COMMENT = "updated_comment"

        const val RESULT_UPDATE_MESSAGE = 0x0E
        const val REQUEST_EDIT_MESSAGE = 0xF0

        const val UPDATED_MESSAGE = "updated_message"
        const val RESULT_UPDATE_SECRET = 0x0E
        const val REQUEST_EDIT_SECRET = 0xF0

        const val UPDATED_SECRET_NOTE = "updated_secret_note"
        const val UPDATED_SECRET_ID = "updated_secret_id"

        /**
         * The bundle is sized for its three entries, and the type code tells onViewCreated which
         * edit flow to run.
         */
        fun getCommentBundle(text: String, id: Int): Bundle {
            val args = Bundle(2 + 1)
            args.putString(KEY_TEXT, text)
            args.putInt(KEY_ID, id)
            args.putSerializable(KEY_TYPE, TYPE_EDIT_COMMENT)
            return args
        }

        fun getMessageBundle(text: String, id: Int): Bundle {
            val args = Bundle(2 + 1)
            args.putString(KEY_TEXT, text)
            args.putInt(KEY_ID, id)
            args.putSerializable(KEY_TYPE, TYPE_EDIT_MESSAGE)
            return args
        }

        fun getSecretBundle(text: String, id: Int): Bundle {
            val args = Bundle(2 + 1)
            args.putString(KEY_TEXT, text)
            args.putInt(KEY_ID, id)
            args.putSerializable(KEY_TYPE, TYPE_EDIT_SECRET)
            return args
        }

    }

    /**
     * A non-null task marks a request in flight, and the matching update method returns early
     * while it is set. Each callback clears it before the isAdded check, so a later request can
     * start even if the fragment was detached meanwhile.
     */
    private var updateCommentTask: ApiCallback<CommentContainer>? = null
    private var updateSecretTask: ApiCallback<SecretContainer>? = null
    private var updateMessageTask: ApiCallback<SingleMessage>? = null

    private val commentsVm: CommentsViewModel by activityViewModels()

    /**
     * These lazy reads need arguments set by one of the bundle builders, or the !! throws on first
     * access; a missing type falls back to comment editing.
     */
    private val startText: String by lazy { arguments!!.getString(KEY_TEXT, "") }
    private val contentId: Int by lazy { arguments!!.getInt(KEY_ID) }
    private val type: Int by lazy { arguments!!.getInt(KEY_TYPE, TYPE_EDIT_COMMENT) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initRootView { inflater.inflate(R.layout.fragment_edit, container, false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.title).setText(R.string.edit)

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_edit)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onFinish() }

        // The menu item submits only when the text is non-empty and differs from the starting
        // text; otherwise the click is still consumed and nothing happens.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            if (requireView().findViewById<EditText>(R.id.postInput).text.toString().isNotEmpty()
                && requireView().findViewById<EditText>(R.id.postInput).text.toString() != startText) {
                when (type) {
                    TYPE_EDIT_COMMENT -> updateComment()
                    TYPE_EDIT_MESSAGE -> updateMessage()
                    TYPE_EDIT_SECRET -> callSendSecretApi()
                }
            }
            true
        }

        // Secret notes allow 3000 characters for a VIP user and 500 otherwise, while comments and
        // messages allow 2000.
        val maxLen = when (type) {
            TYPE_EDIT_COMMENT -> 2000
            TYPE_EDIT_MESSAGE -> 2000
            TYPE_EDIT_SECRET -> if (UserManager.me().vip) 3000 else 500
            else -> 2000
        }

        requireView().findViewById<EditText>(R.id.postInput).filters = arrayOf(InputFilter.LengthFilter(maxLen))

        // Because the length filter is set first, the preset text is also cut to maxLen; the
        // cursor is then moved to the end.
        requireView().findViewById<EditText>(R.id.postInput).setText(startText)
        requireView().findViewById<EditText>(R.id.postInput).setSelection(requireView().findViewById<EditText>(R.id.postInput).text.length)

        KeyboardUtils.showKeyboard(context, requireView().findViewById<EditText>(R.id.postInput), 50)

        when (type) {
            TYPE_EDIT_COMMENT -> BribeRiaApp.app().sendScreenName("Edit Comment")
            TYPE_EDIT_MESSAGE -> BribeRiaApp.app().sendScreenName("Edit Message")
            TYPE_EDIT_SECRET -> BribeRiaApp.app().sendScreenName("Edit Secret")
        }
    }


    private fun updateComment() {
        if (updateCommentTask != null) return

        updateCommentTask = object : ApiCallback<CommentContainer>() {

            override fun onResponse(response: CommentContainer) {
                updateCommentTask = null
                if (!isAdded) return
                // On success the server's copy of the comment goes to the activity-scoped
                // CommentsViewModel, so a screen sharing it can refresh before this one closes.
                commentsVm.updateComment(CommentsViewModel.CommentUpdate(comment = response.comment))
                findNavController().popBackStack()
            }

            override fun onError(error: ApiError.Error) {
                updateCommentTask = null
                if (!isAdded) return

                // Codes 551 to 554 get a dialog. For every one except 552, a CommentUpdate with
                // false, contentId and no comment is also posted, and OK closes the editor. For
                // example, 553 posts the update and leaves on OK, while 552 only shows the dialog
                // and keeps the editor open.
                if (error.code in 551..554) {

                    if (error.code != 552) {
                        commentsVm.updateComment(CommentsViewModel.CommentUpdate(false, contentId, null))
                    }

                    AlertDialog.Builder(context!!, R.style.AppAlertDialog)
                        .setTitle(error.getTitle())
                        .setMessage(error.message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.good) { _, _ ->
                            if (error.code != 552 && isAdded) {
                                findNavController().popBackStack()
                            }
                        }
                        .show()

                } else {
                    error.showErrorToast(context)
                }
            }

        }

        BribeRiaApp.getApi().updateComment(contentId, requireView().findViewById<EditText>(R.id.postInput).text.toString()).enqueue(updateCommentTask!!)
    }


    private fun updateMessage() {
        if (updateMessageTask != null) return

        updateMessageTask = object : ApiCallback<SingleMessage>() {

            override fun onResponse(response: SingleMessage) {
                updateMessageTask = null
                if (!isAdded) return
                findNavController().popBackStack()
            }

            override fun onError(error: ApiError.Error) {
                updateMessageTask = null
                if (!isAdded) return

                // Codes from 811 up get a dialog whose OK leaves the editor; lower codes only show
                // a toast and keep the text for another try.
                if (error.code >= 811) {
                    AlertDialog.Builder(context!!, R.style.AppAlertDialog)
                        .setTitle(error.getTitle())
                        .setMessage(error.message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.good, { _, _ -> findNavController().popBackStack() })
                        .show()
                } else {
                    error.showErrorToast(context!!)
                }
            }

        }

        BribeRiaApp.getApi().updateMessage(contentId, requireView().findViewById<EditText>(R.id.postInput).text.toString()).enqueue(updateMessageTask!!)
    }


    private fun callSendSecretApi() {
        if (updateSecretTask != null) return

        updateSecretTask = object : ApiCallback<SecretContainer>() {

            override fun onResponse(response: SecretContainer) {
                updateSecretTask = null
                if (!isAdded) return
                findNavController().popBackStack()
            }

            override fun onError(error: ApiError.Error) {
                updateSecretTask = null
                if (!isAdded) return

                // Codes from 731 up get a dialog whose OK leaves the editor; lower codes only show
                // a toast and leave the text in place.
                if (error.code >= 731) {
                    AlertDialog.Builder(context!!, R.style.AppAlertDialog)
                        .setTitle(error.getTitle())
                        .setMessage(error.message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.good) { _, _ -> findNavController().popBackStack() }
                        .show()
                } else {
                    error.showErrorToast(context!!)
                }
            }

        }

        // Secret text is sent in a map under the note key rather than as a bare string.
        val args = mapOf("note" to requireView().findViewById<EditText>(R.id.postInput).text.toString())
        BribeRiaApp.getApi().updateSecret(contentId, args).enqueue(updateSecretTask!!)
    }


    /**
     * This is used by the toolbar back arrow. Confirmation is asked only when non-empty text
     * differs from the start, so a cleared field counts as nothing to lose.
     */
    fun onFinish() {
        val text = requireView().findViewById<EditText>(R.id.postInput).text.toString()
        if (text != startText && text.isNotEmpty()) {
            showExitDialog()
        } else {
            findNavController().popBackStack()
        }
    }


    /**
     * The keyboard is hidden before the view is torn down, while requireView can still reach the
     * input.
     */
    override fun onDestroyView() {
        requireView().findViewById<EditText>(R.id.postInput).hideKeyboard()
        super.onDestroyView()
    }


    /**
     * Confirms discarding edits: No just dismisses the dialog, and Yes pops the back stack without
     * sending anything.
     */
    fun showExitDialog() {
        AlertDialog.Builder(context!!, R.style.AppAlertDialog)
            .setTitle(R.string.error)
            .setMessage(R.string.changes_wont_saved)
            .setCancelable(true)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ -> findNavController().popBackStack() }
            .show()
    }

}
