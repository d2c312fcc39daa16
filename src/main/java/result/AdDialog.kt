package result

import ads.AppAdManager
import android.app.Activity
import android.app.Dialog
import android.widget.Button
import com.ixnebex.speedtesttv.R

// Ad dialog shown before a new test, with an ad from the app's ad system in its container;
// closing it (button, Back or dismiss) destroys that ad and calls onDone once.
class AdDialog(private val activity: Activity) {

    fun showAd(downloadSpeed: Double, onDone: () -> Unit) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_ad)
        val adManager = AppAdManager(activity)
        adManager.setAdContainer(dialog.findViewById(R.id.ad_dialog_container))
        // Button, Back and outside taps all end in dismiss, so the ad is destroyed and onDone runs
        // in this one place.
        dialog.setOnDismissListener {
            adManager.destroyCurrentAd()
            onDone()
        }
        val closeButton = dialog.findViewById<Button>(R.id.ad_dialog_close_btn)
        closeButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The ad is requested only after the dialog is shown, once its container is on screen.
        adManager.showAd(true)
    }
}
