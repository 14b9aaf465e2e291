package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uniapp.UniError

internal class GetLocationFailImpl: UniError, IGetLocationFail {
    constructor(errCode: Number) {
        this.setErrSubject(locationUniErrorSubject);
        this.setErrCode(errCode);
        // A code missing from locationUniErrors yields an empty message, never null.
        this.setErrMsg(locationUniErrors[errCode] ?: "");
    }
}
