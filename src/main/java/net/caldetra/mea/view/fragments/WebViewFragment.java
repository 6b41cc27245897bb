/*
 * Shows a web page inside the app and catches the SAML login callback. A URL starting with the
 * callback prefix is decoded into a refresh token, which is stored; cookies are then cleared and
 * session recovery runs, followed by a profile fetch that swaps in the splash screen. Every other
 * navigation is appended to mHistory, and the toolbar shows a back or menu button from that
 * history. The WebView clients are built in init before any view exists and are attached in
 * onCreateView. onStart applies settings and either loads mLastURL or restores state saved in
 * onPause, and geolocation prompts from pages are answered through the callback stored by the
 * chrome client.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.ProfileController;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.network.SessionRecoveryImpl;
import net.caldetra.mea.network.core.RestClient;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered with the activity as back listener from onStart until onDestroyView, so hardware back
 * presses reach backButtonPressed in that span.
 */
public class WebViewFragment extends MeaFragment implements BackButtonListener {
    private final String TAG = WebViewFragment.class.getSimpleName();
    private LinkToWebView.WebViewNotifier webViewNotifier;
    /**
     * Holds the body stream of the most recent successful interceptRequest, which is handed to the
     * WebView unbuffered.
     */
    private InputStream inputStream = null;

    private WebView mWebView;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    /**
     * Loaded by onStart, replaced on each recorded navigation and saved by onSaveInstanceState, so
     * a re-created fragment reopens the last page.
     */
    private String mLastURL;
    /**
     * Kept after decoding so startProfileRequest can store the same token again once the profile
     * has been fetched.
     */
    private String mRefreshToken = "";
    /**
     * Origin and callback of the last geolocation prompt, held until the check or
     * onRequestPermissionsResult answers them.
     */
    private String mGeoLocationOrigin;
    /**
     * Decides the toolbar button when history has zero or one entry; with more entries back is
     * always shown.
     */
    private boolean mBackButtonEnabled = false;
    /**
     * Non-null while the terms dialog is unaccepted; onPause dismisses it and onResume shows it
     * again until acceptance sets it to null.
     */
    private Dialog mDialog;
    private String mName;
    /**
     * Created in onCreateView, so the clients that add to it must not receive URLs before that;
     * the initially loaded URL is never added.
     */
    private List<String> mHistory;
    private GeolocationPermissions.Callback mGeoLocationCallback;

    /**
     * Everything after this prefix in a callback URL is taken as the percent-encoded refresh
     * token.
     */
    private static final String SAMLAuth = "callback:saml/";

    /**
     * Filled by onPause on KitKat and later; when non-null, onStart restores this state instead of
     * reloading mLastURL.
     */
    private Bundle mWebViewBundle;
    private boolean mFromDashboard;

    /**
     * Used on re-creation; the URL and flags then come from onActivityCreated or
     * initDeepLinkParams.
     */
    public WebViewFragment() {
    }

    /*
    Constructor to initiate fragment with the URL to load
     */
    public WebViewFragment(String urlToLoad, boolean addBackButton) {
        // urlToLoad must be non-null. init runs here because onCreateView attaches the clients it
        // builds.
        mLastURL = urlToLoad.trim();
        mBackButtonEnabled = addBackButton;
        init();
    }

    /*
    same as above but with callback
     */
    public WebViewFragment(String urlToLoad, boolean addBackButton, LinkToWebView.WebViewNotifier webViewNotifier){
        // Told through closedWebView when the view is destroyed.
        this.webViewNotifier = webViewNotifier;
        mLastURL = urlToLoad.trim();
        mBackButtonEnabled = addBackButton;
        init();
    }

    /**
     * Splits a Content-Type header at ';'. "text/html; charset=UTF-8" gives {"text/html", "
     * charset=UTF-8"}, and "image/png" gives {"image/png", null}. Only the first two parts are
     * kept.
     */
    private String[] resolveContentType(String contentType) {
        //0 = contentType, 1 = encoding
        String[] mData = new String[2];
        if (!contentType.contains(";")) {
            mData[0] = contentType;
        } else {
            mData[0] = contentType.split(";")[0];
            mData[1] = contentType.split(";")[1];
        }

        Log.w(TAG, "content-type " + mData[0] + ";" + mData[1]);
        return mData;
    }

