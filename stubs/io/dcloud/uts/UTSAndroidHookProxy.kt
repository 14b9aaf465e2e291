// Stand-in for the uni-app x host's hook interface: the host calls onCreate at Application start.
package io.dcloud.uts

import android.app.Application

interface UTSAndroidHookProxy {
    fun onCreate(application: Application)
}
