/*
 * Measured position and scroll state of one parent, input to createAndroidAdjustPositionPlan.
 */
package uts.sdk.modules.DCloudUniForm

open class UniAndroidAdjustPositionParentSnapshot {
	open var index: Number = -1
	open var y: Number = 0;
	open var height: Number = 0;
	open var scrollTop: Number = 0;
	open var scrollLeft: Number = 0;
	open var scrollHeight: Number = 0
}
