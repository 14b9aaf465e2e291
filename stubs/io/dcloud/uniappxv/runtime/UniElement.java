// Stand-in for the uni-app x host's page element, as native modules see it.
package io.dcloud.uniappxv.runtime;

import android.app.Activity;
import android.view.View;

public interface UniElement {
    Activity getAndroidActivity();

    <T extends View> T getAndroidView();

    /** The element it is appended under, null for one on its own. */
    default UniElement getParentElement() {
        return null;
    }

    /** The id attribute that "#id" selectors match. */
    default String getId() {
        return null;
    }

    /** Page-built elements (runtime.PageElement) hold children, styles, a tag name and an id. */
    default void appendChild(UniElement child) {
    }

    default void updateStyle(int propertyId, Object value) {
    }

    default void setCustomTagName(String name) {
    }

    default void setId(String id) {
    }

    default UniElement querySelector(String selector) {
        return null;
    }
}