    private void init() {
        // Builds fresh client objects on each call. A new pair only takes effect in a view once
        // onCreateView or onActivityCreated hands it to the WebView.
        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner that onCreateView shows before the first load.
                hideSmallSpinner();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                /*
                intercept the callback from saml authentication.
                 */
                if (request.getUrl().toString().startsWith(SAMLAuth)) {
                    // replace removes every occurrence of the prefix. "callback:saml/ab%3D" yields
                    // "ab%3D", which decodes to "ab=".
                    String token = request.getUrl().toString().replace(SAMLAuth, "");

                    try {
                        mRefreshToken = URLDecoder.decode(token, "UTF-8");
                        UserPreferences.INSTANCE.setRefreshToken(mRefreshToken);
                        clearCookies();
                        startSessionRecovery();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // handled: super would pass the url on to the String variant, which logs in a second time
                    return true;
                }
                // Non-SAML URLs go through super, which hands them to the String variant below,
                // where history is recorded.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(SAMLAuth)) {
                    // Same callback handling for WebViews that only call this variant; returning
                    // true keeps the callback URL from loading and out of history.
                    String token = url.replace(SAMLAuth, "");

                    try {
                        mRefreshToken = URLDecoder.decode(token, "UTF-8");
                        UserPreferences.INSTANCE.setRefreshToken(mRefreshToken);
                        clearCookies();
                        startSessionRecovery();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Each followed link becomes the current URL and a history entry, then the toolbar
                // button is recomputed.
                mLastURL = url;
                mHistory.add(mLastURL);
                controlBackButtonVisibility();
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        mWebChromeClient = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                mGeoLocationCallback = callback;
                mGeoLocationOrigin = origin;
                // From Android M location is a runtime permission, so the prompt waits for
                // onRequestPermissionsResult; below M it is answered at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Allows this origin without asking WebView to remember the choice.
                        mGeoLocationCallback.invoke(mGeoLocationOrigin, true, false);
                    } else {
                        /*
                        Request permission from user
                         */
                        new PermissionHelper().requestLocationPermission(WebViewFragment.this);
                    }
                } else {
                    mGeoLocationCallback.invoke(mGeoLocationOrigin, true, false);
                }
            }
        };
    }

    private void clearCookies() {
        // From LOLLIPOP_MR1 the cookie store is cleared asynchronously and flushed to disk; older
        // versions use CookieSyncManager around the removal.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mActivity);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private void startSessionRecovery() {
        // On success the profile is fetched next; on failure only a server-error toast is shown,
        // and the user stays on the current page.
        SessionRecoveryImpl.INSTANCE.trySamlSessionRecovery(()->{
            //if session recovery was successful...
            startProfileRequest();

            return null;
        },()->{
            Toast.makeText(mActivity, L.get(LKey.ALERT_MSG_SERVER_ERROR_2), Toast.LENGTH_SHORT).show();

            return null;
        });
    }

    private void startProfileRequest() {
        // No failure handler is passed. On success the token is stored again together with
        // stay-logged, and this fragment is replaced by the splash screen.
        ProfileController.INSTANCE.fetchGlobalProfile(()-> {
                    Toast.makeText(mActivity, "Logged In", Toast.LENGTH_LONG).show();
                    UserPreferences.INSTANCE.setStayLogged(true);
                    UserPreferences.INSTANCE.setRefreshToken(mRefreshToken);

                    mViewController.changeFragment(new SplashscreenGlobalFragment(true), false, false);
                    return null;
        }, null);

    }

    /**
     * Fetches url synchronously through the app's OkHttp client, copying the WebView request
     * headers, and wraps a successful body as a WebResourceResponse; failed or non-success
     * responses return null.
     */
    private WebResourceResponse interceptRequest(WebView view, String url, WebResourceRequest request) {
        Log.e(TAG, "interceptRequest " + url);

        final OkHttpClient client = RestClient.INSTANCE.getClient().httpClient;
        Request.Builder builder = new Request.Builder();

        if (request != null) {
            Map<String, String> headersMap = request.getRequestHeaders();

            if (headersMap != null) {
                Set<Map.Entry<String, String>> headers = headersMap.entrySet();

                for (Map.Entry<String, String> mEntry : headers) {
                    builder.addHeader(mEntry.getKey(), mEntry.getValue());
                }
            }

            // All cases, default included, reach builder.get(), and builder.get() also runs after
            // the switch, so the request is always a GET.
            switch (request.getMethod()) {
                case "POST":
                case "DELETE":
                case "OPTIONS":
                default:
                    Log.w(TAG, "is default get");
                    builder.get();
            }
        }

        builder.get();
        builder.url(url);

        final Call call = client.newCall(builder.build());

        if (!call.isExecuted()) {
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    inputStream = response.body().byteStream();
                    String content_type = response.header("Content-Type");


                    // An absent Content-Type header gives null here, which resolveContentType does
                    // not accept.
                    String[] mData = resolveContentType(content_type);
                    return new WebResourceResponse(mData[0], mData[1], inputStream);
                }
                Log.e(TAG, "request failed with " + response.code());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        Log.e(TAG, "already executed!");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // History starts empty each time a view is created, so back navigation counts only pages
        // followed in this view.
        mHistory = new ArrayList<>();
        mActivity.setFragmentForCustomActivityResult(this);
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        mWebView = (WebView) view.findViewById(R.id.meaWebView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Stays visible until onPageFinished.
        showSmallSpinner();

        // With the "showPopup" argument set to true, a terms-approval dialog is shown over the
        // page.
        if (getArguments() != null && getArguments().getBoolean("showPopup", false)) {
            MeaRegularTextView textView = new MeaRegularTextView(mActivity);
            textView.setTextColor(mColors.getFontColor());
            textView.setTextSize(14);

            String content = "";

            // "%@" becomes the approval button label, and each "://" gets the custom scheme in
            // front, so a link written as "://terms" becomes "<scheme>://terms" for the
            // LinkToWebView movement method.
            content += L.get(LKey.LOGIN_LBL_TERMS_MESSAGE)
                    .replace("%@", L.get(LKey.GENERAL_BTN_APPROVAL))
                    .replace("://", getResources().getString(R.string.custom_schema) + "://");

            content += "<br/><br/>";

            content += L.get(LKey.LOGIN_LBL_POLICY_MESSAGE)
                    .replace("://", getResources().getString(R.string.custom_schema) + "://");


            textView.setText(Utils.prepareContent(content));

            textView.setMovementMethod(new LinkToWebView(getFragmentManager()));
            textView.setLinkTextColor(mColors.getCorporateLinkColor());

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, (int)Utils.convertDpToPixel(8));
            textView.setLayoutParams(layoutParams);

            new MeaDialogHelper()
                    .setTitle(L.get(LKey.GENERAL_LBL_APPROVAL))
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_APPROVAL))
                    .setNegativeButton(L.get(LKey.GENERAL_BTN_DECLINE))
                    .setContentView(textView);

            mDialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    // Acceptance is persisted, and clearing mDialog stops onResume from showing it
                    // again.
                    mGlobalPreferences.setSamlTermsAccepted(true);
                    mDialog = null;
                }

                @Override
                public void onNegativeButtonClicked() {
                    // Declining behaves like a back press.
                    backButtonPressed();
                }
            });
            mDialog.show();
        }

        return view;
    }

    @Override
    public boolean initDeepLinkParams(String data) {
        Log.d(TAG, "resolve deeplink");
        try {
            String[] params = data.split("/");
            if (params.length == 5) {
                String url = URLDecoder.decode(params[4], "UTF-8");
                String title = URLDecoder.decode(params[3], "UTF-8");
                boolean auth = params[2].equals("auth");

                if (auth) {
                    String uuid;
                    // The user session identifier is sent only when logged in and the exact URL
                    // has a whitelist row; otherwise the global UUID is used.
                    if (UserManager.INSTANCE.isLoggedIn() && DatabaseController.getDaoSession().getWhiteListEntryDao().queryBuilder().where(WhiteListEntryDao.Properties.Url.eq(url)).buildCount().count() > 0) {
                        uuid = UserPreferences.INSTANCE.getSessionIdentifier();
                    } else {
                        uuid = GlobalPreferences.getInstance().getUUID();
                    }

                    StringBuilder mBuilder = new StringBuilder();
                    mBuilder.append(url);

                    if (url.contains("?")) {
                        mBuilder.append("&session=");
                    } else {
                        mBuilder.append("?session=");
                    }

                    mBuilder.append(uuid);
                    url = mBuilder.toString();
                }

                mLastURL = url;
                // Clients are rebuilt once the target URL is set. Any decoding or database
                // exception returns false, the same as a wrong part count.
                init();
                setName(title);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView("web-view", mLastURL, mActivity.getApplicationContext());
        getView().setBackgroundColor(mColors.getBackgroundColor());

        Bundle mBundle = getArguments();
        // A missing "fromDashboard" key reads as false.
        if (mBundle != null)
            mFromDashboard = mBundle.getBoolean("fromDashboard");

        mViewController.setSlideOutMenuEnabled(false);
        // Menu is the default; controlBackButtonVisibility at the end of onStart may switch it to
        // back.
        enableMenuButton();
        mActivity.setBackButtonListener(this);

        setTitle(getName());

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Pages get JavaScript, DOM storage and database storage, and geolocation data goes under
        // the app files directory.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(mActivity.getFilesDir().getPath());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // Below KitKat the database path is set explicitly, the cache is cleared and software
        // rendering is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.clearCache(false);
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // mWebViewBundle is only set on KitKat and later, so older devices always reload, and the
        // inner version check always passes when reached.
        if (mWebViewBundle == null) {
            mWebView.loadUrl(mLastURL);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.restoreState(mWebViewBundle);
            }
        }

        controlBackButtonVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();

        // WebView timers are process-wide; they are paused in onPause and resumed here.
        mWebView.resumeTimers();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void backButtonPressed() {
        // Example: history [A, B] with back possible goes back and leaves [A]. With empty history,
        // a dashboard origin or no WebView history, the activity handles back instead.
        if (mHistory.size() > 0 && !mFromDashboard) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                mHistory.remove(mHistory.size() - 1);
                controlBackButtonVisibility();
            } else {
                mActivity.handleBackButton();
            }
        } else {
            mActivity.handleBackButton();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The slide-out menu is enabled again only when a current convention string exists.
        if(!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            mViewController.setSlideOutMenuEnabled(true);
        }
        mActivity.removeBackButtonListener(this);
        // The WebView cannot be used after destroy, so a later onStart needs the new view from
        // onCreateView.
        mWebView.destroy();
        mWebViewClient = null;
        hideSmallSpinner();

        if(webViewNotifier != null){
            webViewNotifier.closedWebView();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // State is saved for onStart to restore, so returning does not reload the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebViewBundle = new Bundle();
            mWebView.saveState(mWebViewBundle);
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }

        mWebView.pauseTimers();

        super.onPause();
    }


    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String value) {
        mName = value;
    }

    private void controlBackButtonVisibility() {
        // More than one entry always shows back. With one entry, mBackButtonEnabled picks back or
        // menu. With none, back is shown only if enabled; otherwise the current button is left
        // unchanged.
        if (mHistory.size() > 1) {
            enableBackButton();
        } else if (mHistory.size() == 1 && mBackButtonEnabled) {
            enableBackButton();
        } else if (mHistory.size() == 1 && !mBackButtonEnabled) {
            enableMenuButton();
        } else {
            if(mBackButtonEnabled) {
                enableBackButton();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // requestCode is not checked, so any result answers the stored geolocation prompt. Denial
        // also shows a toast when the rationale should be shown.
        if (grantResults.length == 0 ||
                grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            mGeoLocationCallback.invoke(mGeoLocationOrigin, false, false);
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(mActivity, R.string.permission_location_deny, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Granted: the page is allowed, and WebView is asked to retain the choice for this
            // origin.
            mGeoLocationCallback.invoke(mGeoLocationOrigin, true, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no URL, so re-creation then leaves these fields null or
        // false.
        if (mLastURL != null && !mLastURL.isEmpty()) {
            outState.putString("lastURL", mLastURL);
            outState.putBoolean("backbutton", mBackButtonEnabled);
            outState.putString("name", mName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mLastURL = savedInstanceState.getString("lastURL");
            mBackButtonEnabled = savedInstanceState.getBoolean("backbutton");
            mName = savedInstanceState.getString("name");
            // init runs again to rebuild the SAML-handling client, which the wrapper below
            // forwards callback URLs to.
            init();
            final WebViewClient samlClient = mWebViewClient;

            // Unlike init's client, this one overrides only the String variant, so request-based
            // calls reach it through the default WebViewClient. It replaces the client attached in
            // onCreateView, which runs before onActivityCreated.
            mWebViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideSmallSpinner();
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith(SAMLAuth)) {
                        // Delegates so the saved refresh token, cookie clearing and session
                        // recovery behave the same as before re-creation.
                        return samlClient.shouldOverrideUrlLoading(view, url);
                    }
                    mLastURL = url;
                    mHistory.add(mLastURL);
                    controlBackButtonVisibility();
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };
            mWebView.setWebViewClient(mWebViewClient);
        }
    }
}
