/*
 * Stand-in for FastScroll's list (com.l4digital.fastscroll.FastScrollRecyclerView), a UI library
 * not served in a version fitting this app: a RecyclerView with a FastScroller handle; an adapter
 * that is a FastScroller.SectionIndexer gives the bubble's text.
 */
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that draws a FastScroller over itself and offers it each touch first; the adapter
 * becomes the bubble's text source only if it implements FastScroller.SectionIndexer.
 */
public class FastScrollRecyclerView extends RecyclerView {
    private final FastScroller mFastScroller;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFastScroller = new FastScroller(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        mFastScroller.setSectionIndexer(adapter instanceof FastScroller.SectionIndexer
                ? (FastScroller.SectionIndexer) adapter : null);
    }

    public void setBubbleColor(int color) {
        mFastScroller.setBubbleColor(color);
    }

    public void setBubbleTextColor(int color) {
        mFastScroller.setBubbleTextColor(color);
    }

    public void setHandleColor(int color) {
        mFastScroller.setHandleColor(color);
    }

    public int getHandleColor() {
        return mFastScroller.getHandleColor();
    }

    public void setHideScrollbar(boolean hideScrollbar) {
        mFastScroller.setHideScrollbar(hideScrollbar);
    }

    public boolean getHideScrollbar() {
        return mFastScroller.getHideScrollbar();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mFastScroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mFastScroller.onTouchEvent(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mFastScroller.onTouchEvent(e) || super.onTouchEvent(e);
    }
}
