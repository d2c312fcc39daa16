package result

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import com.ixnebex.speedtesttv.R

// Ad dialog shown before a new test; closing it (button, Back or dismiss) calls onDone once.
class AdDialog(private val activity: Activity) {

    fun showAd(downloadSpeed: Double, onDone: () -> Unit) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_ad)
        dialog.setOnDismissListener { onDone() }
        val closeButton = dialog.findViewById<Button>(R.id.ad_dialog_close_btn)
        closeButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
