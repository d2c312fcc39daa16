package sdk

import android.app.Application

/**
 * The consent SDK runs in a secondary process of the app; app start-up is skipped there.
 */
class BrightSdkHelper {
    companion object {
        /**
         * Secondary processes are named "package:suffix"; a null process name counts as the main
         * process.
         */
        fun isBrightSdkProcess(): Boolean = Application.getProcessName()?.contains(':') == true
    }
}
