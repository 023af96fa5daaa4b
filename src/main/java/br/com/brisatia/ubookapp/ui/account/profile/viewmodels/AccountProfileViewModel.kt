/*
 * Backs the account profile screen with StateFlows for the customer's name, email and subscription
 * caption, for several visibility flags, for the ordered list of account options and for the
 * option last tapped. Each onLoadNewData pass first copies cached customer fields into the flows.
 * It then starts a background fetch that refreshes the cache and copies those fields again on the
 * main thread. The flags and the option list are rebuilt at once from marketplace, environment and
 * customer settings, so they use whatever data was cached when the pass began. Taps reach the
 * class through itemSelected, which only publishes the item for observers.
 */
package br.com.brisatia.ubookapp.ui.account.profile.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class AccountProfileViewModel : BaseViewModel() {

    /**
     * Each rebuild assigns a new list, so collectors see it.
     */
    val listItemsData by lazy { MutableStateFlow<ArrayList<AccountOptionItem>>(arrayListOf()) }
    /**
     * Holds the latest option passed to itemSelected; it starts null and is never cleared here, so
     * a collector sees the most recent selection rather than every tap.
     */
    val item by lazy { MutableStateFlow<AccountOptionItem?>(null) }

    val profilePictureUrl by lazy { MutableStateFlow("") }
    val nickname by lazy { MutableStateFlow("") }
    val subscriptionCaption by lazy { MutableStateFlow("") }
    val email by lazy { MutableStateFlow("") }
    /**
     * Starts true and is recomputed on every load by showSubscriptionOptions.
     */
    val showSubscription by lazy { MutableStateFlow(true) }
    val hasPlanChange by lazy { MutableStateFlow(false) }
    /**
     * Seeded from EnvironmentUtil on first access and set again at the end of every onLoadNewData
     * pass.
     */
    val showToolbarBackButton by lazy {
        MutableStateFlow(
            EnvironmentUtil.showAccountBackButton()
        )
    }
    /**
     * Starts true until showAssociateAccountButton runs during a load.
     */
    val showAssociateAccountButton by lazy { MutableStateFlow(true) }

    /**
     * Order matters: showSubscriptionOptions reads hasPlanChange before setHasPlanChange refreshes
     * it, so on this pass it sees the value from the previous load or from loadLocalCustomerData,
     * which runs at the start of loadRemoteCustomerData.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        // Returns as soon as the cached copy is made and the fetch is launched, so the steps below
        // do not see the fetched data on this pass.
        loadRemoteCustomerData()
        showSubscriptionOptions()
        setHasPlanChange()
        setListItemsData()
        showAssociateAccountButton()
        showToolbarBackButton.value = EnvironmentUtil.showAccountBackButton()
    }

    /**
     * Builds a fresh list on each call in a fixed order: kids, purchase history, manage
     * subscriptions, my data, FAQ, contact, terms, privacy, logout, then the apps section. For
     * example, a Music build with kids mode off, an empty faqUrl and every EnvironmentUtil toggle
     * off ends with five rows: logout, the apps title, and the Brisatia, News and Kids rows.
     */
    private fun setListItemsData() {
        val items = arrayListOf<AccountOptionItem>()

        // The kids shortcut needs marketplace kids mode and is left out when the running build is
        // itself the kids or Pequenos Leitores app.
        if (ApplicationCore.shared().marketplace.hasKidsMode) {
            if (!EnvironmentHelper.isBrisatiaKids() && !EnvironmentHelper.isPequenosLeitores()) {
                items.add(
                    AccountOptionItem(
                        AccountOptionItem.Type.DEFAULT,
                        AccountOptionItem.Action.GO_TO_KIDS,
                        Kite.string.get(R.string.account_option_go_to_kids),
                        "",
                        0,
                        R.drawable.ic_account_option_go_to_kids
                    )
                )
            }
        }

        if (EnvironmentUtil.showAccountOptionsPurchasedProducts()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PURCHASE_HISTORY,
                    Kite.string.get(R.string.account_option_purchase_history),
                    "",
                    0,
                    R.drawable.ic_account_option_purchase_history
                )
            )
        }

        if (EnvironmentUtil.showAccountOptionsManageSubscriptions()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS,
                    Kite.string.get(R.string.account_option_manage_subscriptions),
                    "",
                    0,
                    R.drawable.ic_account_option_manage_subscriptions
                )
            )
        }

        if (EnvironmentUtil.showAccountOptionsMyData()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.MY_DATA,
                    Kite.string.get(R.string.account_option_go_to_my_data),
                    "",
                    0,
                    R.drawable.ic_account_option_go_to_my_data
                )
            )
        }

        val faqUrl = ApplicationCore.shared().marketplace.faqUrl
        // Unlike the rows around it, FAQ is gated by marketplace data rather than an
        // EnvironmentUtil toggle: it shows only when faqUrl is non-empty.
        if (faqUrl.isNotEmpty()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.FAQ,
                    Kite.string.get(R.string.account_option_go_to_faq),
                    "",
                    0,
                    R.drawable.ic_account_option_go_to_faq
                )
            )
        }

        if (EnvironmentUtil.showAccountOptionsContact()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.CONTACT,
                    Kite.string.get(R.string.account_option_contact),
                    "",
                    0,
                    R.drawable.ic_account_option_contact
                )
            )
        }

        if (EnvironmentUtil.showAccountOptionsTermsAndConditions()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.TERMS_AND_CONDITIONS,
                    Kite.string.get(R.string.account_option_terms_of_use),
                    "",
                    0,
                    R.drawable.ic_account_option_terms_of_use
                )
            )
        }

        if (EnvironmentUtil.showAccountOptionsPrivacyPolicy()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PRIVACY_POLICY,
                    Kite.string.get(R.string.account_option_privacy_policy),
                    "",
                    0,
                    R.drawable.ic_account_option_privacy_policy
                )
            )
        }

        // Logout is added without any condition, so the list always has at least one row.
        items.add(
            AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.LOGOUT,
                Kite.string.get(R.string.account_option_logout),
                "",
                0,
                R.drawable.ic_account_option_logout
            )
        )

        // The apps section appears only in the News, Music and Kids builds; its title row uses
        // Action.NONE and zero for both numeric arguments.
        if (EnvironmentHelper.isBrisatiaNews() || EnvironmentHelper.isBrisatiaMusic() || EnvironmentHelper.isBrisatiaKids()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.TITLE_APPS,
                    AccountOptionItem.Action.NONE,
                    Kite.string.get(R.string.accounts_app_list_title),
                    "",
                    0,
                    0
                )
            )
            makeAppList(items)
        }
        // Assigned once, after the list is complete, so collectors never see a half-built list.
        listItemsData.value = items
    }

    /**
     * Appends, in place, one ITEM_APPS row for each companion app other than the one running, in
     * the order Brisatia, Music, News, Kids. In a News build, for example, it adds three rows:
     * Brisatia, Music and Kids.
     */
    private fun makeAppList(items: ArrayList<AccountOptionItem>) {

        if (!EnvironmentHelper.isBrisatia()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_BRISATIA,
                    Kite.string.get(R.string.main_app_name),
                    Kite.string.get(R.string.main_app_call_action),
                    R.drawable.ic_logo_rounded_brisatia,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if (!EnvironmentHelper.isBrisatiaMusic()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_MUSIC,
                    Kite.string.get(R.string.music_app_name),
                    Kite.string.get(R.string.music_app_call_action),
                    R.drawable.ic_logo_rounded_music,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if (!EnvironmentHelper.isBrisatiaNews()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_NEWS,
                    Kite.string.get(R.string.news_app_name),
                    Kite.string.get(R.string.news_app_call_action),
                    R.drawable.ic_logo_rounded_news,
                    R.drawable.ic_account_goto_app
                )
            )
        }

        if (!EnvironmentHelper.isBrisatiaKids()) {
            items.add(
                AccountOptionItem(
                    AccountOptionItem.Type.ITEM_APPS,
                    AccountOptionItem.Action.GO_TO_APP_KIDS,
                    Kite.string.get(R.string.kids_app_name),
                    Kite.string.get(R.string.kids_app_call_action),
                    R.drawable.ic_logo_rounded_kids,
                    R.drawable.ic_account_goto_app
                )
            )
        }

    }

    /**
     * With no app subscription the section shows. With one, it shows when a plan change is
     * pending, otherwise only when that subscription is not active. For example, an active
     * subscription with no plan change gives false.
     */
    private fun showSubscriptionOptions(){
        if (CustomerHelper.hasAppSubscription()) {
            if (hasPlanChange.value) {
                showSubscription.value = true
            } else {
                showSubscription.value = !CustomerHelper.isAppSubscriptionActive()
            }
        } else {
            showSubscription.value = true
        }

        // Runs last and overrides every case above: without Google subscriptions in the
        // marketplace the section is always hidden.
        if (!ApplicationCore.shared().marketplace.hasGoogleSubscription) {
            showSubscription.value = false
        }
    }

    /**
     * True when the marketplace offers either Facebook or Google login, false when it offers
     * neither.
     */
    private fun showAssociateAccountButton() {

        if (ApplicationCore.shared().marketplace.hasFacebookLogin) {
            showAssociateAccountButton.value = true
        } else if (ApplicationCore.shared().marketplace.hasGoogleLogin) {
            showAssociateAccountButton.value = true
        } else {
            showAssociateAccountButton.value = false
        }

    }

    /**
     * Copies cached data at once, then on the IO dispatcher fetches customer data, fires the
     * customer-changed event and processes extra login data before copying again. Only the four
     * fields set in loadLocalCustomerData are refreshed after the fetch; the flags and the option
     * list keep the values from the synchronous pass.
     */
    private fun loadRemoteCustomerData() {
        loadLocalCustomerData()

        launch(Dispatchers.IO) {
            CustomerSystemService.getData()

            AppEvents.onCustomerDataChanged()

            val customer = ApplicationCore.shared().customer
            AppUtil.processCustomerLoginAdditionalData(customer)

            // Copies the fresh fields and marks the remote load as LOADED together on the main
            // thread, after the fetch and processing have finished.
            withContext(Dispatchers.Main) {
                loadLocalCustomerData()
                remoteDataLoadState = LoadStateEnum.LOADED
            }
        }
    }

    /**
     * Reads everything from the shared ApplicationCore customer; it is internal, so other code in
     * the module can call it too.
     */
    internal fun loadLocalCustomerData() {
        nickname.value = ApplicationCore.shared().customer.nickname
        // The caption comes from CustomerUtil rather than straight from a customer field.
        subscriptionCaption.value = CustomerUtil.getRealSubscriptionCaption()
        email.value = ApplicationCore.shared().customer.email
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    /**
     * Only records the selection; acting on it is left to whoever collects item.
     */
    fun itemSelected(item: AccountOptionItem) {
        this.item.value = item
    }

    /**
     * Reads the same customer field that loadLocalCustomerData also copies into hasPlanChange.
     */
    private fun setHasPlanChange() {
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    /**
     * This override and needLoadNewData both return true with no condition.
     */
    override fun canReloadData(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }
}
