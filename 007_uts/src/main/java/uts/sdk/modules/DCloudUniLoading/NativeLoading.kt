/*
 * Wraps a native view element in a LinearLayout that holds one indeterminate ProgressBar, and
 * drives the ring drawable it spins. Construction binds the view at once. updateStyle turns a
 * color string and border keyword into newColor and customBorder, then calls updateUI, which loads
 * the matching animated vector drawable, tints it, starts it and re-applies the paused flag
 * shortly after. updatePaused records that flag, so each later drawable swap keeps the paused or
 * running state. destroy drops the view references, which turns later updates into no-ops.
 */
package uts.sdk.modules.DCloudUniLoading

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.setTimeout
import io.dcloud.uts.uniLoading.R

open class NativeLoading(element:UniNativeViewElement) {
    open lateinit var `$element`: UniNativeViewElement
    open var pbContainer: LinearLayout? = null;
    open var progressBarView: ProgressBar? = null;
    open var mPaused = false;
    open var currentAnimatedVectorDrawable: AnimatedVectorDrawable? = null;
    open var newColor: Int = Color.BLACK;
    /**
     * Holds only "bold" or "normal"; updateUI checks just whether it equals "bold".
     */
    open var customBorder: String = "normal";
    open var drawableId: Int = R.drawable.animated_ring_loading_normal_linear;
    /**
     * FILL_PARENT in both directions makes the progress bar fill the whole container.
     */
    open var layoutParams : LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)
    init {
        this.`$element` = element
        // bindView reads `$element`, so the assignment above must run first.
        bindView()
    }
    open fun bindView() :Unit {
        // Throws if the element has no activity yet, so construction needs an attached activity.
        val context = `$element`.androidActivity!!
        pbContainer = LinearLayout(context);
        progressBarView = ProgressBar(context);
        pbContainer!!.addView(progressBarView,layoutParams)
        `$element`.bindAndroidView(pbContainer!!);
    }
    open fun updatePaused(paused: Boolean) :Unit {
        if (progressBarView != null) {
            if (progressBarView!!.indeterminateDrawable != null) {
                // Relies on the indeterminate drawable implementing Animatable, as the
                // AnimatedVectorDrawable set by updateUI does.
                val animatable = progressBarView!!.indeterminateDrawable as Animatable
                if (paused) {
                    animatable.stop();
                } else {
                    animatable.start();
                }
                // The flag is recorded only when a drawable exists; with no progress bar or
                // drawable, the requested state is dropped.
                mPaused = paused;
            }
        }
    }

    open fun updateStyle(color :String?, border:String?) :Unit {
        if (color != null) {
            // Color.BLACK is passed as the fallback color.
            newColor = UTSAndroid.convertToNativeColor(color, Color.BLACK);
        } else {
            newColor = Color.BLACK;
        }
        // Case-insensitive, so "THICK" maps to "bold"; null or any other value maps to "normal".
        if (border.equals("thick", true)) {
            customBorder = "bold";
        } else {
            customBorder = "normal";
        }
        updateUI();
    }

    open fun updateUI():Unit {
        val newDrawableId = when (customBorder == "bold") {
            true -> R.drawable.animated_ring_loading_bold_linear;
            else -> R.drawable.animated_ring_loading_normal_linear
        }
        if (!(progressBarView == null)) {
            val activity = `$element`.androidActivity;
            if(!(activity == null)) {
                // Returns null when the activity is gone, and then the current drawable stays in
                // place.
                val animatedVectorDrawable =  ContextCompat.getDrawable(activity, newDrawableId);
                if (!(animatedVectorDrawable == null)) {
                    progressBarView!!.setIndeterminate(true);
                    // mutate gives this view its own drawable state, so the tint below does not
                    // spread to other users of the same resource.
                    currentAnimatedVectorDrawable = animatedVectorDrawable.mutate() as AnimatedVectorDrawable
                    // Size the drawable to the progress bar when it has no usable bounds yet
                    if(!(currentAnimatedVectorDrawable!!.bounds == null)) {
                        if(currentAnimatedVectorDrawable!!.bounds.width() < 1) {
                            // For example, empty bounds with a 48x48 progress bar become
                            // 0,0,48,48; before layout the bar is 0x0, so the bounds stay empty.
                            currentAnimatedVectorDrawable!!.setBounds(0, 0, progressBarView!!.getWidth(), progressBarView!!.getHeight())
                        } else {
                            if(currentAnimatedVectorDrawable!!.bounds.height() < 1) {
                                currentAnimatedVectorDrawable!!.setBounds(0, 0, progressBarView!!.getWidth(), progressBarView!!.getHeight())
                            }
                        }
                    } else {
                        currentAnimatedVectorDrawable!!.setBounds(0, 0, progressBarView!!.getWidth(), progressBarView!!.getHeight())
                    }
                    progressBarView!!.setIndeterminateDrawable(currentAnimatedVectorDrawable);
                    // SRC_IN keeps the drawable's shape and alpha but replaces its color with
                    // newColor.
                    currentAnimatedVectorDrawable!!.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
                    currentAnimatedVectorDrawable!!.start();
                    // Re-apply the paused state once the new drawable is running
                    setTimeout(fun() {
                        // The start call above runs regardless of state, so this deferred call
                        // stops the animation again when mPaused is true; mPaused is read when the
                        // timer fires.
                        updatePaused(mPaused);
                    }, 20);
                }
            }
        }
    }
    open fun destroy() :Unit {
        // With both references null, updatePaused and updateUI do nothing, including a timer
        // callback that is still pending.
        pbContainer = null;
        progressBarView = null;
        UTSAndroid.destroyInstance(this);
    }
}
