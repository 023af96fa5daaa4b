package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import com.brisatia.core.ApplicationCore

/** The signed-in start. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customer = ApplicationCore.shared().customer
        setContentView(TextView(this).apply { text = getString(R.string.main_signed_in, customer.nickname, customer.email) })
        PushNotificationUtils.registerInBackground(this)
    }
}
