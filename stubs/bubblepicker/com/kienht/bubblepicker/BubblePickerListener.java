/*
 * Stand-in for Bubble Picker's selection listener (com.kienht.bubblepicker.BubblePickerListener);
 * the library is a UI library not served in a version fitting this app.
 */
package com.kienht.bubblepicker;

import com.kienht.bubblepicker.model.PickerItem;

public interface BubblePickerListener {
    void onBubbleSelected(PickerItem item);

    void onBubbleDeselected(PickerItem item);
}
