// Stand-in for the uni-app x host's <native-view> element: it hosts a module's Android view and takes its events.
package io.dcloud.uniappxv.runtime;

import android.view.View;

import kotlin.jvm.functions.Function1;

public interface UniNativeViewElement extends UniElement {
    void bindAndroidView(View view);

    void dispatchEvent(UniNativeViewEvent<Object> event);

    /** Sends the event's detail under the given name. */
    default void dispatchEvent(String type, UniNativeViewEvent<Object> event) {
        dispatchEvent(new UniNativeViewEvent<Object>(type, event.getDetail()));
    }

    /** The page layout asks [callback] for the view's size, given the space it offers. */
    void setMeasureCallback(Function1<UniNativeMeasureSpecification, UniLayoutSize> callback);

    /** The view's size is to be measured again. */
    void setDirty();
}
