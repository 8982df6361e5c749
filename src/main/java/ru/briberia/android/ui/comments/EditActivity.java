/*
 * Edits the text of an existing comment, message or secret and sends it to the server. One of the
 * three static factory methods builds the starting intent with the original text, the item id and
 * a private type code. onCreate reads these into fields and fills the length-limited text box.
 * Pressing send dispatches on the type to updateComment, updateMessage or updateSecret. Each of
 * these enqueues one API call guarded by its own callback field and, on success, hands the
 * server's content back through setResult before finishing. Leaving with changed, non-empty text
 * first goes through showExitDialog.
 */
package ru.briberia.android.ui.comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.HashMap;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.models.comments.CommentContainer;
import ru.briberia.android.models.feed.SecretContainer;
import ru.briberia.android.models.messages.SingleMessage;
import ru.briberia.android.network.ApiCallback;
import ru.briberia.android.network.ApiError;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.utils.Log;

/**
 * Activity for editing comments, messages and secrets. The kind of editing is chosen
 * by the type passed in the starting intent.
 */
public class EditActivity extends BaseActivity {

    /**
     * Request codes a caller may use when starting this screen for a result; the three hold the
     * same value.
     */
    public final static int REQUEST_EDIT_COMMENT = 240; // Request to get result of intent.
    public final static int REQUEST_EDIT_MESSAGE = 240; // Request to get result of intent.
    public final static int REQUEST_EDIT_SECRET = 240; // Request to get result of intent.

    /**
     * Success result codes, all the same value; the extras keys below tell the payloads apart.
     */
    public final static int RESULT_UPDATE_COMMENT = 14; // Result that comment has updated to show.
    public final static int RESULT_UPDATE_MESSAGE = 14; // Result that message has updated to show.

    public final static int RESULT_UPDATE_SECRET = 14; // Result that secret has updated to show.
    /**
     * Set only by the comment error path, for codes 551, 553 and 554, with the comment id under
     * KEY_ID.
     */
    public final static int RESULT_BLOCK_EDITING = 88; // Result to block further editing of the comment.

    public final static String UPDATED_COMMENT = "updated_comment";
    public final static String UPDATED_MESSAGE = "updated_message";

    /**
     * A secret result carries its id and note as two separate extras taken from response.secret.
     */
    public final static String UPDATED_SECRET_ID = "updated_secret_id";
    public final static String UPDATED_SECRET_NOTE = "updated_secret_note";

    private final String TAG = Log.getNormalizedTag(EditActivity.class);

    /**
     * Extras read in onCreate; KEY_ID is also reused as the key of the block-editing result.
     */
    public static final String KEY_TEXT = "key_text";
    public static final String KEY_ID = "key_id";

    /**
     * Set only by the factory methods below.
     */
    private static final String KEY_TYPE = "key_type";

    /**
     * Id of the edited item, sent with every update call and returned in the block-editing result.
     */
    private int id;
    /**
     * Original text; comparing it with the current text decides whether there is anything to send
     * or to warn about.
     */
    private String startText;

    /**
     * Type 0 is also the default in onCreate, so an intent without KEY_TYPE edits a comment.
     */
    private static final int TYPE_EDIT_COMMENT = 0;
    private static final int TYPE_EDIT_MESSAGE = 1;
    private static final int TYPE_EDIT_SECRET = 2;

    private int type;

    private EditText editTextView;

    /**
     * Non-null while a comment update is in flight; both callback methods reset it so a later send
     * can retry.
     */
    private ApiCallback<CommentContainer> updateCommentTask;

