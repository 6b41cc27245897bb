/*
 * Stand-in for Bubble Picker's item (com.kienht.bubblepicker.model.PickerItem): what one bubble
 * shows, and the tag id the app keeps on it.
 */
package com.kienht.bubblepicker.model;

import android.graphics.Color;

public class PickerItem {
    private String mTitle;
    private BubbleGradient mGradient;
    private int mTextColor = Color.BLACK;
    private float mOverlayAlpha = 0.5f;
    private float mTextSize = 16f;
    private Long mTagId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public BubbleGradient getGradient() {
        return mGradient;
    }

    public void setGradient(BubbleGradient gradient) {
        mGradient = gradient;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /** How strongly the gradient tints a bubble that is not selected, 0..1. */
    public float getOverlayAlpha() {
        return mOverlayAlpha;
    }

    public void setOverlayAlpha(float overlayAlpha) {
        mOverlayAlpha = overlayAlpha;
    }

    /** In sp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public Long getTagId() {
        return mTagId;
    }

    public void setTagId(Long tagId) {
        mTagId = tagId;
    }
}
