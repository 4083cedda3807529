/*
 * Forwards each incoming deep link to MainActivity and closes itself, so only MainActivity stays
 * open.
 */
package com.synerex.cpgoody

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class DeepLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // redirect to MainActivity, with the link's data and extras.
        startActivity(Intent(this, MainActivity::class.java).setData(intent.data).putExtras(intent))
        // Zero resources mean no switch animation is played.
        overridePendingTransition(0, 0)
        finish()
    }
}