    /**
     * Same in-flight guards for message and secret updates.
     */
    private ApiCallback<SingleMessage> updateMessageTask;
    private ApiCallback<SecretContainer> updateSecretTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        getToolbar().setTitleTextAppearance(getBaseContext(), R.style.ToolbarTitle_Light);
        editTextView = (EditText) findViewById(R.id.body);
        // getExtras() must not be null, so the intent needs to come from a factory method or carry
        // these extras.
        startText = getIntent().getExtras().getString(KEY_TEXT);
        id = getIntent().getExtras().getInt(KEY_ID);
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        // Limiting text length to 2000 chars
        editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        editTextView.setText(startText);
        // Puts the caret after the existing text so typing continues at the end.
        editTextView.setSelection(editTextView.getText().length());
        // An unknown type sends no screen name but the screen still opens.
        switch (type) {
            case TYPE_EDIT_COMMENT:
                BribeRiaApp.app().sendScreenName("Edit Comment");
                break;
            case TYPE_EDIT_MESSAGE:
                BribeRiaApp.app().sendScreenName("Edit Message");
                break;
            case TYPE_EDIT_SECRET:
                BribeRiaApp.app().sendScreenName("Edit Secret");
                break;
        }
    }

    /**
     * Sends the edited comment once; a tap while a request is pending does nothing.
     */
    private void updateComment() {

        if (updateCommentTask != null) {
            return;
        }

        updateCommentTask = new ApiCallback<CommentContainer>() {

            @Override
            public void onResponse(CommentContainer response) {
                Log.i(TAG, "Comment was updated");
                updateCommentTask = null;

                // Returns the comment object from the response, not the local text, so the caller
                // shows what the server stored.
                setResult(RESULT_UPDATE_COMMENT, new Intent().putExtra(UPDATED_COMMENT, response.comment));
                finish();
            }

            @Override
            public void onError(final ApiError.Error error) {
                Log.e(TAG, "Comment hasn't updated");

                updateCommentTask = null;
                // Codes 551 to 554 get a dialog, and any other code only a toast, with the screen
                // left open for another try. For example, 553 sets the block result and OK closes
                // the screen, while 552 shows the dialog and keeps the screen open.
                if (error.code >= 551 && error.code <= 554) {
                    // Code 552 neither blocks editing nor closes the screen.
                    if (error.code != 552) {
                        // The result is stored now; if the dialog is cancelled instead of
                        // confirmed, it is still delivered whenever the screen later finishes.
                        setResult(RESULT_BLOCK_EDITING, new Intent().putExtra(KEY_ID, id));
                    }

                    new AlertDialog.Builder(EditActivity.this, R.style.AppAlertDialog)
                            .setTitle(error.getTitle())
                            .setMessage(error.getMessage())
                            .setCancelable(true)
                            .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (error.code != 552) {
                                        finish();
                                    }
                                }
                            })
                            .show();
                } else {
                    error.showErrorToast(EditActivity.this);
                }
            }
        };


        // The text sent here has already passed the changed and non-empty check in
        // onOptionsItemSelected.
        BribeRiaApp.getApi().updateComment(id, editTextView.getText().toString())
                .enqueue(updateCommentTask);
    }

    /**
     * Sends the edited message once, guarded by updateMessageTask like the comment path.
     */
    private void updateMessage() {

        if (updateMessageTask != null) {
            return;
        }

        updateMessageTask = new ApiCallback<SingleMessage>() {
            @Override
            public void onResponse(SingleMessage response) {
                Log.i(TAG, "Message " + id + " has been edited.");

                updateMessageTask = null;

                // Returns the message from the response under UPDATED_MESSAGE.
                setResult(RESULT_UPDATE_MESSAGE, new Intent().putExtra(UPDATED_MESSAGE, response.message));
                finish();
            }

            @Override
            public void onError(final ApiError.Error e) {
                Log.e(TAG, "Can't edit message " + id + ". Reason: " + e.toString());

                updateMessageTask = null;

                // Codes 811 and above show a dialog whose OK closes the screen without setting a
                // result; lower codes only toast and keep the screen open.
                if (e.code >= 811) {
                    new AlertDialog.Builder(EditActivity.this, R.style.AppAlertDialog)
                            .setTitle(e.getTitle())
                            .setMessage(e.getMessage())
                            .setCancelable(true)
                            .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    e.showErrorToast(EditActivity.this);
                }
            }
        };

        BribeRiaApp.getApi().updateMessage(id, editTextView.getText().toString())
                .enqueue(updateMessageTask);
    }

    /**
     * Sends the edited secret note once, guarded by updateSecretTask.
     */
    private void updateSecret() {

        if (updateSecretTask != null) {
            return;
        }

        updateSecretTask = new ApiCallback<SecretContainer>() {
            @Override
            public void onResponse(SecretContainer response) {
                Log.i(TAG, "Secret has been updated");

                updateSecretTask = null;

                setResult(RESULT_UPDATE_SECRET, new Intent()
                        .putExtra(UPDATED_SECRET_ID, response.secret.id)
                        .putExtra(UPDATED_SECRET_NOTE, response.secret.note));
                finish();
            }

            @Override
            public void onError(final ApiError.Error e) {
                Log.e(TAG, "Can't update secret");

                updateSecretTask = null;

                // Codes 731 and above get a closing dialog, as in updateMessage; lower codes only
                // toast.
                if (e.code >= 731) {
                    new AlertDialog.Builder(EditActivity.this, R.style.AppAlertDialog)
                            .setTitle(e.getTitle())
                            .setMessage(e.getMessage())
                            .setCancelable(true)
                            .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    e.showErrorToast(EditActivity.this);
                }
            }
        };

        // The request body is a one-entry map whose initializer block puts the current text under
        // "note".
        BribeRiaApp.getApi().updateSecret(id, new HashMap<String, String>(1){{
            put("note", editTextView.getText().toString());
        }}).enqueue(updateSecretTask);
    }

    /**
     * Inflates the shared main menu, sets the title and replaces the up arrow with a close icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        setTitle(R.string.edit);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.post_close);
        // The close icon is tinted only in night mode; otherwise it keeps its own colours.
        if (BribeRiaApp.app().isNightModeActivated()) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.tint), PorterDuff.Mode.SRC_ATOP);
        }
        supportActionBar.setHomeAsUpIndicator(drawable);

        // Show the fourth menu item on the edit screen
        menu.getItem(3).setVisible(true);

        changeMenuIconsTint(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for confirmation only when the text differs from startText and is not empty; a fully
     * cleared box counts as no change, so back leaves silently.
     */
    @Override
    public void onBackPressed() {
        String text = editTextView.getText().toString();

        if (!startText.equals(text) && !text.isEmpty()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String text = editTextView.getText().toString();

        switch (item.getItemId()) {
            case R.id.send:
                // Same test as back. Unchanged or empty text finishes without a request or a
                // result, so an empty edit is never sent.
                if (!startText.equals(text) && !text.isEmpty()) {
                    // Only one request per type can be pending; the guards in the update methods
                    // make repeated taps harmless.
                    switch (type) { // Choosing proper type of editing.
                        case TYPE_EDIT_COMMENT: // Edit comment.
                            updateComment();
                            break;
                        case TYPE_EDIT_MESSAGE: // Edit message.
                            updateMessage();
                            break;
                        case TYPE_EDIT_SECRET: // Edit secret.
                            updateSecret();
                            break;
                    }
                } else {
                    finish();
                }

                return true;
            // The close icon in the action bar follows the same rule as the back button.
            case android.R.id.home:
                if (!startText.equals(text) && !text.isEmpty()) {
                    showExitDialog();
                } else {
                    finish();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Yes finishes without setting a result, and so discards the edit; No or cancelling only
     * dismisses the dialog.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(EditActivity.this, R.style.AppAlertDialog)
                .setTitle(R.string.error)
                .setMessage(R.string.changes_wont_saved)
                .setCancelable(true)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Builds the intent for editing a comment; results such as RESULT_UPDATE_COMMENT reach the
     * caller only if it starts the intent for a result.
     */
    public static Intent openFromComments(Context context, String text, int id) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_TEXT, text);
        intent.putExtra(EditActivity.KEY_ID, id);
        intent.putExtra(EditActivity.KEY_TYPE, TYPE_EDIT_COMMENT);
        return intent;
    }

    /**
     * Builds the intent for editing a message; success returns UPDATED_MESSAGE.
     */
    public static Intent openFromMessages(Context context, String text, int id) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_TEXT, text);
        intent.putExtra(EditActivity.KEY_ID, id);
        intent.putExtra(EditActivity.KEY_TYPE, TYPE_EDIT_MESSAGE);
        return intent;
    }

    /**
     * Builds the intent for editing a secret; success returns UPDATED_SECRET_ID and
     * UPDATED_SECRET_NOTE.
     */
    public static Intent openFromSecrets(Context context, String text, int id) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EditActivity.KEY_TEXT, text);
        intent.putExtra(EditActivity.KEY_ID, id);
        intent.putExtra(EditActivity.KEY_TYPE, TYPE_EDIT_SECRET);
        return intent;
    }
}
