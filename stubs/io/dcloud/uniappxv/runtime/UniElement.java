// Stand-in for the uni-app x host's page element, as native modules see it.
package io.dcloud.uniappxv.runtime;

import android.app.Activity;
import android.view.View;

import io.dcloud.uniappxv.UniAppActivity;

public interface UniElement extends UniElementTag {
    Activity getAndroidActivity();

    <T extends View> T getAndroidView();

    default UniElement getParentElement() {
        return null;
    }

    /** Its first child; null while it has none. */
    default UniElement getFirstChild() {
        return null;
    }

    /** The id attribute that "#id" selectors match. */
    default String getId() {
        return null;
    }

    /** The page of the element's activity. */
    default UniPage getUniPage() {
        Activity activity = getAndroidActivity();
        return activity instanceof UniAppActivity ? ((UniAppActivity) activity).getPage() : null;
    }

    /** The element's box in its window, in the page's px (the view's px over the density); empty without a view. */
    default DOMRect getBoundingClientRect() {
        View view = getAndroidView();
        if (view == null) return new DOMRect(0, 0, 0, 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float density = view.getResources().getDisplayMetrics().density;
        return new DOMRect(at[0] / density, at[1] / density, view.getWidth() / density, view.getHeight() / density);
    }

    default Number getScrollTop() {
        View view = getAndroidView();
        return view == null ? 0 : view.getScrollY() / view.getResources().getDisplayMetrics().density;
    }

    default Number getScrollLeft() {
        View view = getAndroidView();
        return view == null ? 0 : view.getScrollX() / view.getResources().getDisplayMetrics().density;
    }

    /** The height of the content: a container's first child, else the view itself. */
    default Number getScrollHeight() {
        View view = getAndroidView();
        if (view == null) return 0;
        View content = view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0 ? ((android.view.ViewGroup) view).getChildAt(0) : view;
        return content.getHeight() / view.getResources().getDisplayMetrics().density;
    }

    /** Scrolls the element's view to ([x], [y]) in its own px. */
    default void scrollTo(Number x, Number y) {
        View view = getAndroidView();
        if (view != null) view.scrollTo(x.intValue(), y.intValue());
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

    /** The element's node id on its page (0: not a page node). */
    default int getNodeId() {
        return 0;
    }

    default UniElement querySelector(String selector) {
        return null;
    }
}
