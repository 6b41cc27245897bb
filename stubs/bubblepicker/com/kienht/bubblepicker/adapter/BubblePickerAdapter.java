/*
 * Stand-in for Bubble Picker's item source (com.kienht.bubblepicker.adapter.BubblePickerAdapter).
 */
package com.kienht.bubblepicker.adapter;

import com.kienht.bubblepicker.model.PickerItem;

public interface BubblePickerAdapter {
    int getTotalCount();

    PickerItem getItem(int position);
}
