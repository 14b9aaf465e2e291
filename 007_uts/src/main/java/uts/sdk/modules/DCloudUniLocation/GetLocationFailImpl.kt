/*
 * Builds a location-failure error whose subject and message are taken from the module's shared
 * error subject and code-to-message table.
 */
package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uniapp.UniError

internal class GetLocationFailImpl: UniError, IGetLocationFail {
    constructor(errCode: Number) {
        this.errSubject = locationUniErrorSubject;
        this.errCode = errCode;
        // A code with no entry in the table gets an empty message instead of null.
        this.errMsg = locationUniErrors[errCode] ?: "";
    }
}
