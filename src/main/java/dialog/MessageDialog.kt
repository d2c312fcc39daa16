/*
 * Builds its content in onCreate from the title and button texts given at construction, which are
 * fixed for the dialog's life. Both click callbacks are optional and may be null, in which case
 * the click only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixnebex.speedtesttv.R

// Message dialog with a positive and an optional negative button; a click dismisses it first.
class MessageDialog(
    context: Context,
    private val title: String,
    private val positive: String,
    private val negative: String?,
    private val onPositiveClick: (() -> Unit)?,
    private val onNegativeClick: (() -> Unit)?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.message_title_tv).text = title
        findViewById<Button>(R.id.message_positive_btn).apply {
            text = positive
            setOnClickListener {
                dismiss()
                onPositiveClick?.invoke()
            }
        }
        findViewById<Button>(R.id.message_negative_btn).apply {
            // With no negative text the button is removed from the layout and gets no click
            // listener, so onNegativeClick is never called even when one is passed.
            if (negative == null) {
                visibility = View.GONE
            } else {
                text = negative
                setOnClickListener {
                    dismiss()
                    onNegativeClick?.invoke()
                }
            }
        }
    }
}
