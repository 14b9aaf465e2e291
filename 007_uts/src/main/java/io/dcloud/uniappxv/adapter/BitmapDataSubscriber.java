/*
 * Connects an image-pipeline data source to a BitmapListener. Each final callback reports one
 * outcome (cancel, fail or success) to the listener when a listener is set, and then closes the
 * data source in a finally block. On success the listener gets a clone of the image reference, and
 * the subscriber closes its own reference, so the listener owns the clone and must release it.
 */
package io.dcloud.uniappxv.adapter;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import io.dcloud.uniappxv.runtime.BitmapListener;

public final class BitmapDataSubscriber implements DataSubscriber {

    /**
     * May be null; every callback checks it before notifying, so with no listener the source is
     * just closed.
     */
    public final BitmapListener listener;

    public BitmapDataSubscriber(BitmapListener bitmapListener) {
        this.listener = bitmapListener;
    }

    @Override // com.facebook.datasource.DataSubscriber
    public final void onCancellation(DataSource dataSource) {
        // getClass() here only forces a NullPointerException when dataSource is null, before any
        // listener call or close.
        dataSource.getClass();
        try {
            BitmapListener bitmapListener = this.listener;
            if (bitmapListener != null) {
                bitmapListener.onCancel();
            }
        } finally {
            dataSource.close();
        }
    }

    @Override // com.facebook.datasource.DataSubscriber
    public final void onFailure(DataSource dataSource) {
        dataSource.getClass();
        try {
            Throwable failureCause = dataSource.getFailureCause();
            // A failure with no recorded cause reaches the listener as a null message.
            String message = failureCause != null ? failureCause.getMessage() : null;
            BitmapListener bitmapListener = this.listener;
            if (bitmapListener != null) {
                bitmapListener.onFail(message);
            }
        } finally {
            dataSource.close();
        }
    }

    @Override // com.facebook.datasource.DataSubscriber
    public final void onNewResult(DataSource dataSource) {
        dataSource.getClass();
        // Intermediate results are ignored; only a finished source is read, reported and closed.
        if (dataSource.isFinished()) {
            CloseableReference closeableReference = (CloseableReference) dataSource.getResult();
            try {
                try {
                    if (closeableReference == null) {
                        BitmapListener bitmapListener = this.listener;
                        if (bitmapListener != null) {
                            bitmapListener.onFail("image result is null");
                        }
                    } else {
                        CloseableImage closeableImage = (CloseableImage) closeableReference.get();
                        if (closeableImage == null) {
                            BitmapListener bitmapListener2 = this.listener;
                            if (bitmapListener2 != null) {
                                bitmapListener2.onFail("closeable image is null");
                            }
                        } else {
                            BitmapListener bitmapListener3 = this.listener;
                            if (bitmapListener3 != null) {
                                // The clone gives the listener its own reference that outlives the
                                // close of the original in the finally block.
                                bitmapListener3.onSuccess(closeableReference.clone());
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Any throwable from get, clone or the listener becomes a failure report,
                    // whose message may be null.
                    BitmapListener bitmapListener4 = this.listener;
                    if (bitmapListener4 != null) {
                        bitmapListener4.onFail(th.getMessage());
                    }
                }
            } finally {
                // closeSafely accepts null, which covers the branch where the result was null.
                CloseableReference.closeSafely(closeableReference);
                dataSource.close();
            }
        }
    }

    @Override // com.facebook.datasource.DataSubscriber
    public final void onProgressUpdate(DataSource dataSource) {
        dataSource.getClass();
    }
}
