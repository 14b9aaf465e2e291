// Stand-in for the uni-app x host's native view of an element.
package io.dcloud.uniappxv.runtime;

import android.view.View;

public interface UniNativeBaseView {
    View getAndroidView();

    /** Sets one attribute by name; the typed setters below go through it unless a view applies them itself. */
    default void setAnyAttribute(String name, Object value) {
    }

    /** Whether the view is drawn flattened into its parent. */
    default boolean isFlatten() {
        return false;
    }

    default void position(int value) {
        setAnyAttribute("position", value);
    }

    default void overflow(int value) {
        setAnyAttribute("overflow", value);
    }

    default void zIndex(int value) {
        setAnyAttribute("zIndex", value);
    }

    default void opacity(float value) {
        setAnyAttribute("opacity", value);
    }

    default void pointerEvents(int value) {
        setAnyAttribute("pointerEvents", value);
    }
}
