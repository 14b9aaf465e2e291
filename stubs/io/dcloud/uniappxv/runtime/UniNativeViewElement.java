// Stand-in for the uni-app x host's <native-view> element: it hosts a module's Android view and takes its events.
package io.dcloud.uniappxv.runtime;

import android.view.View;

public interface UniNativeViewElement extends UniElement {
    void bindAndroidView(View view);

    void dispatchEvent(UniNativeViewEvent<?> event);

    /** Sends the event under the given name. */
    default void dispatchEvent(String type, UniNativeViewEvent<?> event) {
        dispatchEvent(event);
    }
}
