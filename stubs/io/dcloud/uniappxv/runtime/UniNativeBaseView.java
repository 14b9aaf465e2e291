// Stand-in for the uni-app x host's native view of an element.
package io.dcloud.uniappxv.runtime;

import android.view.View;

public interface UniNativeBaseView {
    View getAndroidView();
}
