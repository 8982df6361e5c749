/*
 * Screen for writing a new post. A toolbar counter shows the current text length, and the send
 * menu item submits the text through Api.Methods.Posts.Create once it has at least 50 characters.
 * The activity's result code tells the caller the outcome: 228 by default, the remaining daily
 * post count on success, or 404 after a 403 response. Leaving with unsent text asks for
 * confirmation first, and destroying the screen cancels any request still in flight.
 */
package ru.briberia.android.ui.create;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.R;
import ru.briberia.android.managers.PrefsManager;
import ru.briberia.android.models.PostCreateResponseModel;
import ru.briberia.android.network.Api;
import ru.briberia.android.ui.base.BaseActivity;
import ru.briberia.android.utils.Log;
import ru.briberia.android.utils.MainUtil;
import ru.briberia.android.utils.Text;

public class PostCreateActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(PostCreateActivity.class);

    private TextView charsCountView;
    private EditText editBodyView;
    private Api.Methods.Posts.Create createTask;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Applies the light title style each time a layout is set, so every layout this activity
        // loads gets it.
        getToolbar().setTitleTextAppearance(getBaseContext(), R.style.ToolbarTitle_Light);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_create);

        editBodyView = (EditText) find(R.id.body);

        charsCountView = new TextView(this);
        // The counter is built in code and added to the toolbar rather than to the layout, and
        // onDestroy removes it again.
        charsCountView.setPadding(MainUtil.dp(15), MainUtil.dp(4), MainUtil.dp(5), 0);
        charsCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        charsCountView.setTextColor(ContextCompat.getColor(this, R.color.colorSecretId));
        charsCountView.setText(new Text(getString(R.string.secret_max_size, 0)).regular());
        getToolbar().addView(charsCountView);

        // This default result is returned if the screen closes without a successful post or a 403;
        // later setResult calls overwrite it.
        setResult(228);

        // Disabling long presses on the body blocks the text selection and paste menu that a long
        // press would open.
        editBodyView.setLongClickable(false);

        if (charsCountView != null) {
            editBodyView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit, so the count follows typing, deletion and replacement
                    // alike.
                    charsCountView.setText(new Text(getString(R.string.secret_max_size, editable.length())).regular());
                }
            });
        }

        BribeRiaApp.app().sendScreenName("Create");
    }

    private void sendPost() {
        // A non-null createTask means a send is already in flight, so repeated taps are ignored
        // until a callback clears it.
        if (createTask == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppAlertDialog);
            dialog.setCancelable(true);
            dialog.setPositiveButton(R.string.good, null);
            if (editBodyView.getText().length() == 0) {
                dialog.setMessage(R.string.post_create_0);
                dialog.show();
            } else if (editBodyView.getText().length() < 50) {
                dialog.setMessage(R.string.post_create_50);
                dialog.show();
            } else {
                createTask = new Api.Methods.Posts.Create(editBodyView.getText().toString()) {
                    @Override
                    public void onResponse(PostCreateResponseModel response) {
                        Log.i(TAG, "Secret was created: " + response.candidatePost);
                        BribeRiaApp.sendEvent("post", "create", "success");
                        // The remaining count is stored in preferences and also returned as the
                        // result code, so 3 posts left gives result 3.
                        PrefsManager.save("app_user_prefs", "user_remain_posts_today", Integer.valueOf(response.candidatePost.remainPostsToday));
                        setResult(response.candidatePost.remainPostsToday);
                        createTask = null;
                        finish();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Can't send secret", error);
                        // Only a 403 changes the result, to 404. Any other failure, including one
                        // with no network response, keeps the result already set, 228 by default,
                        // before finishing.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                            setResult(404);
                        }
                        createTask = null;
                        finish();
                    }
                };
                BribeRiaApp.requestQueue().add(createTask);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        getToolbar().setTitle(R.string.write);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.post_close);
        // Shows the item at index 3 of the shared main menu, so this depends on that menu's item
        // order.
        menu.getItem(3).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Non-empty text goes through the confirmation dialog, while an empty body closes
                // at once and logs a cancel event.
                if (editBodyView.getText().length() != 0) {
                    closeCreatePostFragment();
                } else {
                    BribeRiaApp.sendEvent("post", "create", "cancel");
                    finish();
                }
                break;
            case R.id.send:
                sendPost();
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (editBodyView.getText().length() != 0) {
            closeCreatePostFragment();
        } else {
            BribeRiaApp.sendEvent("post", "create", "cancel");
            super.onBackPressed();
        }
    }

    public void closeCreatePostFragment() {
        // The dialog warns that the post was not sent and its text will be deleted. Only Yes
        // finishes the activity; No or cancelling the dialog keeps the user editing.
        new AlertDialog.Builder(this, R.style.AppAlertDialog).setMessage("Откровение не отправлено. Текст будет удален. Уйти?").setNegativeButton(R.string.no, null).setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BribeRiaApp.sendEvent("post", "create", "cancel_text");
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getToolbar().removeView(charsCountView);
        if (createTask != null) {
            // Cancelling makes Volley skip delivery, so the callbacks' setResult and finish calls
            // never run against a destroyed activity.
            createTask.cancel();
            createTask = null;
        }
    }
}
