// Stand-in for the uni-app x host's base page element: its styles, page, activity and native view, and the events sent to it.
package io.dcloud.uniappxv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.uniappxv.runtime.UniElement;
import io.dcloud.uniappxv.runtime.UniEvent;
import io.dcloud.uniappxv.runtime.UniNativeBaseView;
import io.dcloud.uniappxv.runtime.PageElementKt;
import io.dcloud.uniappxv.runtime.UniPage;

public class UniBaseElement implements UniElement {
    /** Style property ids by name, as the page's style table numbers them. */
    private static final java.util.Map<Integer, String> STYLE_NAMES = java.util.Map.of(6, "width", 7, "height", 85, "transform");

    /** The element's style values by name. */
    public static final class Style {
        private final java.util.Map<String, Object> values = new java.util.HashMap<>();

        public Object get(String name) {
            return values.get(name);
        }

        public void set(String name, Object value) {
            values.put(name, value);
        }
    }

    private final Style style = new Style();
    public final List<UniEvent> events = new ArrayList<>();
    private final java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();
    private String id = "";
    private UniPage uniPage;
    private UniElement parentElement;
    private Activity androidActivity;
    private UniNativeBaseView nativeView;
    private final List<UniElement> children = new ArrayList<>();

    private static String styleName(int id) {
        String name = STYLE_NAMES.get(id);
        return name != null ? name : String.valueOf(id);
    }

    public Style getStyle() {
        return style;
    }

    public String getStyleString(int id) {
        Object value = style.get(styleName(id));
        return value == null ? null : value.toString();
    }

    public void applyStyleProperty(int id, Object value) {
        style.set(styleName(id), value);
    }

    /** An attribute the element keeps (its id under "id"). */
    public Object getAnyAttribute(String key) {
        return "id".equals(key) ? id : attributes.get(key);
    }

    /** Keeps the attribute; true: handled. */
    public boolean setAttrProp(String key, Object value) {
        attributes.put(key, value);
        return true;
    }

    /** Queues a change for the page's next render, on the UI thread. */
    public void setPropTaskToRender(Runnable task) {
        io.dcloud.uniappxv.utils.ThreadManager.INSTANCE.runOnElement(task);
    }

    public void forEachAttribute(kotlin.jvm.functions.Function2<String, Object, kotlin.Unit> action) {
        action.invoke("id", id);
        attributes.forEach((key, value) -> {
            if (value != null) action.invoke(key, value);
        });
    }

    public void dispatchEvent(UniEvent event) {
        events.add(event);
    }

    @Override
    public UniPage getUniPage() {
        return uniPage;
    }

    public void setUniPage(UniPage uniPage) {
        this.uniPage = uniPage;
    }

    @Override
    public UniElement getParentElement() {
        return parentElement;
    }

    public void setParentElement(UniElement parentElement) {
        this.parentElement = parentElement;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Activity getAndroidActivity() {
        return androidActivity;
    }

    public void setAndroidActivity(Activity androidActivity) {
        this.androidActivity = androidActivity;
    }

    public UniNativeBaseView getNativeView() {
        return nativeView;
    }

    public void setNativeView(UniNativeBaseView nativeView) {
        this.nativeView = nativeView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getAndroidView() {
        return nativeView == null ? null : (T) nativeView.getAndroidView();
    }

    /** Places child last among this element's children, as its parent; the child's view joins this element's view. */
    @Override
    public void appendChild(UniElement child) {
        children.add(child);
        PageElementKt.setParent(child, this);
        View childView = child.getAndroidView();
        View view = getAndroidView();
        if (childView == null || childView == view || !(view instanceof ViewGroup) || childView.getParent() == view) return;
        if (childView.getParent() instanceof ViewGroup) ((ViewGroup) childView.getParent()).removeView(childView);
        ((ViewGroup) view).addView(childView);
    }

    /** Its children, in order. */
    public List<UniElement> getChildren() {
        return children;
    }

    @Override
    public UniElement getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public UniElement querySelector(String selector) {
        for (UniElement child : children) {
            if (selector.equals("#" + child.getId())) return child;
            UniElement found = child.querySelector(selector);
            if (found != null) return found;
        }
        return null;
    }
}
