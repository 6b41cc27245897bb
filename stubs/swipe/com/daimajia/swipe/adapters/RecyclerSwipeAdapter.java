/*
 * Stand-in for AndroidSwipeLayout's RecyclerView adapter base
 * (com.daimajia.swipe.adapters.RecyclerSwipeAdapter). Its item manager (mItemManger) remembers
 * which row is open, keeps at most one open, and puts a recycled SwipeLayout back into the state
 * of the position it is bound to.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * The library's item manager also offers a Multiple mode and methods such as setMode,
     * openItem, closeItem and closeAllItems. This one has only bindView and always works as if in
     * Single mode.
     */
    public class ItemManager {
        private final Map<SwipeLayout, PositionListener> mBound = new WeakHashMap<>();
        private int mOpenPosition = RecyclerView.NO_POSITION;

        public void bindView(View target, int position) {
            SwipeLayout layout = target instanceof SwipeLayout
                    ? (SwipeLayout) target
                    : (SwipeLayout) target.findViewById(getSwipeLayoutResourceId(position));
            if (layout == null) {
                return;
            }
            PositionListener listener = mBound.get(layout);
            if (listener == null) {
                listener = new PositionListener();
                mBound.put(layout, listener);
                layout.addSwipeListener(listener);
            }
            listener.position = position;
            if (position == mOpenPosition) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        private class PositionListener implements SwipeLayout.SwipeListener {
            int position = RecyclerView.NO_POSITION;

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // one row open at a time
                for (Map.Entry<SwipeLayout, PositionListener> entry : mBound.entrySet()) {
                    if (entry.getKey() != layout && entry.getValue().position == mOpenPosition) {
                        entry.getKey().close();
                    }
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                mOpenPosition = position;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (mOpenPosition == position) {
                    mOpenPosition = RecyclerView.NO_POSITION;
                }
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        }
    }
}
