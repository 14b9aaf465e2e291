// Stand-in for the uni-app x host's bitmap load listener.
package io.dcloud.uniappxv.runtime;

import com.facebook.common.references.CloseableReference;

public interface BitmapListener {
    void onSuccess(CloseableReference<?> reference);

    void onFail(Object message);

    void onCancel();
}
