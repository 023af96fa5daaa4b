/*
 * Shows the account profile screen through Compose and turns its taps into navigation, dialogs and
 * logout. onCreateView feeds the view model's state flows to AccountProfileScreen and hands it
 * callbacks that lead into onOptionClick and the other click methods. Each time the fragment
 * becomes visible it asks the view model to refresh and tries to fetch a Facebook avatar, which is
 * written into the same view model state. Logout runs network and local work on the IO dispatcher
 * and then hands back to the main thread. An event bus handler shows the result of a purchase
 * recovery when the event's tag matches this fragment's.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.account.profile.composables.AccountProfileScreen
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountProfileFragment : BackStackFragment() {
    /**
     * Created lazily on first access and scoped to this fragment, so the Compose screen and the
     * avatar download share one instance.
     */
    internal val viewModel: AccountProfileViewModel by viewModels { getViewModelFactory() }

    /**
     * Incoming purchase-recovery events are checked with tagIsEqual against this value, and only a
     * match shows the result dialog. Nothing in this class reassigns it.
     */
    private var processIABPurchasesFinishedTag = "0"

    // region LifeCycle

    companion object {
        /**
         * JvmStatic lets Java callers write AccountProfileFragment.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance() = AccountProfileFragment()
    }

    // endregion LifeCycle

    // region Compose

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext throws when the fragment is detached, but onCreateView is only called
        // while it is attached.
        val view = ComposeView(requireContext())
        view.setContent {
            AppCompatTheme {
                // Each collectAsState subscribes to one StateFlow and recomposes the screen when
                // it changes. The callbacks are remembered with the fragment as key, so
                // recompositions pass the same lambda instances instead of new ones.
                AccountProfileScreen(
                    viewModel = viewModel,
                    showBackButton = viewModel.showToolbarBackButton.collectAsState().value,
                    onBackClick = remember(this) { { activity?.onBackPressed() } },
                    onSettingsClick = remember(this) { { onSettingsClick() } },
                    isBrisatiaKids = EnvironmentHelper.isBrisatiaKids(),
                    hasToolbarLogo = hasToolbarLogo(),
                    profilePictureUrl = viewModel.profilePictureUrl.collectAsState().value,
                    nickname = viewModel.nickname.collectAsState().value,
                    email = viewModel.email.collectAsState().value,
                    subscriptionCaption = viewModel.subscriptionCaption.collectAsState().value,
                    showSubscription = viewModel.showSubscription.collectAsState().value,
                    showAssociateAccountButton = viewModel.showAssociateAccountButton.collectAsState().value,
                    hasPlanChange = viewModel.hasPlanChange.collectAsState().value,
                    onSubscribeClick = remember(this) { { subscribeClick() } },
                    onAssociateAccountClick = remember(this) { { associateAccountClick() } },
                    onOptionClick = remember(this) { { onOptionClick(it) } },
                )
            }
        }
        return view
    }

    // endregion Compose

    // region Business

    internal fun onOptionClick(item: AccountOptionItem?) {
        // A null item, or an action with no branch below, does nothing.
        item?.let { optionItem ->
            val context = context
            when (optionItem.action) {
                AccountOptionItem.Action.LOGOUT -> {
                    // The logout only starts from the callback passed last to the dialog, never
                    // directly from the tap.
                    UIUtil.showDoubleChoiceAlert(
                        activity,
                        Kite.string.get(R.string.dialog_logout_question),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_yes_button),
                        Kite.string.get(R.string.dialog_no_button)
                    ) {
                        doLogout()
                    }
                }
                AccountOptionItem.Action.GO_TO_KIDS -> {
                    // The player is reset before the kids activity opens.
                    PlayerUtil.reset()
                    AppUtil.goToKidsActivity(context)
                }
                AccountOptionItem.Action.GO_TO_TEST -> {
                    AppUtil.goToTestActivity(context)
                }
                AccountOptionItem.Action.FAQ -> {
                    // An empty FAQ URL only skips opening it.
                    val urlForFAQ = ApplicationCore.shared().marketplace.faqUrl
                    if (urlForFAQ.isNotEmpty()) {
                        AppUtil.gotoFAQ(
                            context,
                            urlForFAQ,
                            ReferenceAction("profile", "perfil"),
                            ReferenceScreen("profile", getScreenNameForAnalytics())
                        )
                    }
                }
                AccountOptionItem.Action.CONTACT -> {
                    // Contact, terms and privacy links open as internal URLs, and each is skipped
                    // when its URL is empty.
                    val urlForContact = EnvironmentUtil.getUrlForContact()
                    if (urlForContact.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForContact)
                    }
                }
                AccountOptionItem.Action.TERMS_AND_CONDITIONS -> {
                    val urlForTermsOfUse = EnvironmentUtil.getUrlForTermsOfUse()
                    if (urlForTermsOfUse.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForTermsOfUse)
                    }
                }
                AccountOptionItem.Action.PRIVACY_POLICY -> {
                    val urlForPrivacyPolicy = EnvironmentUtil.getUrlForPrivacyPolicy()
                    if (urlForPrivacyPolicy.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForPrivacyPolicy)
                    }
                }
                AccountOptionItem.Action.PURCHASE_HISTORY -> {
                    AppUtil.goToPurchaseHistoryActivity(context)
                }
                AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS -> {
                    startActivity(Intent(activity, SettingsActivity::class.java))
                }
                AccountOptionItem.Action.MY_DATA -> {
                    // Built by appending the path to the marketplace base, so a base B gives
                    // B/backend/viewMyData.
                    val urlForMyData = MarketplaceHelper.getMarketplaceUrl() + "/backend/viewMyData"
                    AppUtil.gotoMyData(
                        context,
                        urlForMyData,
                        ReferenceAction("profile", "perfil"),
                        ReferenceScreen("profile", getScreenNameForAnalytics())
                    )
                }
                AccountOptionItem.Action.DIGITAL_LICENSE -> {
                    AppUtil.goToDigitalLicenseListActivity(context)
                }
                AccountOptionItem.Action.GO_TO_APP_BRISATIA -> {
                    // These four app links are opened as external URLs rather than inside the app.
                    AppLinkUtil.openExternalURL(context, "https://smart.link/e8f1vhgqz3duh")
                }
                AccountOptionItem.Action.GO_TO_APP_KIDS -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/q4j32ogwhezdz")
                }
                AccountOptionItem.Action.GO_TO_APP_MUSIC -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/gncjl7yr275t9")
                }
                AccountOptionItem.Action.GO_TO_APP_NEWS -> {
                    AppLinkUtil.openExternalURL(context, "https://smart.link/dhop6zntfngqv")
                }
                else -> {
                    /* no-op */
                }
            }
        }
    }

    private fun doLogout() {
        // The progress dialog stays up through the whole logout and is not hidden here.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_message),
            false
        )
        // Local logout runs only after CustomerSystemService.logout returns. If that call throws,
        // the coroutine stops, and both the local logout and the main-thread step are skipped.
        launch(Dispatchers.IO) {
            CustomerSystemService.logout()
            AppUtil.doLocalLogout()
            // logoutOnMainThread gets the fragment itself and runs on the main dispatcher, since
            // it follows work done on IO.
            withContext(Dispatchers.Main) {
                logoutOnMainThread(this@AccountProfileFragment)
            }
        }
    }

    /**
     * Runs only for a logged-in customer with a non-empty Facebook id, and stops early when the
     * fragment has no context.
     */
    private fun downloadAvatar() {
        if (CustomerHelper.isLogged() && !TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId)) {
            if (context == null) {
                return
            }
            launch(Dispatchers.IO) {
                // The callback writes straight to the view model state that the Compose screen
                // collects. A null URL is stored as an empty one.
                FacebookUtils.getProfileImage({ url: String? ->
                    viewModel.profilePictureUrl.value = url ?: ""
                })
            }
        }
    }

    /**
     * Runs every time the fragment becomes visible, so the view model refresh and the avatar fetch
     * repeat on each return to this screen.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()

        viewModel.onFragmentVisible()

        // download profile picture
        downloadAvatar()
    }

    internal fun subscribeClick() {
        // The subscription screen gets no extra argument, only the profile-cta reference and this
        // screen's analytics type and name.
        AppUtil.goToSubscription(
            context,
            null,
            ReferenceAction("profile-cta", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        )
    }

    internal fun associateAccountClick() {
        startActivity(Intent(activity, AssociateAccountActivity::class.java))
    }

    internal fun onSettingsClick() {
        startActivity(Intent(activity, SettingsActivity::class.java))
    }

    /**
     * With POSTING mode the handler runs on whatever thread posted the event, so the dialog work
     * is launched in the fragment's coroutine scope instead of running inline. A null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {
        if (event != null && event.tagIsEqual(processIABPurchasesFinishedTag)) {
            launch {
                UIUtil.hideProgressDialog()
                val message: String
                val goToHome: Boolean
                // For example, 3 purchases not added to another customer show the with-purchases
                // message, and OK then opens the main activity. 0 purchases added to another
                // customer show the other-customer message with the event's email, and OK only
                // closes the dialog.
                if (event.purchasesCount > 0) {
                    message = if (event.isAddedToOtherCustomer) {
                        Kite.string.get(
                            R.string.recovery_iab_purchases_added_to_other_customer,
                            event.email
                        )
                    } else {
                        Kite.string.get(R.string.recovery_iab_purchases_with_purchases)
                    }
                    goToHome = true
                } else {
                    message = if (event.isAddedToOtherCustomer) {
                        Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer,event.email)
                    } else {
                    Kite.string.get(R.string.recovery_iab_purchases_without_purchases)}
                    goToHome = false
                }
                val title = Kite.string.get(R.string.dialog_title)
                val okButtonText = Kite.string.get(R.string.dialog_ok_button)
                UIUtil.showSingleChoiceAlert(
                    activity,
                    message,
                    title,
                    okButtonText
                ) {
                    // goToHome depends only on the purchase count, not on which message was
                    // chosen.
                    if (goToHome) {
                        AppUtil.goToMainActivity(context)
                    }
                }
            }
        }
    }

    // endregion Business

    // region Override

    override fun getScreenNameForAnalytics(): String = "Perfil"

    /**
     * This value is the screen type in subscribeClick's reference, while the FAQ and my-data
     * references use the literal "profile".
     */
    override fun getScreenTypeForAnalytics(): String = "profile"

    /**
     * Opts in to event bus registration. Without registration the subscribed handler above would
     * receive no events.
     */
    override fun registerForEventBus(): Boolean = true

    override fun needLoadNewData(): Boolean = true

    // endregion Override
}
