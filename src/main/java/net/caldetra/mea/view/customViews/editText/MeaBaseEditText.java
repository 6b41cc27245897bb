package net.caldetra.mea.view.customViews.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.KeyEventListener;
import net.caldetra.mea.util.CustomFilter;
import net.caldetra.mea.util.Log;

/**
 * EditText that filters emoji by default and forwards pre-IME key events and the Done action to
 * registered KeyEventListeners.
 */
public class MeaBaseEditText extends BaseEditText implements TextView.OnEditorActionListener {
    private static final String TAG = "MeaBaseEditText";

    private InputFilter emojiFilter;
    private List<KeyEventListener> mKeyEventListener = new ArrayList<KeyEventListener>();

    public MeaBaseEditText(Context context) {
        super(context);
        setOnEditorActionListener();
    }

    public MeaBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs, 0);
        setOnEditorActionListener();
    }

    public MeaBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(context, attrs, defStyleAttr);
        setOnEditorActionListener();
    }

    protected void setAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        // The allowEmoji attribute enables emoji input. The filter is added when that
        // flag is false, or when no InputFilter attribute is given at all.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputFilter, defStyleAttr, 0);
        if(a.getIndexCount() != 0) {
            if (!a.getBoolean(R.styleable.InputFilter_allowEmoji, false)) {
                emojiFilter = CustomFilter.getEmojiInputFilter();
            }
        } else {
            emojiFilter = CustomFilter.getEmojiInputFilter();
        }

        if(emojiFilter != null) {
            // The emoji filter is added after every filter already on the view, so any maxLength
            // set from XML is kept.
            InputFilter[] filters = getFilters();
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = emojiFilter;
            setFilters(filters);
        }

        a.recycle();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Listeners receive every pre-IME key event, including both down and up, so one key press
        // can notify twice.
        notifyListener(event.getKeyCode());
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * if the IME_DONE flag is set we listen to onEditorAction for clicking Done
     * @param v TextView that the event occurred for
     * @param actionId id of the action to be performed, one of {@link EditorInfo#IME_NULL},
     *   {@link EditorInfo#IME_ACTION_UNSPECIFIED}, {@link EditorInfo#IME_ACTION_NONE},
     *   {@link EditorInfo#IME_ACTION_GO}, {@link EditorInfo#IME_ACTION_SEARCH},
     *   {@link EditorInfo#IME_ACTION_SEND}, {@link EditorInfo#IME_ACTION_NEXT},
     *   {@link EditorInfo#IME_ACTION_DONE}, {@link EditorInfo#IME_ACTION_PREVIOUS},
     *   {@link EditorInfo#IME_FLAG_NO_ENTER_ACTION}.
     * @param event key event that triggered the action
     * @return false
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                // 16 is passed as the key code for the Done action, so listeners must compare
                // against this literal.
                notifyListener(16);
                break;
        }
        return false;
    }

    /**
     * Add KeyEventListener that will be notified of every key event before the IME handles it
     * and of the done action on the softkeyboard.
     * @param listener to be notified. Use {@link #removeKeyEventListener(KeyEventListener)} to remove it.
     * @see #removeKeyEventListener(KeyEventListener)
     */
    public void addKeyEventListener(KeyEventListener listener){
        if(listener != null) {
            // Duplicates are ignored, so each listener is notified at most once per event.
            if (!mKeyEventListener.contains(listener)) {
                mKeyEventListener.add(listener);
            }
        }
    }

    public void removeKeyEventListener(KeyEventListener listener){
        if(listener != null) {
            if (mKeyEventListener.contains(listener)) {
                mKeyEventListener.remove(listener);
            }
        }
    }

    /**
     * This method will notify all added KeyEventListener.
     * @param keyCode of the pressed key.
     */
    private void notifyListener(int keyCode){
        KeyEventListener listener;
        // Iterates by index, so a listener that removes itself during the callback can cause the
        // next listener to be skipped.
        for(int i = 0; i < mKeyEventListener.size(); i++){
            listener = mKeyEventListener.get(i);
            if(listener != null){
                listener.onKeyEvent(keyCode);
            }
        }
    }

    /**
     * Sets the color of the EditText's cursor to the specified color.
     *
     * @param color The desired cursor drawable's color.
     */
    public void setCursorDrawableColor(int color) {
        // get current cursor drawable via private mCursorDrawableRes instance variable on TextView
        // mCursorDrawableRes provides both cursor drawables with just a single drawable.
        int cursorDrawableRes = 0;
        Drawable[] drawables = null;
        try {
            // Two copies are built so that each cursor drawable can be tinted separately.
            drawables = new Drawable[2];
            // This reads private TextView fields by reflection. Any failure logs a warning and
            // leaves the cursor unchanged.
            Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableResField.setAccessible(true);
            cursorDrawableRes = cursorDrawableResField.getInt(this);

            // data-structure for mCursorDrawable: Drawable[2]
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawables[0] = getContext().getResources().getDrawable(cursorDrawableRes, getContext().getTheme());
                drawables[1] = getContext().getResources().getDrawable(cursorDrawableRes, getContext().getTheme());
            } else {
                drawables[0] = getContext().getResources().getDrawable(cursorDrawableRes);
                drawables[1] = getContext().getResources().getDrawable(cursorDrawableRes);
            }
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        catch (Exception ignored) {
            Log.w(TAG, "Can not change cursor color, see log-trace for details.");
            return;
        }
        try {
            // set the modified drawable via private mCursorDrawable instance variable on Editor
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(this);
            // The field is set as a Drawable[], so this only works where Editor.mCursorDrawable
            // has that type. Otherwise the exception is swallowed silently.
            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            cursorDrawableField.set(editor, drawables);
        }
        catch (Exception ignored) {
        }
    }

    private void setOnEditorActionListener(){
        setOnEditorActionListener(this);
    }
}
