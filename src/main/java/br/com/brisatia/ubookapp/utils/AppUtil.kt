package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.HomeCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.HomeLoginActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.HomeSignUpActivity

/** The app's routes between screens. */
object AppUtil {
    private const val NEW_START = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    fun goToMarketplaceListActivity(context: Context?) {
        context?.startActivity(MarketplaceListActivity.newIntent(context))
    }

    /** The logged-out start, as a new task. */
    fun goToHomeActivity(activity: Activity?) {
        activity?.startActivity(StartIntroActivity.newIntent(activity).addFlags(NEW_START))
    }

    fun goToHomeSignUpActivity(context: Context?) {
        context?.startActivity(HomeSignUpActivity.newIntent(context))
    }

    fun goToHomeLoginActivity(context: Context?) {
        context?.startActivity(HomeLoginActivity.newIntent(context))
    }

    /** The signed-in start, as a new task. */
    fun goToMainActivity(context: Context?) {
        context?.startActivity(Intent(context, MainActivity::class.java).addFlags(NEW_START))
    }

    /** Asks the signed-in customer for the e-mail the account lacks, as a new task. */
    fun goToCompleteRegistrationActivity(context: Context?) {
        context?.startActivity(HomeCompleteRegistrationActivity.newIntent(context).addFlags(NEW_START))
    }

    fun goToWebViewActivity(context: Context?, title: String, url: String) {
        context?.startActivity(WebViewActivity.newIntent(context, title, url))
    }

    /** Whether a screen reader (touch exploration) is on. */
    fun isAccessibilityEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled
}
