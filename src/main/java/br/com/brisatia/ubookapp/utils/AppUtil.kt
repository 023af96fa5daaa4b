package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity

/** The app's routes between screens. */
object AppUtil {

    fun goToMarketplaceListActivity(context: Context?) {
        context?.startActivity(MarketplaceListActivity.newIntent(context))
    }

    /** The logged-out start, as a new task. */
    fun goToHomeActivity(activity: Activity?) {
        activity?.startActivity(
            StartIntroActivity.newIntent(activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    // The sign-up and login hosts come with the sign-in screens.
    fun goToHomeSignUpActivity(context: Context?) {}

    fun goToHomeLoginActivity(context: Context?) {}

    /** Whether a screen reader (touch exploration) is on. */
    fun isAccessibilityEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled
}
