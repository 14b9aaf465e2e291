/*
 * Output of createAndroidAdjustPositionPlan: adjust flag, parent scroll targets and leftover root
 * translation.
 */
package uts.sdk.modules.DCloudUniForm

import io.dcloud.uts.UTSArray

open class UniAndroidAdjustPositionPlan {
	open var shouldAdjust = false
	open var parentPlans: UTSArray<UniAndroidAdjustPositionParentPlan> = UTSArray()
	open var rootTranslateY: Number = 0
}
