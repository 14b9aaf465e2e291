/*
 * Carries the options of one showLoading call. The whole object is serialized to JSON and sent to
 * the loading page, while the success, fail and complete callbacks are invoked from this object by
 * showLoading's listeners.
 */
package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uts.UTSObject

open class ShowLoadingOptions : UTSObject {
    open var title: String? = null;
    open var mask: Boolean? = null;
    /**
     * iosSpinner alone defaults to true, both here and in the constructor; every other field
     * defaults to null.
     */
    open var iosSpinner: Boolean? = true;
    open var success: ((res: ShowLoadingSuccess) -> Unit)? = null;
    open var fail: ((res: ShowLoadingFail) -> Unit)? = null;
    /**
     * complete takes Any because it receives either the success or the fail result.
     */
    open var complete: ((res: Any) -> Unit)? = null;
	constructor(title: String? = null, mask: Boolean? = null, iosSpinner: Boolean? = true, success: ((res: ShowLoadingSuccess) -> Unit)? = null, fail: ((res: ShowLoadingFail) -> Unit)? = null, complete: ((res: Any) -> Unit)? = null): super() {
		this.title  = title;
		this.mask  = mask;
		this.iosSpinner  = iosSpinner;
		this.success  = success;
		this.fail  = fail;
		this.complete  = complete;
	}
}
