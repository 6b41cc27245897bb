/*
 * Compound input field that inflates a title above a single-line edit text and forwards text,
 * hint, input type and listener calls to that edit text. The attribute constructors also read the
 * title, hint, hint color and the email and auto-capitalize flags. Those two flags choose the
 * keyboard input type once, at inflation. setContent reads them again on every call to decide
 * whether to uppercase the first letter. Colors come from the MeaColor instance, which is fetched
 * before inflateLayout reads it.
 */
package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.KeyEventListener;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class EditableTextView extends RelativeLayout {
    private MeaRegularEditText mContentEdit;
    private MeaRegularTextView mTitleText;
    private boolean mContainsEmail = false;
    private boolean mAutoCapEnabled = false;

    private MeaColor mColors;

    public EditableTextView(Context context) {
        super(context);
        mColors = MeaColor.getInstance();
        inflateLayout(context);
    }

    public EditableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColors = MeaColor.getInstance();
        inflateLayout(context);
        readAttributes(context, attrs);
    }

    public EditableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColors = MeaColor.getInstance();
        inflateLayout(context);
        readAttributes(context, attrs);
    }

    /**
     * Called only by the attribute constructors, after inflateLayout, because the setters it calls
     * write to the inflated edit text.
     */
    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditableTextView);
        String title = a.getString(R.styleable.EditableTextView_editTitle);
        mAutoCapEnabled = a.getBoolean(R.styleable.EditableTextView_autoCapitalize, false);
        mContainsEmail = a.getBoolean(R.styleable.EditableTextView_containsEmail, false);

        String inputHint = a.getString(R.styleable.EditableTextView_hintText);
        // Without a hintTextColor attribute, the input placeholder color from MeaColor is used.
        int inputHintColor = a.getColor(R.styleable.EditableTextView_hintTextColor, mColors.getInputPlaceholderColor());

        setHint(inputHint);
        setHintTextColor(inputHintColor);

        // The email flag wins over auto-capitalize; with neither set, the input type inflated from
        // the layout stays.
        if(!mContainsEmail) {
            if(mAutoCapEnabled){
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if(title != null) {
            setTitle(title);
        }
        a.recycle();
    }

    public void setInputType(int type){
        mContentEdit.setInputType(type);
    }

    private void inflateLayout(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.editable_text_view, this);

        mTitleText = (MeaRegularTextView) rl.findViewById(R.id.title);
        mTitleText.setTextColor(mColors.getCorporateLinkColor());

        mContentEdit = (MeaRegularEditText) rl.findViewById(R.id.contentEdit);
        // Requests a Done action on the keyboard; with single line and end ellipsis, long content
        // shows on one line cut with an ellipsis.
        mContentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mContentEdit.setTextColor(mColors.getFontColor());
        mContentEdit.setSingleLine(true);
        mContentEdit.setEllipsize(TextUtils.TruncateAt.END);

    }

    public void setContent(String content){

        // Capitalizing needs auto-capitalize on and the email flag off, both read at call time, so
        // setAutoCapitalize and setContainsEmail affect it, though not the keyboard input type
        // chosen in readAttributes.
        if(content != null && !content.isEmpty() && !mContainsEmail && mAutoCapEnabled) {
            char first = content.charAt(0);
            // A string's last index of itself is 0, so the lines below build the uppercased first
            // character plus the content from index 1: "paris" becomes "Paris".
            int contentLength = (content.lastIndexOf(content));
            char upperFirst = Character.toUpperCase(first);
            content.replace(content.charAt(0), upperFirst);
            content = content.substring(0, 0) + upperFirst + content.substring(contentLength + 1);
        }

        mContentEdit.setText(content);
    }

    public String getContent(){
        return mContentEdit.getText().toString();
    }

    public void removeErrorMarker() {
        mContentEdit.setTextColor(mColors.getFontColor());
    }

    public void showErrorMarker() {
        mContentEdit.setTextColor(Color.RED);
    }

    public void setTitle(CharSequence title){
        mTitleText.setText(title);
    }

    /**
     * Changes only how setContent capitalizes; call setInputType to change the keyboard.
     */
    public void setContainsEmail(boolean containsEmail){
        mContainsEmail = containsEmail;
    }

    public void setAutoCapitalize(boolean autoCap){
        mAutoCapEnabled = autoCap;
    }

    public void setHint(String hint){
        mContentEdit.setHint(hint);
    }

    public void setHintTextColor(int hintColor) {
        mContentEdit.setHintTextColor(hintColor);
    }

    public void addTextChangeListener(TextWatcher watcher){
        mContentEdit.addTextChangedListener(watcher);
    }

    public void removeTextChangeListener(TextWatcher watcher) {
        mContentEdit.removeTextChangedListener(watcher);
    }

    /**
     * Add KeyEventListener that will be notified of key events and the done action of the content field.
     * @param listener to be notified. Use {@link #removeKeyEventListener(KeyEventListener)} to remove it.
     * @see MeaBaseEditText#addKeyEventListener(KeyEventListener)
     * @see #removeKeyEventListener(KeyEventListener)
     */
    public void addKeyEventListener(KeyEventListener listener){
        mContentEdit.addKeyEventListener(listener);
    }

    public void removeKeyEventListener(KeyEventListener listener){
        mContentEdit.removeKeyEventListener(listener);
    }

}
