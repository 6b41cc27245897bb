/*
 * Helpers to tint a TextView's left drawable and to find the top-level view group of an activity.
 */
package net.caldetra.mea.util

import android.graphics.PorterDuff
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.widget.TextView

class ViewUtil {

    companion object {

        fun colorTextViewDrawable(textView:TextView, color: Int){
            // Index 0 is the left drawable; if none is set, nothing is tinted.
            textView.compoundDrawables[0]?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        fun getRootView(activity:AppCompatActivity):ViewGroup? {
            var rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            // The top of the content frame's hierarchy is preferred when it is a different
            // ViewGroup; otherwise the frame itself is returned.
            if(rootView != null){
                val content = rootView.rootView
                if (content != null && content.id != rootView.id && content is ViewGroup){
                    rootView = content
                 }
            }
            else {
                rootView = activity.window.decorView.findViewById(android.R.id.content)
            }

            return rootView
        }
    }
}
