/*
 * Hosts a bottom navigation bar whose tabs each build a fresh fragment, either the profile or a
 * product list of one content type, and swap it into the placeholder. onCreate selects the profile
 * tab on a fresh start and starts push registration. It also subscribes to the event bus until
 * onDestroy. The one subscriber starts a store purchase when a page asks for one.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The signed-in start: the customer's profile, and "my products" of each content type. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requireViewById<BottomNavigationView>(R.id.bottomNavigation).apply {
            // Each selection builds a new fragment, so a tab's earlier state is not kept;
            // returning true lets the bar highlight the item.
            setOnItemSelectedListener { show(tab(it.itemId)); true }
            // Setting selectedItemId fires the listener above, which shows the profile; after
            // recreation the fragment manager brings back the fragment that was shown.
            if (savedInstanceState == null) selectedItemId = R.id.tabProfile
        }
        PushNotificationUtils.registerInBackground(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** A store plan chosen on a web page: its purchase, over the screen on top. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartGoogleIAB(event: EventStartGoogleIAB) =
        AppUtil.startGoogleIABPurchase(Application.getInstance().lifecycleManager.currentActivity ?: this, event.billingCode)

    /**
     * Any id not listed, the profile tab among them, gives the profile; each other tab passes its
     * content type's key.
     */
    private fun tab(id: Int): Fragment = when (id) {
        R.id.tabAudiobooks -> MyProductListFragment.newInstance("audiobook")
        R.id.tabEbooks -> MyProductListFragment.newInstance("ebook")
        R.id.tabPodcasts -> MyProductListFragment.newInstance("podcast")
        R.id.tabVideos -> MyProductListFragment.newInstance("uplay")
        else -> AccountProfileFragment.newInstance()
    }

    private fun show(fragment: Fragment) {
        // commit is asynchronous, so the new fragment is attached after this returns, not during
        // the call.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_placeholder, fragment).setPrimaryNavigationFragment(fragment).commit()
    }
}
