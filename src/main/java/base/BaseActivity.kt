package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's full-screen activities.
 */
open class BaseActivity : AppCompatActivity()
