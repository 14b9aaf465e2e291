// Stand-in for the uni-app x host's page element, as native modules see it.
package io.dcloud.uniappxv.runtime;

import android.app.Activity;
import android.view.View;

public interface UniElement {
    Activity getAndroidActivity();

    View getAndroidView();

    /** Page-built elements (runtime.PageElement) hold children, styles, a tag name and an id. */
    default void appendChild(UniElement child) {
    }

    default void updateStyle(int propertyId, Object value) {
    }

    default void setCustomTagName(String name) {
    }

    default void setId(String id) {
    }
}
