package com.ixnebex.speedtesttv.ui.settings

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixnebex.speedtesttv.R
import system.AppInfo

// Settings screen: shows the app version only (its entry button is hidden on the test screen).
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The version name is the screen's only content.
        findViewById<TextView>(R.id.settings_version_tv).text = AppInfo.getVersionName(this)
    }
}
