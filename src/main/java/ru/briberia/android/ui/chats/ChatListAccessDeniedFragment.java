/*
 * Takes the place of the chat list for users without access. It offers three links to FAQ pages
 * and a button that starts the billing flow. When billing returns successfully, it swaps itself
 * for ChatsListFragment and shows a success dialog with the purchased period.
 */
package ru.briberia.android.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.briberia.android.R;
import ru.briberia.android.ui.ContainerActivity;
import ru.briberia.android.ui.base.BaseFragment;
import ru.briberia.android.ui.dialogs.DialogManager;

public class ChatListAccessDeniedFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_list_access_denied, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listeners are attached here, after onCreateView has set rootView. All four views are
        // handled by the single onClick below.
        findViewById(R.id.about_levels).setOnClickListener(this);
        findViewById(R.id.about_rating).setOnClickListener(this);
        findViewById(R.id.how_to_make_rating).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        sendScreenName("Welcome Regular");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title is set while the options menu is built, so it is applied each time the
        // fragment's menu is created.
        setTitle(R.string.messages);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_levels:
                startActivity(ContainerActivity.openFAQ(getActivity(), R.string.faq_levels));
                break;
            case R.id.about_rating:
                startActivity(ContainerActivity.openFAQ(getActivity(), R.string.faq_rating));
                break;
            case R.id.how_to_make_rating:
                startActivity(ContainerActivity.openFAQ(getActivity(), R.string.faq_how_to_make_rating));
                break;
            // Code 245 must match the check in onActivityResult, or a successful purchase would go
            // to super instead.
            case R.id.button:
                // Billing request code
                startActivityForResult(ContainerActivity.openBilling(getActivity()), 245);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data counts as a purchase. Any other result or request
        // code goes to super, so a cancelled billing flow leaves this screen in place.
        if (requestCode == 245 && resultCode == Activity.RESULT_OK && data != null) {
            // The real chat list replaces this fragment first. Then the dialog shows the
            // "key_period" value returned by billing.
            showFragment(new ChatsListFragment());
            DialogManager.getSuccessBillingDialog(data.getStringExtra("key_period")).show(getFragmentManager(), DialogManager.TAG);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
