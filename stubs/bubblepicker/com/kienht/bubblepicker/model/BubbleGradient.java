/*
 * Stand-in for Bubble Picker's bubble fill (com.kienht.bubblepicker.model.BubbleGradient): from one
 * colour to another, left to right (HORIZONTAL) or top to bottom (VERTICAL).
 */
package com.kienht.bubblepicker.model;

public class BubbleGradient {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mStartColor;
    private final int mEndColor;
    private final int mDirection;

    public BubbleGradient(int startColor, int endColor, int direction) {
        mStartColor = startColor;
        mEndColor = endColor;
        mDirection = direction;
    }

    public int getStartColor() {
        return mStartColor;
    }

    public int getEndColor() {
        return mEndColor;
    }

    public int getDirection() {
        return mDirection;
    }
}
