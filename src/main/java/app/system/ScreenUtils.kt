package app.system

import android.app.Activity
import android.view.View

// Puts an activity in immersive full screen, with the flags SplashActivity sets inline (5894).
object ScreenUtils {

    fun enableFullScreen(activity: Activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly. The LAYOUT flags keep content sized
        // as if the bars were hidden.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }
}
