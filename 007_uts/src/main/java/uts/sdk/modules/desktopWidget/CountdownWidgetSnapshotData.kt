/*
 * Holds the parsed countdown items. Missing JSON and parse failures both produce an empty list.
 */
package uts.sdk.modules.desktopWidget

data class CountdownWidgetSnapshotData(
  val items: List<CountdownWidgetItemData>,
)
