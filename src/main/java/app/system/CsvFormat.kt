package app.system

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import java.util.Locale

// CSV field writing and number/byte-size formatting for the data-usage screens and rows.
object CsvFormat {

    private const val SEPARATOR = ','
    private val UNITS = arrayOf("Byte", "KB", "MB", "GB", "TB")

    @JvmStatic
    fun appendString(sb: StringBuilder, value: String) {
        // Every field, the last one too, is followed by a comma.
        sb.append(value).append(SEPARATOR)
    }

    @JvmStatic
    fun appendLong(sb: StringBuilder, value: Long) {
        sb.append(value).append(SEPARATOR)
    }

    // Always with a '.' decimal point, so the result parses back with parseFloat/parseDouble.
    @JvmStatic
    fun formatDecimal(value: Double, decimals: Int): String =
        String.format(Locale.US, "%.${decimals}f", value)

    // (number with 2 decimals, unit), stepping by 1024: 1536 -> ("1.50", "KB").
    @JvmStatic
    fun toSizeParts(bytes: Long): Pair<String, String> {
        var value = bytes.toDouble()
        var unit = 0
        // Stops at TB, so larger sizes stay in TB with a value of 1024 or more. Negative input
        // stays in Byte.
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return Pair(formatDecimal(value, 2), UNITS[unit])
    }

    @JvmStatic
    fun formatBytes(bytes: Long): String {
        val (number, unit) = toSizeParts(bytes)
        return "$number $unit"
    }

    @JvmStatic
    fun showToast(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
