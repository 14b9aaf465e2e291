/*
 * Declares one empty abstract class, with no members, in this package.
 */
package uts.sdk.modules.desktopWidget

public abstract class `CountdownWidgetViewsBuilder$$ExternalSyntheticApiModelOutline0`
