/*
 * Target scrollTop for one parent, keyed by its snapshot index.
 */
package uts.sdk.modules.DCloudUniForm

open class UniAndroidAdjustPositionParentPlan {
	open var index: Number = -1;
	open var scrollTop: Number = 0
}
