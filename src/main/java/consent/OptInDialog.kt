/*
 * Inflates the opt-in layout when the dialog is created and wires its accept and decline buttons
 * to onResult with true and false.
 */
package consent

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import com.ixnebex.speedtesttv.R

// Consent dialog: accept reports true, decline reports false; either dismisses it first.
class OptInDialog(
    activity: Activity,
    private val onResult: (isUserOptIn: Boolean) -> Unit
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_opt_in)
        // Only these two clicks call onResult, so a dialog closed with Back reports no answer at
        // all.
        findViewById<Button>(R.id.opt_in_accept_btn).setOnClickListener {
            dismiss()
            onResult(true)
        }
        findViewById<Button>(R.id.opt_in_decline_btn).setOnClickListener {
            dismiss()
            onResult(false)
        }
    }
}
