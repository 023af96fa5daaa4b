/*
 * Builds the app's settings screen from a preferences XML and wires each entry to shared app
 * state, storage and purchase flows. Feature checks on EnvironmentUtil decide, item by item,
 * whether an entry gets a listener or is removed from its parent category or screen. Player,
 * network and kids choices are read from SharedDataHelper or the Application's appData when the
 * screen opens and written back when the user changes them. Purchase recovery is split in two: a
 * click starts a background service with a random tag, and an EventBus subscriber later matches
 * that tag before closing the progress dialog and showing the outcome. The fragment's own
 * coroutine scope carries both the storage cleanup and that result handling.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.coroutines.CoroutineContext

class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope {

    /** Ends with the fragment, so work still running when the screen goes answers nothing. */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * Tag of the most recent purchase-recovery request. It is replaced on every click, and the
     * event handler uses it to pick out the result meant for that click.
     */
    private var processIABPurchasesFinishedTag = "0"

    override fun onDestroy() {
        // Unregistering comes first so no new finish event can launch work. The scope is cancelled
        // only after that, which drops any coroutine still pending.
        EventBus.getDefault().unregister(this)
        cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, so a finish event posted while the app is in
        // the background still closes the progress dialog and shows the result.
        EventBus.getDefault().register(this)

        // super.onCreate has already run onCreatePreferences, so the XML is inflated by this point
        // and these lookups can find their entries. A key missing from the XML yields null, and
        // the null checks below then skip removing it.
        val prefCategoryBuildNumber = findPreference<Preference>("prefCategoryBuildNumber")
        val prefCategorySDKVersion = findPreference<Preference>("prefCategorySDKVersion")
        val prefCategoryAndroidVersion = findPreference<Preference>("prefCategoryAndroidVersion")

        val downloadNetworkPref = findPreference<Preference>("prefChoiceOfDownloadNetwork") as CheckBoxPreference
        val videoAutoPlayPref = findPreference<Preference>("prefChoiceOfVideoAutoPlay") as CheckBoxPreference
        val kidsModeOnlyPref = findPreference<Preference>("prefChoiceOfKidsModeOnly") as CheckBoxPreference
        val prefCategoryHelp = findPreference<Preference>("prefCategoryHelp")
        val prefStorageClean = findPreference<Preference>("storageClean")
        val prefCategoryPlayer = findPreference<PreferenceCategory>("settingsPlayer")
        val prefCategoryVideo = findPreference<PreferenceCategory>("settingsVideo")
        val prefCategoryDownload = findPreference<PreferenceCategory>("settingsDownload")
        val prefCategoryManageSubscriptions = findPreference<PreferenceCategory>("manageSubscriptionsCategory")

        val prefSubscriptionDetails = findPreference<Preference>("subscriptionDetails")
        val prefPreferenceScreen = findPreference<PreferenceScreen>("prefScreen")

        // The pattern used throughout onCreate: when a feature check passes, the entry gets a
        // click listener; when it fails, the entry is removed from its category so it isn't shown.
        // Returning true from a listener marks the click as handled.
        if (EnvironmentUtil.showSettingsOptionsSubscriptionDetails()) {
            prefSubscriptionDetails?.setOnPreferenceClickListener {
                PopupWebSystemService.openURL(context, MarketplaceHelper.getMarketplaceUrl() + "/backend/viewSubscriptionDetails", PopupWebMethodType.POST, null, ReferenceAction("settings", "configurações"), ReferenceScreen("settings", "Configurações"), ReferenceAction("settings", "pricing-page"), ReferenceScreen("settings", "Configurações"), null)
                true
            }
        } else if (prefSubscriptionDetails != null && prefCategoryManageSubscriptions != null) {
            prefCategoryManageSubscriptions.removePreference(prefSubscriptionDetails)
        }

        val prefUseVoucher = findPreference<Preference>("useVoucher")

        if (EnvironmentUtil.showSettingsOptionsVoucherSubscription()) {
            prefUseVoucher?.setOnPreferenceClickListener {
                startActivity(Intent(activity, VoucherActivity::class.java))
                true
            }
        } else if (prefUseVoucher != null && prefCategoryManageSubscriptions != null) {
            prefCategoryManageSubscriptions.removePreference(prefUseVoucher)
        }

        val prefRetrieveGooglePurchases = findPreference<Preference>("retrieveGooglePurchases")
        val prefManageGoogleSubscriptions = findPreference<Preference>("manageGoogleSubscriptions")

        // Both Google entries are kept or removed together under the same check.
        if (EnvironmentUtil.showSettingsOptionsIabSubscription()) {
            prefRetrieveGooglePurchases?.setOnPreferenceClickListener {
                // The progress dialog is shown before the service starts. It stays up until
                // onEventProcessIAPPurchasesFinished hides it.
                showProgressDialogRecoverIABPurchases()
                // Each request gets a fresh 8-character random tag. The background service
                // receives the same tag, and the event handler compares incoming events against
                // it.
                processIABPurchasesFinishedTag = UIUtil.randomString(8)
                AppUtil.startProcessIABPurchasesBackgroundService(activity, processIABPurchasesFinishedTag, true)
                true
            }
            prefManageGoogleSubscriptions?.setOnPreferenceClickListener {
                try {
                    val packageName = activity?.packageName
                    // Opens the store page for this app's own package. Any exception from
                    // startActivity, such as no app handling market links, is swallowed, and the
                    // click still counts as handled.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (ignored: Exception) {
                }
                true
            }
        } else {
            if (prefRetrieveGooglePurchases != null && prefCategoryManageSubscriptions != null) {
                prefCategoryManageSubscriptions.removePreference(prefRetrieveGooglePurchases)
            }

            if (prefManageGoogleSubscriptions != null && prefCategoryManageSubscriptions != null) {
                prefCategoryManageSubscriptions.removePreference(prefManageGoogleSubscriptions)
            }
        }

        val prefCancelSubscription = findPreference<Preference>("cancelSubscription")

        if (EnvironmentUtil.showSettingsOptionsCancelSubscription()) {
            prefCancelSubscription?.setOnPreferenceClickListener {
                PopupWebSystemService.openURL(context, MarketplaceHelper.getMarketplaceUrl() + "/backend/viewCancelSubscription", PopupWebMethodType.POST, null, ReferenceAction("settings", "configurações"), ReferenceScreen("settings", "Configurações"), ReferenceAction("settings", "pricing-page"), ReferenceScreen("settings", "Configurações"), null)
                true
            }
        } else if (prefCancelSubscription != null && prefCategoryManageSubscriptions != null) {
            prefCategoryManageSubscriptions.removePreference(prefCancelSubscription)
        }

        val prefForward = findPreference<ListPreference>("forwardPref")
        val prefRewind = findPreference<ListPreference>("rewindPref")
        val prefSpeed = findPreference<ListPreference>("speedPref")

        // When player settings are hidden, the whole player category is removed from the screen
        // rather than each list.
        if (EnvironmentUtil.showSettingsOptionsPlayerSettings()) {

            prefForward?.setOnPreferenceChangeListener { preference, newValue ->
                val forward = (newValue as String).toInt()
                SharedDataHelper.setPlayerFowardTime(forward)
                true
            }

            // Syncs the shown choice to the stored time after the listener is set. setValueIndex
            // doesn't go through the change listener, so this doesn't write the value back.
            prefForward?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerFowardTime()))

            prefRewind?.setOnPreferenceChangeListener { preference, newValue ->
                val rewind = (newValue as String).toInt()
                SharedDataHelper.setPlayerRewindTime(rewind)
                true
            }

            prefRewind?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerRewindTime()))

            prefSpeed?.setOnPreferenceChangeListener { preference, newValue ->
                SharedDataHelper.setPlayerSpeedValue((newValue as String).toFloat())
                PlayerUtil.changePlaybackSpeed(newValue.toFloat())
                true
            }

            prefSpeed?.setValueIndex(Utils.getSpeedIndex(SharedDataHelper.getPlayerSpeedValue()))
        } else if (prefCategoryPlayer != null && prefPreferenceScreen != null) {
            prefPreferenceScreen.removePreference(prefCategoryPlayer)
        }

        prefCategoryHelp?.setOnPreferenceClickListener {
            // The text file is written before the email is built, so the email step runs after the
            // file exists.
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())
            true
        }

        prefStorageClean?.setOnPreferenceClickListener {
            // Nothing is deleted until the user confirms with the yes button. Declining simply
            // closes the alert.
            UIUtil.showDoubleChoiceAlert(requireActivity(), Kite.string.get(R.string.settings_storage_clean_dialog), Kite.string.get(R.string.settings_storage_title), Kite.string.get(R.string.dialog_yes_button), Kite.string.get(R.string.dialog_no_button), doWhenDialogYesButtonIsClicked = {

                UIUtil.showProgressDialog(requireActivity(), Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)

                launch(Dispatchers.IO) {

                    // File removal runs on the IO dispatcher to keep the main thread free. The
                    // dialog calls are moved back to Main afterwards because they touch views.
                    AppUtil.removeAllFiles()

                    withContext(Dispatchers.Main) {

                        UIUtil.hideProgressDialog()

                        UIUtil.showSuccessDialog(requireActivity(), Kite.string.get(R.string.settings_storage_title), Kite.string.get(R.string.settings_storage_clean_confirm))
                    }
                }
            })

            true
        }

        if (EnvironmentUtil.showSettingsOptionsDownloadSettings()) {
            // This only ever checks the box. When appData's choice isn't Wi-Fi, the checkbox keeps
            // whatever state it got when the XML was inflated.
            if (Application.instance.appData.isCurrentNetworkChoiceAsWifi) {
                downloadNetworkPref.isChecked = true
            }
        } else if (prefCategoryDownload != null && prefPreferenceScreen != null) {
            prefPreferenceScreen.removePreference(prefCategoryDownload)
        }

        if (EnvironmentUtil.showSettingsOptionsVideoSettings()) {
            if (Application.instance.appData.isCurrentAutoPlayOnlyOnWifi) {
                videoAutoPlayPref.isChecked = true
            }
        } else if (prefCategoryVideo != null && prefPreferenceScreen != null) {
            prefPreferenceScreen.removePreference(prefCategoryVideo)
        }

        // The new value goes to two places: the in-memory flag on appData and SharedDataHelper.
        // This listener is attached even when the download category was removed.
        downloadNetworkPref.setOnPreferenceChangeListener { preference, newValue ->

            val onlyWifi = newValue as Boolean

            Application.instance.appData.isCurrentNetworkChoiceAsWifi = onlyWifi

            SharedDataHelper.setDownloadOnlyOnWifi(onlyWifi)

            true
        }

        videoAutoPlayPref.setOnPreferenceChangeListener { preference, newValue ->

            val onlyWifi = newValue as Boolean

            Application.instance.appData.isCurrentAutoPlayOnlyOnWifi = onlyWifi

            SharedDataHelper.setAutoPlayOnlyOnWifi(onlyWifi)

            true
        }

        // The kids category appears only when the marketplace has a kids mode and the build is
        // neither of the two kids-specific environments. In every other case the whole category is
        // removed.
        if (ApplicationCore.shared().marketplace.hasKidsMode && !EnvironmentHelper.isBrisatiaKids() && !EnvironmentHelper.isPequenosLeitores()) {

            kidsModeOnlyPref.isChecked = SharedDataHelper.getStartOnKidsMode()

            kidsModeOnlyPref.setOnPreferenceChangeListener { preference, newValue ->
                if (newValue as Boolean)
                    SharedDataHelper.setStartOnKidsMode(true)
                else
                    SharedDataHelper.setStartOnKidsMode(false)
                true
            }

        } else {
            val prefCategoryKids = findPreference<PreferenceCategory>("prefCategoryKids")
            if (prefCategoryKids != null && prefPreferenceScreen != null) {
                prefPreferenceScreen.removePreference(prefCategoryKids)
            }
        }

        if (prefCategoryBuildNumber != null) {
            // The summary reads "APP", then the short version, then the full version in
            // parentheses, both taken from ApplicationCore's device data.
            prefCategoryBuildNumber.summary = "APP ${ApplicationCore.shared().deviceData.appShortVersion} (${ApplicationCore.shared().deviceData.appVersion})"
        }
        if (prefCategorySDKVersion != null) {
            prefCategorySDKVersion.summary = "SDK ${ApplicationCore.shared().version}"
        }
        if (prefCategoryAndroidVersion != null) {
            // The summary combines the Android release name with the numeric API level reported by
            // Build.
            prefCategoryAndroidVersion.summary = "ANDROID ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The view's background comes from the current theme's container color, looked up through
        // Kite each time the view is created.
        view.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))
        return view
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This XML must define every key that onCreate looks up. Entries it lacks are skipped by
        // the null checks, except for the three checkbox casts.
        addPreferencesFromResource(R.xml.preferences)
    }

    private fun showProgressDialogRecoverIABPurchases() {
        UIUtil.showProgressDialog(activity, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)
    }

    /**
     * With POSTING mode the handler runs on whichever thread posted the event. The launch below
     * moves the UI work onto the scope's Main dispatcher, and once the scope is cancelled that
     * work won't run.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {
        // Null events, and events that tagIsEqual doesn't match to the current tag, are ignored,
        // so a result left over from an earlier request doesn't close the current dialog.
        if (event != null && event.tagIsEqual(processIABPurchasesFinishedTag)) {
            launch {
                UIUtil.hideProgressDialog()
                val showGoToMainActivityButton: Boolean
                // In both branches a purchase added to another customer wins and names that
                // customer's email. Example: count 2 and not added elsewhere gives the
                // with-purchases message, and OK goes to the main activity; count 0 and added
                // elsewhere gives the other-customer message, and OK just closes the alert.
                val alertMessage = if (event.getPurchasesCount() > 0) {
                    showGoToMainActivityButton = true
                    if (event.isAddedToOtherCustomer()) Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.getEmail()) else Kite.string.get(R.string.recovery_iab_purchases_with_purchases)
                } else {
                    showGoToMainActivityButton = false
                    if (event.isAddedToOtherCustomer()) Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.getEmail()) else Kite.string.get(R.string.recovery_iab_purchases_without_purchases)
                }
                UIUtil.showSingleChoiceAlert(activity, alertMessage, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_ok_button), doWhenDialogButtonIsClicked = {
                    if (showGoToMainActivityButton) {
                        AppUtil.goToMainActivity(context)
                    }
                })
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write SettingsFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
