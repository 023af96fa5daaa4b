package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R

/** A screen whose content is not part of this app: it shows its title. */
open class TitleOnlyActivity(@StringRes private val titleRes: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is one centred TextView. Each subclass only passes its title resource
        // to the constructor.
        setContentView(TextView(this).apply {
            setText(titleRes)
            gravity = Gravity.CENTER
            // The colour is read from the resource, not from the theme.
            setTextColor(getColor(R.color.white))
        })
    }
}

/** Linking a Facebook or Google account to the customer's. */
class AssociateAccountActivity : TitleOnlyActivity(R.string.title_activity_associate_account)

/** Redeeming a voucher. */
class VoucherActivity : TitleOnlyActivity(R.string.title_activity_voucher) {
    companion object {
        /**
         * The intent carries no extras, since this screen reads nothing from it.
         */
        fun newIntent(context: Context) = Intent(context, VoucherActivity::class.java)
    }
}

/** The kids' mode of the app. */
class KidsActivity : TitleOnlyActivity(R.string.title_activity_kids)

/** The digital licences of the customer's bundles. */
class DigitalLicenseListActivity : TitleOnlyActivity(R.string.title_activity_digital_licenses)
