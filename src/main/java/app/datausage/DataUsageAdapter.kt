/*
 * Shows one row per AppDataUsage. onCreateViewHolder inflates row_data_usage, ViewHolder finds its
 * three views, and onBindViewHolder fills them from the item at that position. The whole list is
 * replaced through setItems, which redraws every row. The items start as an empty list, so the
 * adapter shows no rows until setItems is called.
 */
package app.datausage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.speedtest.model.AppDataUsage
import app.system.CsvFormat
import com.ixnebex.speedtesttv.R

// Rows of the data-usage list: app icon, app name and its formatted Wi-Fi usage.
class DataUsageAdapter @JvmOverloads constructor(
    private var items: List<AppDataUsage> = emptyList()
) : RecyclerView.Adapter<DataUsageAdapter.ViewHolder>() {

    /**
     * The three views are looked up once per inflated row, so a recycled row is bound again
     * without searching its layout.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.app_icon_iv)
        val name: TextView = view.findViewById(R.id.app_name_tv)
        val usage: TextView = view.findViewById(R.id.app_usage_tv)
    }

    fun setItems(items: List<AppDataUsage>) {
        this.items = items
        // There is no diffing here: every visible row is bound again, whatever changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.row_data_usage, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Removed apps and tethering have no package, so their rows show no icon.
        val packageManager = holder.itemView.context.packageManager
        // When there is no package, the icon is null and setImageDrawable(null) clears any icon a
        // recycled row still held.
        val icon = item.packageInfo?.let { packageManager.getApplicationIcon(it.applicationInfo) }
        holder.icon.setImageDrawable(icon)
        // The value steps by 1024: 5242880 bytes becomes 5120 KB, then 5 MB, so the row shows
        // "5.00 MB".
        holder.usage.text = CsvFormat.formatBytes(item.dataUsage.totalBytes)
    }
}
