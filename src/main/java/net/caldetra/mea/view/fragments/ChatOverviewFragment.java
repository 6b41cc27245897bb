/*
 * Lists the user's chat conversations from the local database and refreshes them from the backend.
 * onStart, when a profile exists, binds the views, shows a spinner, registers a push receiver,
 * shows stored conversations and starts a backend fetch whose callback shows them again. Each push
 * broadcast starts another fetch. loadConversations works only while the receiver is registered,
 * so registerPushListener must run before it. With no profile, errorHandling runs instead.
 */
package net.caldetra.mea.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.controll.refac.ChatController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.ChatOverviewAdapter;

public class ChatOverviewFragment extends MeaFragment {

    private static final String TAG = "ChatOverviewFragment";
    private ChatOverviewAdapter mAdapter;
    private ListView mChatListView;

    private BroadcastReceiver mReceiver;
    private ProgressBar mSpinner;
	private TextView mNoChatText;

	/**
	 * Static, so the title name is shared by all ChatOverviewFragment instances.
	 */
	private static String mName;

    public ChatOverviewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG,"onCreateView");

        View view = inflater.inflate(R.layout.chat_overview, container, false);
        view.setBackgroundColor(mColors.getBackgroundColor());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG,"onStart");

        if(UserPreferences.INSTANCE.getProfile() != null) {
			mPiwikTracker.trackScreenView("chat",null,mActivity.getApplicationContext());

			setTitle(mName);
			enableMenuButton();
			mNoChatText = (TextView) getView().findViewById(R.id.noChatText);
			mNoChatText.setTextColor(mColors.getLighterFontColor());
			mNoChatText.setText(L.get(LKey.CHAT_LBL_PLACEHOLDER));


			mChatListView = (ListView) getView().findViewById(R.id.chatListView);
            mChatListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
            mChatListView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

            enableSaveListViewPosition(mChatListView);

            mSpinner = (ProgressBar) getView().findViewById(R.id.progressSpinner);
            mSpinner.getIndeterminateDrawable().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            mSpinner.setVisibility(View.VISIBLE);

            registerPushListener();
            loadConversations();
            reloadMessagesFromBackend();

        } else {
            errorHandling();

        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"onDestroyView");
        // The receiver is unregistered only while the activity is not destroyed; clearing
        // mReceiver also makes later loadConversations calls do nothing.
        if (mReceiver != null && !mActivity.isDestroyed()) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroyView();
    }

    /**
     * Hides the spinner and shows the placeholder text instead of the list.
     */
    private void showText(){
        mSpinner.setVisibility(View.GONE);
        mNoChatText.setVisibility(View.VISIBLE);
        mChatListView.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and the placeholder text and shows the list.
     */
    private void showList(){
        mSpinner.setVisibility(View.GONE);
        mNoChatText.setVisibility(View.GONE);
        mChatListView.setVisibility(View.VISIBLE);
    }

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

    private void reloadMessagesFromBackend(){
        ChatController.INSTANCE.fetchChatOverview(messages -> {
            // A fetch that returns after the view is gone does not rebuild the list.
            if(getView() != null){
                loadConversations();
            }

            return null;
        }, null);
    }

    private void loadConversations() {
        // Skips everything when no receiver is registered, i.e. before registerPushListener or
        // after onDestroyView. Otherwise it builds a fresh adapter from the stored overview and
        // shows the list if it has rows, else the placeholder text.
        if (mReceiver != null) {

            mAdapter = new ChatOverviewAdapter(mActivity, R.layout.item_chat, getFragmentManager(), ChatQueries.getInstance().getChatOverview());
            mAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());
            mAdapter.notifyDataSetChanged();
            mChatListView.setAdapter(mAdapter);

            if(mAdapter.getCount() > 0) {
                showList();
            }else{
                showText();
            }
        }
    }

    private void registerPushListener() {
        // Returns early when a receiver is already registered, so repeated onStart calls never
        // register a second one.
        if (mReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentDefinitions.Push.ACTION);

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // reload conversations from backend
                reloadMessagesFromBackend();
            }
        };
        mActivity.registerReceiver(mReceiver, intentFilter);
    }
}
