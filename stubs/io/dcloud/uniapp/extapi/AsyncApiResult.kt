// Stand-in for the uni-app x host's result types of asynchronous APIs.
package io.dcloud.uniapp.extapi

interface AsyncApiResult {
    var errMsg: String
}

interface AsyncApiSuccessResult : AsyncApiResult
