/*
 * A short-lived activity that asks the system for screen-capture permission and reports the
 * outcome as a broadcast limited to this app's package. onCreate launches the system consent
 * intent. onActivityResult stores a granted result in ProjectionHolder and broadcasts success. It
 * broadcasts failure on denial, missing data or any thrown error, then finishes without a
 * transition animation.
 */
package com.solritor.jingshajizhang;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;


public final class ScreenCapturePermissionActivity extends Activity {
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 9311;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * The broadcast carries a boolean "success" extra, and setPackage restricts delivery to
     * receivers in this app.
     */
    public final void sendCaptureResult(boolean success) {
        Intent intent = new Intent("com.solritor.jingshajizhang.auto_bookkeeping.CAPTURE_PERMISSION_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("success", success);
        sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
                // -1 is Activity.RESULT_OK; a cancel or a null data intent is treated as denial.
                if (resultCode != -1 || data == null) {
                    sendCaptureResult(false);
                } else {
                    ProjectionHolder.INSTANCE.store(resultCode, data, null);
                    sendCaptureResult(true);
                }
            }
        } catch (Throwable th) {
            sendCaptureResult(false);
        } finally {
            // finally runs for every request code, so the activity closes even on results it does
            // not handle.
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            overridePendingTransition(0, 0);
            // If the service is unavailable or is not a MediaProjectionManager, failure is
            // broadcast at once and the activity closes without prompting.
            Object systemService = getSystemService("media_projection");
            MediaProjectionManager projectionManager = systemService instanceof MediaProjectionManager ? (MediaProjectionManager) systemService : null;
            if (projectionManager == null) {
                sendCaptureResult(false);
                finish();
                return;
            }
            startActivityForResult(ProjectionRequests.INSTANCE.createCaptureIntent(projectionManager), REQUEST_CODE_SCREEN_CAPTURE);
        } catch (Throwable th) {
            sendCaptureResult(false);
            finish();
        }
    }
}
