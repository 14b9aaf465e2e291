// Stand-in for the uni-app x host's page element, as native modules see it.
package io.dcloud.uniappxv.runtime;

import android.app.Activity;
import android.view.View;

public interface UniElement {
    Activity getAndroidActivity();

    View getAndroidView();
}
