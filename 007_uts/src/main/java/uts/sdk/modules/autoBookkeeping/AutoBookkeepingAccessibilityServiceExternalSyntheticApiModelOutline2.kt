/*
 * Declares an empty internal abstract class with no members.
 */
package uts.sdk.modules.autoBookkeeping

internal abstract class AutoBookkeepingAccessibilityServiceExternalSyntheticApiModelOutline2 {
}
