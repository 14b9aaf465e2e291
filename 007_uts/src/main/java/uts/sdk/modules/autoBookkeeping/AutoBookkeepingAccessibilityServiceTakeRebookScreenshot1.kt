/*
 * Receives the result of one accessibility screenshot request for the rebook flow and reports a
 * JPEG file path, or null, through onResult. On success it copies the hardware-backed frame into a
 * software bitmap and releases the hardware resources at once. It then encodes that copy on the
 * service's capture executor and posts the path back through the service's main handler. On
 * failure it logs the reason. When the error says requests came too close together, it asks the
 * service for a new screenshot after 800 ms with the attempt number raised by one.
 */
package uts.sdk.modules.autoBookkeeping

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap

internal class AutoBookkeepingAccessibilityServiceTakeRebookScreenshot1 : AccessibilityService.TakeScreenshotCallback {
    private final var onResult: (String?) -> Unit;
    private final var service: AutoBookkeepingAccessibilityService;
    private final var attempt: Int;
    
    constructor(onResult: (String?) -> Unit, service: AutoBookkeepingAccessibilityService, attempt: Int) {
        this.onResult = onResult
        this.service = service
        this.attempt = attempt
    }
    override fun onSuccess(screenshot: AccessibilityService.ScreenshotResult) {
        // The finally block frees the wrapped bitmap and closes the buffer whether the copy
        // succeeds or throws, so only the software copy outlives this block.
        val bitmapSnapshot = let {
            val buffer = screenshot.hardwareBuffer
            var source: Bitmap? = null
            try {
                source = Bitmap.wrapHardwareBuffer(buffer, screenshot.colorSpace)
                source?.copy(Bitmap.Config.ARGB_8888, false)
            } finally {
                source?.recycle()
                buffer.close()
            }
        }
        if (bitmapSnapshot == null) {
            onResult(null)
            return
        }
        // encodeBitmap leaves the source bitmap alone, so the snapshot is recycled here after
        // encoding; filePath is null if encoding failed.
        service.captureExecutor.execute(fun () {
            val filePath = AutoBookkeepingCaptureFiles.encodeBitmap(service.applicationContext, bitmapSnapshot, "rebook")
            if (!bitmapSnapshot.isRecycled) {
                bitmapSnapshot.recycle()
            }
            service.mainHandler.post(fun () {
                onResult(filePath)
            })
        })
    }
    override fun onFailure(errorCode: Int) {
        AutoBookkeepingNativeHttpLogger.logFlow(service.applicationContext, "再记一笔截图失败 error=${service.screenshotFailureReason(errorCode)} attempt=$attempt")
        // Screenshots requested too close together can succeed after a short delay
        if (errorCode == AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT && attempt < 2) {
            service.mainHandler.postDelayed(fun () {
                // Starting from attempt 0, this retries with 1 and then 2, after which a third
                // interval error falls through to onResult(null).
                service.takeRebookScreenshot(attempt + 1, onResult)
            }, 800)
            return
        }
        onResult(null)
    }
}
