/*
 * Lists the two layout variants, large and medium, for countdown widgets.
 */
package uts.sdk.modules.desktopWidget

/** 倒数日小组件布局 */
enum class CountdownWidgetLayout {
    LARGE,
    MEDIUM
}
