/*
 * Inflates the app's layouts in a themed Robolectric activity and drives the yes/no toggle, a
 * clickable text and the pin field through clicks, touch events and typed text, checking their
 * state and what they report.
 */
package net.caldetra.mea.view.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.view.customViews.pinview.PinView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' yes/no toggles, the event code field and the app's tappable texts, as their layouts build them. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Builds a new activity on each call and inflates without a parent, so the root view gets no
     * layout params from a parent.
     */
    private static View inflate(int layout) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    @Test
    public void toggleTellsItsListenerOnlyOfChanges() {
        MeaToggle toggle = inflate(R.layout.settings_fragment).findViewById(R.id.notificationsSwitch);
        toggle.setChecked(true); // SettingsFragment: the stored setting, before the listener is set
        List<Boolean> heard = new ArrayList<>();
        // Set after setChecked(true), so that first value is never recorded.
        toggle.setOnCheckChangeListener(heard::add);

        // Child 1 is the negative part and child 0 the positive one; the steps are off, off again,
        // a direct setChecked(false), then on. Only the first and last change the state, so the
        // listener hears [false, true].
        toggle.getChildAt(1).performClick(); // the negative part
        assertFalse(toggle.isChecked());
        toggle.getChildAt(1).performClick();
        toggle.setChecked(false);
        toggle.getChildAt(0).performClick();
        assertTrue(toggle.isChecked());
        assertEquals("[false, true]", heard.toString());
    }

    // a tapped text with no background of its own is not painted over in its text colour
    @Test
    public void tappedTextStaysReadable() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        MeaRegularTextView text = new MeaRegularTextView(activity, Robolectric.buildAttributeSet().build());
        text.setOnClickListener(v -> { });
        // A down event and then an up event at (1,1) make a tap on the view, which has a click
        // listener.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The background may be absent; when present it is cast to ColorDrawable, so a drawable of
        // another type ends the test with a ClassCastException.
        assertTrue(text.getBackground() == null || ((ColorDrawable) text.getBackground()).getColor() != text.getCurrentTextColor());
    }

    @Test
    public void pinViewGivesTheEnteredCode() {
        PinView pin = inflate(R.layout.dialog_event_code).findViewById(R.id.pin);
        // With nothing typed the pin is the empty string, not null.
        assertEquals("", pin.getPinInput()); // ContainerEnterInstanceDialogHelper then shows its error
        // Text is appended straight to the field's editable; getPinInput and getValue both return
        // it exactly as typed.
        pin.getText().append("AB12");
        assertEquals("AB12", pin.getPinInput());
        assertEquals("AB12", pin.getValue());
    }
}
