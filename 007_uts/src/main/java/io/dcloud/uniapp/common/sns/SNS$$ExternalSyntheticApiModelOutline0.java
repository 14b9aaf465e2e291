/*
 * Declares no members and, being abstract, cannot be instantiated directly.
 */
package io.dcloud.uniapp.common.sns;

public abstract /* synthetic */ class SNS$$ExternalSyntheticApiModelOutline0 {
}
