/*
 * Lets the user edit one profile text block as rich HTML and, on back, hands the edited HTML to a
 * new SetupProfileFragment. onCreateView reads the arguments and registers for back presses.
 * onStart loads mCurrentValue into the RichEditor, focuses it, wires the toolbar and opens the
 * keyboard; onPause writes the HTML back into mCurrentValue, so a later start reloads it. Toolbar
 * state is kept only as text color: the corporate link color means active and the lighter font
 * color means inactive, read by isButtonActive and written by changeButtonState. backButtonPressed
 * writes the keys that onCreateView read, so the setup screen gets its arguments back with the new
 * HTML.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

import jp.wasabeef.richeditor.RichEditor;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.util.CustomFilter;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;

public class ProfileDescriptionFragment extends MeaFragment implements BackButtonListener {

    private final String TAG = ProfileDescriptionFragment.class.getSimpleName();

    private View mLayout;

    private RichEditor mEditor;
    /**
     * HTML that onStart loads into the editor; it starts as the "profileTextBlock" argument and is
     * refreshed in onPause.
     */
    private String mCurrentValue = "";
    /**
     * Passed through unchanged to the result bundle under "profileTextBlockId".
     */
    private long mCurrentId = 0;
    /**
     * Set through setName and used only as the screen title.
     */
    private String mName = "";
    private int mProfileType = 0;

    /**
     * These three flags are read and written back only for the conventionSetup profile type; for
     * other types they stay false and are left out of the result bundle.
     */
    private boolean mEmailFlag = false;
    private boolean mChatFlag = false;
    private boolean mVisibleFlag = false;

    /**
     * Passed through untouched to the SetupProfileFragment built on back.
     */
    private ArrayList<String> mInputsFromProfile = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.profile_description_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        // With no arguments the defaults remain: empty HTML, id 0 and profile type 0.
        if (getArguments() != null) {
            mCurrentValue = getArguments().getString("profileTextBlock");
            mCurrentId = getArguments().getLong("profileTextBlockId");
            mProfileType = getArguments().getInt("profileType");
            // profileType is an enum ordinal, so the caller must have stored
            // eSetupType.conventionSetup.ordinal() for the flags to be read.
            if (mProfileType == SetupProfileFragment.eSetupType.conventionSetup.ordinal()) {
                mEmailFlag = getArguments().getBoolean("emaiLFlag", false);
                mChatFlag = getArguments().getBoolean("chatFlag", false);
                mVisibleFlag = getArguments().getBoolean("visibleFlag", false);
            }
            mInputsFromProfile = getArguments().getStringArrayList("setupInputs");
        }

        // From here on back presses reach backButtonPressed until it removes this listener.
        mActivity.setBackButtonListener(this);

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        disableMenuButton();

        enableBackButton();
        setTitle(mName);

        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());

        // Looked up on each start, so the HTML saved by onPause replaces whatever the editor
        // showed before.
        mEditor = mLayout.findViewById(R.id.richDescription);
        mEditor.setHtml(mCurrentValue);
        mEditor.focusEditor();

        // Must run after setHtml, because the initial button states are read from the loaded HTML.
        buildControlls();

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only opens the keyboard for the editor and never closes it.
        imm.showSoftInput(mEditor, InputMethodManager.SHOW_FORCED);
    }

    private void buildControlls() {
        final MeaIcoMoonTextView btnBold = mLayout.findViewById(R.id.action_bold);
        final MeaIcoMoonTextView btnUnderline = mLayout.findViewById(R.id.action_underline);
        final MeaIcoMoonTextView btnItalic = mLayout.findViewById(R.id.action_italic);
        final MeaIcoMoonTextView btnOl = mLayout.findViewById(R.id.action_insert_numbers);
        final MeaIcoMoonTextView btnUl = mLayout.findViewById(R.id.action_insert_bullets);

        // Initial states come only from how the HTML ends, and each check is independent, so
        // several can match. For example "Hi <b>there</b>" ends with "</b>", so bold starts
        // active.
        if (mEditor.getHtml().endsWith("</b></div>") || mEditor.getHtml().endsWith("</b>")) {
            changeButtonState(btnBold, true);
        }

        if (mEditor.getHtml().endsWith("</u></div>") || mEditor.getHtml().endsWith("</u>")) {
            changeButtonState(btnUnderline, true);
        }

        if (mEditor.getHtml().endsWith("</i></div>") || mEditor.getHtml().endsWith("</i>")) {
            changeButtonState(btnItalic, true);
        }
        // Catches nested endings that the single checks above only half cover: "<b><i>x</i></b>"
        // ends with "</b>", which already set bold, and this adds italic.
        if (mEditor.getHtml().endsWith("</i></b>") ||
                mEditor.getHtml().endsWith("</b></i>")) {
            changeButtonState(btnItalic, true);
            changeButtonState(btnBold, true);
        }
        if (mEditor.getHtml().endsWith("</u></b>") ||
                mEditor.getHtml().endsWith("</b></u>")) {
            changeButtonState(btnUnderline, true);
            changeButtonState(btnBold, true);
        }
        if (mEditor.getHtml().endsWith("</i></u>") ||
                mEditor.getHtml().endsWith("</u></i>")) {
            changeButtonState(btnUnderline, true);
            changeButtonState(btnItalic, true);
        }
        // Any HTML ending in "</ul>" matches the last alternative, e.g. "<ul><li>a</li></ul>"
        // starts the bullet button active.
        if (mEditor.getHtml().endsWith("</b></ul>") ||
                mEditor.getHtml().endsWith("</ul></b>") ||
                mEditor.getHtml().endsWith("</u></ul>") ||
                mEditor.getHtml().endsWith("</ul></u>") ||
                mEditor.getHtml().endsWith("</i></ul>") ||
                mEditor.getHtml().endsWith("</ul></i>") ||
                mEditor.getHtml().endsWith("</ul>")) {
            changeButtonState(btnUl, true);
        }
        if (mEditor.getHtml().endsWith("</b></ol>") ||
                mEditor.getHtml().endsWith("</ol></b>") ||
                mEditor.getHtml().endsWith("</u></ol>") ||
                mEditor.getHtml().endsWith("</ol></u>") ||
                mEditor.getHtml().endsWith("</i></ol>") ||
                mEditor.getHtml().endsWith("</ol></i>") ||
                mEditor.getHtml().endsWith("</ol>")) {
            changeButtonState(btnOl, true);
        }

        mLayout.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        mLayout.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        // Each of the bold, italic and underline listeners keeps its own isActive, captured once
        // from the color set above. It flips on each click made while the editor has focus; clicks
        // without focus change nothing.
        btnBold.setOnClickListener(new View.OnClickListener() {

            boolean isActive = isButtonActive(btnBold);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    mEditor.setBold();
                    if (!isActive) {
                        ((TextView) v).setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        ((TextView) v).setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });
        btnItalic.setOnClickListener(new View.OnClickListener() {

            boolean isActive = isButtonActive(btnItalic);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    mEditor.setItalic();
                    if (!isActive) {
                        ((TextView) v).setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        ((TextView) v).setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });
        btnUnderline.setOnClickListener(new View.OnClickListener() {

            boolean isActive = isButtonActive(btnUnderline);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    mEditor.setUnderline();
                    if (!isActive) {
                        ((TextView) v).setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        ((TextView) v).setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });
        // Unlike the style buttons, the list buttons read their state from the color at each
        // click. This keeps them in step with the resets done by the text-change listener.
        btnUl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {

                    boolean isActive = isButtonActive(btnUl);

                    if (mEditor.hasFocus()) {
                        mEditor.setBullets();

                        changeButtonState(btnUl, !isActive);
                    }
                }
            }
        });

        btnOl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {

                    boolean isActive = isButtonActive(btnOl);

                    if (mEditor.hasFocus()) {
                        mEditor.setNumbers();

                        changeButtonState(btnOl, !isActive);
                    }
                }
            }
        });

        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // set listener null, so it wont get an infinity loop
                mEditor.setOnTextChangeListener(null);

                // The HTML is rewritten only when the emoji filter changed something, so plain
                // typing does not reset the editor content.
                String newString = CustomFilter.filterEmoji(mEditor.getHtml());

                if (!newString.equals(mEditor.getHtml())) {
                    mEditor.setHtml(newString);
                }
                // Reattached only after setHtml, so the rewrite above cannot call this listener
                // again.
                mEditor.setOnTextChangeListener(this);

                // An even count of parts turns the numbered button off.
                // "<ol><li>a</li></ol><div><br></div>" splits into two parts, so it resets. Text
                // without the marker stays one part and leaves the button alone. Trailing empty
                // strings are dropped by split, so a marker at the very end also gives an odd
                // count.
                if (text.split("</ol><div><br>").length % 2 == 0) changeButtonState(btnOl, false);

                // Same parity rule for the bullet list and its "</ul><div><br>" marker.
                if (text.split("</ul><div><br>").length % 2 == 0) changeButtonState(btnUl, false);
            }
        });
    }

    /**
     * The color is the state itself; isButtonActive reads it back.
     */
    private void changeButtonState(View pButton, boolean state) {
        if (state) {
            ((TextView) pButton).setTextColor(mColors.getCorporateLinkColor());
        } else {
            ((TextView) pButton).setTextColor(mColors.getLighterFontColor());
        }
    }

    /**
     * Any color other than the corporate link color counts as inactive.
     */
    private boolean isButtonActive(View pButton) {
        return ((TextView) pButton).getCurrentTextColor() == mColors.getCorporateLinkColor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so the next onStart restores the current text rather than the original argument.
        mCurrentValue = mEditor.getHtml();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public String getName() {
        // Always null; the name given to setName is used only as the title.
        return null;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void backButtonPressed() {
        // Hides the keyboard and unregisters before navigating, so later back presses no longer
        // reach this fragment.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);
        mActivity.removeBackButtonListener(this);

        Bundle bundle = new Bundle();

        bundle.putInt("profileType", mProfileType);
        // Takes the HTML straight from the editor, because mCurrentValue is only updated in
        // onPause.
        bundle.putString("profileTextBlock", mEditor.getHtml());
        bundle.putLong("profileTextBlockId", mCurrentId);

        if (mProfileType == SetupProfileFragment.eSetupType.conventionSetup.ordinal()) {
            bundle.putBoolean("emaiLFlag", mEmailFlag);
            bundle.putBoolean("chatFlag", mChatFlag);
            bundle.putBoolean("visibleFlag", mVisibleFlag);
        }

        // Written for every profile type, while the three flags above are written only for
        // conventionSetup.
        bundle.putStringArrayList("setupInputs", mInputsFromProfile);

        SetupProfileFragment fragment = new SetupProfileFragment();
        fragment.setArguments(bundle);

        mViewController.changeFragment(fragment, false, true, true);
    }
}
