/*
 * Shows one chat conversation with the partner held in the static sReceiverID, and lets the user
 * send messages when both sides allow it. onStart binds the views, shows the locally stored
 * messages, then asks ChatController to fetch fresh ones and reloads the list when they arrive. A
 * broadcast receiver adds pushed messages from the same partner straight into the adapter.
 * Outgoing text is shown at once and stored locally only after the backend confirms it. The static
 * sActive flag is true between onCreateView and onDestroyView, and it decides whether late fetch
 * callbacks still touch the list.
 */
package net.caldetra.mea.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.ChatController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.ChatDetailAdapter;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ChatDetailFragment extends MeaFragment implements BackButtonListener {

	private static final String TAG = "ChatDetailFragment";

	private ListView mListView;
	private EditText mMessageInput;

	private ChatDetailAdapter mAdapter;

	private Profile mMyProfile;

	/**
	 * Static, so it is shared by every instance; sendBackendRequest reads it to skip reloading
	 * once the view is gone.
	 */
	private static boolean sActive;
	private BroadcastReceiver mReceiver;
	private LayoutInflater mLayoutInflater;
	private ViewGroup mViewGroup;
	private View mChatDetailLayout;
	private String myID;
	private String mReceiverName;
	/**
	 * Text, sender and time of the last message added by addMessageToListView, used to drop
	 * repeats of the same message.
	 */
	private String mLastReceivedMessage;
	private String mLastReceivedId;
	private long mLastReceivedTime;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private MeaRegularTextView mSendButton;
    private String mReceiverLastName, mReceiverFirstName;
    private ChatQueries mChatQueries;
	private ChatDao mChatDao;
	private boolean mRedirect = false;
	private boolean mFromOverView = true;


	/**
	 * Static, so all instances and the static getReceiverID share one partner id; setting it on a
	 * new fragment changes what any live instance shows.
	 */
	private static String sReceiverID;

	public void setReceiverID(String receiverID){
		ChatDetailFragment.sReceiverID = receiverID;
	}
	public void setReceiverName(String receiverName){
		this.mReceiverName = receiverName;
	}
	public void setReceiverLastName(String receiverLastName){
		this.mReceiverLastName = receiverLastName;
	}
	public void setReceiverFirstName(String receiverFirstName){
		this.mReceiverFirstName = receiverFirstName;
	}

	/**
	 * Static, so the title name is shared by all ChatDetailFragment instances.
	 */
	private static String mName;

	public ChatDetailFragment(){
        mChatQueries =  ChatQueries.getInstance();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allowEnableMenu = false;

		if(getArguments() != null){
			mFromOverView = getArguments().getBoolean("fromOverview", false);
		}

		mThreadPoolExecutor = new ThreadPoolExecutor(AppSettings.maxCores, AppSettings.maxCores, 2,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");

		mLayoutInflater = inflater;
		mViewGroup = container;

		// Reset on every view creation, so duplicate detection starts fresh for each new view.
		mMyProfile = UserPreferences.INSTANCE.getProfile();
		myID = mMyProfile.getPersonId();
		mChatDao = mDaoSession.getChatDao();

		mLastReceivedTime = -1;
		mLastReceivedId = "";
		mLastReceivedMessage = "";

		mChatDetailLayout = inflater.inflate(R.layout.chat_conversation, container, false);
		mChatDetailLayout.setBackgroundColor(mColors.getBackgroundColor());

		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		sActive = true;

		return mChatDetailLayout;
	}

	/**
	 * Used by both send-error alerts so the back button works again once the alert is dismissed.
	 */
	private DialogInterface.OnClickListener mReqResListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			enableBackButton();
		}
	};

	@Override
	public void onStart() {
		Log.d(TAG,"onStart");

		mPiwikTracker.trackScreenView("chat-detail/"+sReceiverID, null, mActivity.getApplicationContext());

		setTitle(mReceiverName);

		enableBackButton();

		/* Chat input is only shown if the own profile allows chatting and the partner is not anonymous */

		boolean chat_allowed = false;
        ConventionProfile profile = UserPreferences.INSTANCE.getProfile().getUserProfile();
        // The input stays hidden unless the own profile exists, has chat_allowed and visible both
        // equal to "yes", and the partner's name differs from the localized anonymous label.
        if(profile != null && profile.getChat_allowed().equals("yes")
                            && profile.getVisible().equals("yes")
                            && !mReceiverName.equals(L.get(LKey.WOI_LBL_ANONYMOUS))) {
            chat_allowed = true;
        }

		mActivity.setBackButtonListener(this);

		sendChatSyncRequest(sReceiverID);

		mChatQueries.updateReadStatusForConversation(sReceiverID);

        // Views are bound here, before loadMessages, because loadMessages and scrollToEnd use
        // mListView.
        mListView 		= (ListView) 			mChatDetailLayout.findViewById(R.id.messagesList);
        mMessageInput 	= (EditText) 			mChatDetailLayout.findViewById(R.id.messageInput);

		mMessageInput.setHintTextColor(mColors.getInputPlaceholderColor());
		mMessageInput.setTextColor(mColors.getFontColor());
		mMessageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollToEnd();
						}
					}, 300);
				}
			}
		});

		mSendButton = (MeaRegularTextView)mChatDetailLayout.findViewById(R.id.sendButton);
		mSendButton.setText(L.get(LKey.GENERAL_BTN_SEND));
		mSendButton.setTextColor(mColors.getFontColor());
		mSendButton.disableColorChange();
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input is ignored, so nothing is sent or shown for it.
				if(!mMessageInput.getText().toString().trim().equals("")) {
					sendMessageToBackend();
				}
			}
		});

		if(!chat_allowed){
			mMessageInput.setVisibility(View.GONE);
            mSendButton.setVisibility(View.GONE);
		}


		View footer = mLayoutInflater.inflate(R.layout.twitter_footer, mViewGroup, false);
		footer.setVisibility(View.GONE);


		// Local messages are shown first; sendBackendRequest then replaces the adapter once the
		// fetch returns.
		loadMessages();

		sendBackendRequest();
		registerPushListener();

		super.onStart();
	}

	private void sendChatSyncRequest(String receiverId){
		ChatController.INSTANCE.syncChatForPartner(receiverId);
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG,"onDestroyView");

		// Marks the conversation read and syncs again on leaving, so messages that arrived while
		// the chat was open count as read.
		mChatQueries.updateReadStatusForConversation(sReceiverID);
		sendChatSyncRequest(sReceiverID);
		mActivity.removeBackButtonListener(this);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (mReceiver != null) {
			// Unregistering here stops pushes reaching a fragment without a view; mReceiver is
			// cleared so the next registerPushListener starts fresh.
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		sActive = false;
		allowEnableMenu = true;


		super.onDestroyView();
	}

	public static boolean isActive() {
		return sActive;
	}

	public static String getReceiverID() {
		return sReceiverID;
	}

    public String getPartnerId(){
        return sReceiverID;
    }

	/**
	 * Stores a sent message locally under the id the backend returned. Names come from the stored
	 * Person for the partner if there is one, else from the names passed to the setters.
	 * insertOrReplace overwrites a row with the same key instead of failing.
	 */
	private void saveMessage(long uid, String message){
		Person person = DatabaseController.getDaoSession().getPersonDao().load(sReceiverID);

		Chat chat = new Chat();
		chat.setMessageID(uid);
		chat.setFromID(myID);
		chat.setText(message);
		chat.setToID(sReceiverID);
		chat.setPartner(sReceiverID);
		chat.setReadMsg(true);

		if (person != null) {
            chat.setFirstname(person.getFirstname());
            chat.setLastname(person.getLastname());
        } else {
            chat.setFirstname(mReceiverFirstName);
            chat.setLastname(mReceiverLastName);

        }
		chat.setUnix_ts(new Date().getTime());
		chat.setConvention_id(mGlobalPreferences.getCurrentConventionLong());
		mChatDao.insertOrReplace(chat);

	}

	private void sendBackendRequest(){
		Log.d(TAG,"sendBackendRequest");

		// The callback reloads only while sActive is true, so a fetch that finishes after
		// onDestroyView leaves the list alone.
		ChatController.INSTANCE.fetchChat(sReceiverID, list -> {
			if(ChatDetailFragment.isActive()) {
				loadMessages();
			}

			return null;
		});

	}

	private void reloadAndUpdateLastMessage(){
		Log.d(TAG,"reloadAndUpdateLastMessage");

		// Marks only the newest stored message of the conversation as read, and writes it back
		// only if it was unread.
		final List<Chat> messages = mChatQueries.getListOfMsgFromConversation(sReceiverID);

		if (messages.size() > 0) {
			Chat lastMsg = messages.get(messages.size() - 1);
			if(lastMsg != null && !lastMsg.getReadMsg()){
				lastMsg.setReadMsg(true);
				mChatDao.update(lastMsg);
			}
		}
	}

	private void loadMessages(){
		Log.d(TAG,"loadMessages");

        // With no partner id it opens ErrorFragment once; mRedirect stops repeated calls from
        // stacking more error screens.
        if(sReceiverID == null){
			if(!mRedirect) {
				mRedirect = true;
				mViewController.changeFragment(new ErrorFragment(), false, false, false);
			}
			return;
        }
		final List<Chat> messages = mChatQueries.getListOfMsgFromConversation(sReceiverID);
		Log.d(TAG,"loadMessages - messages.size(): "+messages.size());

		// A new adapter is built on every call, so messages added with addMsg are replaced by what
		// the database holds.
		mAdapter = new ChatDetailAdapter(mActivity, messages);
		mListView.setAdapter(mAdapter);

		if (messages.size() > 0) {
			// Setting notif as read
			NotificationQueries.getInstance().setNotifcationReadTimestamp(messages.get(messages.size() - 1).getMessageID(), NotificationConst.eNotificationType.CHAT);
		}

		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToEnd();
			}
		},300);
	}

	private void registerPushListener(){
		Log.d(TAG,"registerPushListener");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentDefinitions.Chat.ACTION);

		// Unregisters any earlier receiver first, so repeated onStart calls leave one receiver
		// registered.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// extract push info and add message to message list
				long messageId = intent.getLongExtra("chat_id", -1);
				String messageString = intent.getStringExtra("message");
				String fromId = intent.getStringExtra("from_id");

				// -1 is the default given when the intent has no chat_id extra; a generated id is
				// used instead.
				if (messageId == -1) {
					// generate an id if the push carried none
					messageId = Utils.generateLong();
				}

				// Pushes from anyone other than the current partner are ignored here.
				if(fromId.equals(getPartnerId())){

					// strip the sender name prefix

					String[] dataArr = messageString.split(": ", 2);
					if(dataArr.length > 1) {
						messageString = dataArr[1];
					}

					addMessageToListView(messageString, fromId, System.currentTimeMillis(), messageId);
					// After showing the push, the chat is fetched and the newest stored message is
					// marked read.
					sendPushRegisterRequest(fromId);
				}
			}
		};
		mActivity.registerReceiver(mReceiver, intentFilter);
	}

	private void sendPushRegisterRequest(String fromId) {
		Log.d(TAG,"sendPushRegisterRequest");

        ChatController.INSTANCE.fetchChat(fromId, list -> {
			reloadAndUpdateLastMessage();
			return null;
		});

	}

	private void scrollToEnd(){
		mListView.setSelection(mListView.getCount() - 1);
	}

	private void addMessageToListView(String message, String partnerId, long sendDate, long messageUid){
		// avoid adding msgs multiple times e.g. of one msg multiple notifications are triggered
		boolean duplicateMessage = (sendDate - mLastReceivedTime) < 1000 && mLastReceivedMessage.equals(message) && mLastReceivedId.equals(partnerId);

		if (!duplicateMessage) {
			mLastReceivedTime = sendDate;
			mLastReceivedMessage = message;
			mLastReceivedId = partnerId;

			final ChatDetailAdapter adapter = (ChatDetailAdapter) mListView.getAdapter();
			Chat chat = new Chat();
			chat.setMessageID(messageUid);
			chat.setText(message);
			// Also used for the own outgoing messages, where partnerId is the own person id, so to
			// and from both hold that id in the list item.
			chat.setToID(myID);
			chat.setPartner(partnerId);
			chat.setFromID(partnerId);
			chat.setReadMsg(true);
			chat.setUnix_ts(new Date().getTime());

			adapter.addMsg(chat);

			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToEnd();
				}
			}, 300);

		}
	}

	private void sendMessageToBackend() {
		// The generated uid only identifies the message in the list; the stored copy later gets
		// the id from the backend response.
		long uid = Utils.generateLong();
		String[] msgData = new String[]{mMessageInput.getText().toString(), sReceiverID, String.valueOf(uid)};
		sendChatMessageRequest(msgData);
		addMessageToListView(mMessageInput.getText().toString(), mMyProfile.getPersonId(), System.currentTimeMillis(), uid);
		mMessageInput.setText("");
	}

	private void sendChatMessageRequest(String[] params){

		final String msgText = params[0];
		// params holds text, receiver id and uid in that order; only the first two are sent.
		ChatController.INSTANCE.sendChatMessage(params[0], params[1], (statusCode, response)-> {
			// On success the message is saved under the server id and the current adapter is
			// refreshed; the list itself is rebuilt from the database only by loadMessages.
			saveMessage(Long.valueOf(response.getId()), msgText);
			if(mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				scrollToEnd();
			}

			return null;
		}, (statusCode, error, isCancel) ->{
			// Cancelled requests show nothing. Status 400 hides the input and send button and
			// tells the user the partner disabled chat; any other status shows a generic error
			// alert.
			if(!isCancel) {
				if (statusCode == 400 && mSendButton != null && mMessageInput != null && mReqResListener != null) {
					// the partner has disabled chat: hide the input
					mSendButton.setVisibility(View.GONE);
					mMessageInput.setVisibility(View.GONE);

					Utils.alert(L.get(LKey.CHAT_LBL_OTHER_DISABLED_CHAT), L.get(LKey.GENERAL_BTN_OK), mReqResListener, mActivity);
				} else if (statusCode != 400 && mReqResListener != null){
					Utils.alert(L.get(LKey.ALERT_TITLE_ERROR), L.get(LKey.GENERAL_BTN_OK), mReqResListener, mActivity);

				}
			}

			return null;
		});

	}

	@Override
	public boolean initDeepLinkParams(String pathSegments) {
		// Expects at least three "/"-separated parts, e.g. "chat/123/Name" gives receiver id "123"
		// and name "Name"; fewer parts return false and set nothing.
		String[] dataArray = pathSegments.split("/");
		if(dataArray.length < 3){
			return false;
		}else{
			setReceiverID(dataArray[1]);
			setReceiverName(dataArray[2]);
		}

		return true;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public void backButtonPressed() {
		// With an empty back stack, or when not opened from the overview, the chat overview
		// replaces the main view; otherwise the activity handles back as usual.
		if(getFragmentManager().getBackStackEntryCount() == 0 || !mFromOverView){
			getFragmentManager().beginTransaction().replace(R.id.mainView, new ChatOverviewFragment()).commit();
		}else{
			mActivity.handleBackButton();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sReceiverID != null) {
			outState.putString("receiverID", sReceiverID);
		}
		if (mReceiverName != null) {
			outState.putString("receiverName", mReceiverName);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The partner id is restored from saved state, while a name already set through
		// setReceiverName is kept.
		if (savedInstanceState != null) {
			sReceiverID = savedInstanceState.getString("receiverID");
			if (mReceiverName == null) {
				mReceiverName = savedInstanceState.getString("receiverName");
			}
		}
	}
}
