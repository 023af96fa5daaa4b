/*
 * Answers per-build feature questions and gathers device and app details for the rest of the app.
 * Most methods are boolean switches that check which build environment is running through
 * EnvironmentHelper. Some also read marketplace or customer state from ApplicationCore, or
 * CustomerHelper. Nothing is cached, so each call reflects the state at that moment. The device
 * half builds DeviceData and InitializationData from getters that read Application.getInstance(),
 * the package manager and Build. Those calls need the application instance to exist first.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.core.content.pm.PackageInfoCompat

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper

import java.util.Locale

object EnvironmentUtil {
    /**
     * True for a single environment check and false for every other build.
     */
    fun canUseDRM(): Boolean {
        if (EnvironmentHelper.isBrisatia()) {
            return true
        }
        return false
    }

    /**
     * Returns a constant and consults no environment or state.
     */
    fun useTelnetroReader(): Boolean {
        return false
    }

    /**
     * Decided purely by build environment, not by asking the device whether the services are
     * installed; one environment reports false.
     */
    fun hasGooglePlayServices(): Boolean {
        if (EnvironmentHelper.isVolkswagen()) {
            return false
        }
        return true
    }

    /**
     * Either of two environment checks turns this on; all other builds get false.
     */
    fun loginHasOnlyEmailHint(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return true
        }
        return false
    }

    fun hasAppRating(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    /**
     * True when any of nine environment checks matches (three are combined on the first branch);
     * the order doesn't change the result because every branch returns true.
     */
    fun hasDigitalLicenses(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isBrisatia() || EnvironmentHelper.isUreader()) {
            return true
        }
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return true
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }
        if (EnvironmentHelper.isPequenosLeitores()) {
            return true
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    /**
     * Same shape as hasDigitalLicenses but with eight environment checks: the one
     * hasDigitalLicenses makes between its fourth and sixth separate branches is absent here, so
     * that build gets false.
     */
    fun hasBundleDigitalLicensesCheckOnProductDetails(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isBrisatia() || EnvironmentHelper.isUreader()) {
            return true
        }
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return true
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    /**
     * Default-on: six environment checks switch it off and every other build returns true.
     */
    fun hasAddToFavorite(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }
        return true
    }

    fun isLicenceOnlyApp(): Boolean {
        // Returns the environment check directly, so this is true for exactly one build.
        return EnvironmentHelper.isUreader()
    }

    fun canReadContent(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun showMediaTypeIcon(): Boolean {
        return !EnvironmentHelper.isClaro()
    }

    fun canShareContent(): Boolean {
        // True only when neither of the two environment checks matches.
        return !EnvironmentHelper.isUreader() && !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsLeftSide(): Boolean {
        // True when either of the two environment checks matches.
        return EnvironmentHelper.isVolkswagen() || EnvironmentHelper.isBrisatiaJornais()
    }

    fun canApplyEqualSpacing(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowPlayerDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    /**
     * The first check forces false; otherwise the result is the negation of the second check, so
     * it is true only when neither matches.
     */
    fun showDownloadWhenCannotAccess(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        return !EnvironmentHelper.isUreader()
    }

    /**
     * Same two checks and same outcome as showDownloadWhenCannotAccess, kept as a separate switch.
     */
    fun showAddToMyProductsWhenCannotAccess(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        return !EnvironmentHelper.isUreader()
    }

    /**
     * All eight conditions must hold. Six environment exclusions come first and short-circuit,
     * then the customer must have no active app subscription, then the product must not be a
     * podcast. Example: a non-excluded build with an inactive subscription and an ebook product
     * yields true.
     */
    fun hasPremiumAvailableOnlyLabel(product: Product): Boolean {
        return !EnvironmentHelper.isUreader()
                && !EnvironmentHelper.isBrisatiaGo()
                && !EnvironmentHelper.isAdylBooks()
                && !EnvironmentHelper.isEstudaMais()
                && !EnvironmentHelper.isMaisLeitura()
                && !EnvironmentHelper.isRefuturiza()
                && !CustomerHelper.isAppSubscriptionActive()
                && !ProductHelper.isPodcastType(product)
    }

    /**
     * Default-on with six environment exclusions; showSubscriptionIfCannotDownloadProduct below
     * uses the same six checks in the same order.
     */
    fun showSubscriptionIfCannotAccessProduct(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }
        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }
        return true
    }

    fun showDeniedAccessDialog(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showSubscriptionIfCannotDownloadProduct(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }
        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }
        return true
    }

    fun showNewsBadge(): Boolean {
        // Only one environment hides the badge; every other build shows it.
        if (EnvironmentHelper.isOJornalista()) {
            return false
        }

        return true
    }

    fun canShowTelCelLoginButton(): Boolean {
        // Both conditions are required; the marketplace id is compared as an exact, case-sensitive
        // string against "mx".
        return EnvironmentHelper.isBrisatia() && ApplicationCore.shared().marketplace.marketplaceId == "mx"
    }

    fun showBtAccountRight(): Boolean {
        // Only one environment shows the right-hand account button; compare showBtAccountLeft,
        // which is default-on.
        if (EnvironmentHelper.isVolkswagen()) {
            return true
        }

        return false
    }

    /**
     * Default-on: each environment check below returns false early, and only after all of them
     * does the marketplace-dependent case get evaluated.
     */
    fun showBtAccountLeft(): Boolean {
        if (EnvironmentHelper.isBrisatiaMusic()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }
        if (EnvironmentHelper.isPlaylist()) {
            return false
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }
        if (EnvironmentHelper.isLeitura360()) {
            return false
        }
        // Brisatia Plus hides the button only in the "ec" marketplace; in every other marketplace it
        // falls through to true.
        if (EnvironmentHelper.isBrisatiaPlus() && ApplicationCore.shared().marketplace.marketplaceId == "ec") {
            return false
        }
        return true
    }

    fun showAccountOptionsPurchasedProducts(): Boolean {
        // One environment is always excluded; otherwise the result mirrors customer.hasLicenses,
        // read from the shared ApplicationCore at call time.
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (ApplicationCore.shared().customer.hasLicenses) {
            return true
        }
        return false
    }

    /**
     * After two environment exclusions, the entry shows if any of the four subscription options
     * below would show. They are checked in order and the first true one stops evaluation.
     */
    fun showAccountOptionsManageSubscriptions(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        if (showSettingsOptionsCancelSubscription()) {
            return true
        }
        if (showSettingsOptionsIabSubscription()) {
            return true
        }
        if (showSettingsOptionsSubscriptionDetails()) {
            return true
        }
        if (showSettingsOptionsVoucherSubscription()) {
            return true
        }
        return false
    }

    /**
     * Constant true for every build.
     */
    fun showAccountOptionsMyData(): Boolean {
        return true
    }

    fun showAccountOptionsContact(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showAccountOptionsTermsAndConditions(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showAccountOptionsPrivacyPolicy(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun forcePortraitScreenOrientation(): Boolean {
        // Constant true; no environment check is consulted.
        return true
    }

    /**
     * Three checks hide it; isMusicApp may overlap other environment checks, but any match returns
     * false, so order doesn't matter.
     */
    fun showSettingsOptionsPlayerSettings(): Boolean {
        if (EnvironmentHelper.isClaroEbooks()) {
            return false
        }
        if (EnvironmentHelper.isUreader()) {
            return false
        }
        if (EnvironmentHelper.isMusicApp()) {
            return false
        }
        return true
    }

    fun showSettingsOptionsDownloadSettings(): Boolean {
        if (EnvironmentHelper.isMusicApp()) {
            return false
        }
        return true
    }

    fun showSettingsOptionsVideoSettings(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isMusicApp()) {
            return false
        }
        return true
    }

    /**
     * Checks run top to bottom and the first match wins. An environment matching one of the first
     * three true checks is shown a back button even if the later false check would also match.
     * Marketplace radio content is the last fallback.
     */
    fun showAccountBackButton(): Boolean {
        if (EnvironmentHelper.isBrisatiaNews()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaMusic()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaKids()) {
            return true
        }
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isPequenosLeitores()) {
            return true
        }
        if (EnvironmentHelper.isOJornalista()) {
            return true
        }
        if (EnvironmentHelper.isPlaylist()) {
            return true
        }
        if (ApplicationCore.shared().marketplace.hasRadioContent) {
            return true
        }
        return false
    }

    /**
     * Both marketplace flags are read before the environment checks, from the shared
     * ApplicationCore at call time.
     */
    fun showBtExploreOnMainFeaturedFragment(item: ItemNavigationEnum?): Boolean {
        val hasRadio = ApplicationCore.shared().marketplace.hasRadioContent
        val hasNews = ApplicationCore.shared().marketplace.hasNewsContent

        if (EnvironmentHelper.isBrisatiaNews()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return true
        }
        // Requires both content types. For example, hasRadio true and hasNews false returns false.
        return hasRadio&&hasNews
    }

    fun shouldHideSubscribeButton(): Boolean {
        // Four environment checks hide the button, and every branch returns true, so their order
        // doesn't matter.
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaGo()) {
            return true
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return true
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return true
        }
        return false
    }

    /**
     * shouldOpenNewsDirectly, shouldOpenRadioDirectly, showBackButtonOnRadio and
     * showBackButtonOnNews all share the same single environment check and change together.
     */
    fun shouldOpenNewsDirectly(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    fun shouldOpenRadioDirectly(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    fun showBackButtonOnRadio(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    fun showBackButtonOnNews(): Boolean {
        if (EnvironmentHelper.isRefuturiza()) {
            return true
        }
        return false
    }

    fun showSettingsOptionsSubscriptionDetails(): Boolean {
        // Follows CustomerHelper.isAppSubscriptionActive() alone, with no environment check.
        if (CustomerHelper.isAppSubscriptionActive()) {
            return true
        }
        return false
    }

    fun showSettingsOptionsIabSubscription(): Boolean {
        // Driven only by the marketplace's hasGoogleSubscription flag.
        if (ApplicationCore.shared().marketplace.hasGoogleSubscription) {
            return true
        }
        return false
    }

    fun showSettingsOptionsVoucherSubscription(): Boolean {
        // Driven only by the marketplace's hasVoucherSubscription flag.
        if (ApplicationCore.shared().marketplace.hasVoucherSubscription) {
            return true
        }
        return false
    }

    fun showSettingsOptionsCancelSubscription(): Boolean {
        // Gates on CustomerHelper.hasAppSubscription(), a different helper from the
        // isAppSubscriptionActive() used by showSettingsOptionsSubscriptionDetails, and then
        // excludes two environments.
        if (!CustomerHelper.hasAppSubscription()) {
            return false
        }
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        return true
    }

    fun useCustomShare(): Boolean {
        if (EnvironmentHelper.isBrisatia()) {
            return true
        }
        return false
    }

    fun getAppStoreName(): String {
        // Constant store name, passed as the last DeviceData argument in getDeviceData.
        return "google"
    }

    fun getUrlForContact(): String {
        // The first matching check decides which URL is returned; any other environment gets an
        // empty string.
        if (EnvironmentHelper.isClaroAudiobooks()) {
            return "https://app-one.carrier.example/contact"
        }

        if (EnvironmentHelper.isClaroEbooks()) {
            return "https://app-two.carrier.example/contact"
        }

        return ""
    }

    fun getUrlForTermsOfUse(): String {
        // Same branching as getUrlForContact: two environments each get their own URL and all
        // others get an empty string.
        if (EnvironmentHelper.isClaroAudiobooks()) {
            return "https://app-one.carrier.example/termosDeUso"
        }

        if (EnvironmentHelper.isClaroEbooks()) {
            return "https://app-two.carrier.example/termosDeUso"
        }

        return ""
    }

    fun getUrlForPrivacyPolicy(): String {
        // Both matching environments return the same URL; all others get an empty string.
        if (EnvironmentHelper.isClaroAudiobooks()) {
            return "https://www.carrier.example/privacidade"
        }

        if (EnvironmentHelper.isClaroEbooks()) {
            return "https://www.carrier.example/privacidade"
        }

        return ""
    }

    fun getDeviceData(): DeviceData {
        // Collects each value into a local first, so the empty-string normalization below can
        // replace it before construction.
        var deviceID = getAndroidId()
        val model = Build.MODEL
        val systemName = "Android"
        // For example, "Android 13 (API 33)" from formattedSystemVersion.
        var systemVersion = formattedSystemVersion
        val deviceName = Build.DEVICE
        // deviceName and systemId both take Build.DEVICE, so they are always equal.
        val systemId = Build.DEVICE
        // The long version code becomes a decimal string; for example, 42L gives "42".
        var appVersion = getAppVersionCode().toString()
        var appShortVersion = appVersionName
        var appName = this.appName
        val screenWidth = this.screenWidth.toFloat()
        val screenHeight = this.screenHeight.toFloat()
        val screenScale = this.screenScale
        var systemLanguage = Locale.getDefault().language
        // getIMEI() always returns an empty string, so installationId is always empty.
        var installationId = getIMEI()
        var countryCode = getCurrentRegionCode()

        // Each nullable-or-empty value is reduced to an empty string before being handed to
        // DeviceData.
        appVersion = if (TextUtils.isEmpty(appVersion)) "" else appVersion
        appShortVersion = if (TextUtils.isEmpty(appShortVersion)) "" else appShortVersion
        appName = if (TextUtils.isEmpty(appName)) "" else appName
        deviceID = if (TextUtils.isEmpty(deviceID)) "" else deviceID
        systemVersion = if (TextUtils.isEmpty(systemVersion)) "" else systemVersion
        systemLanguage = if (TextUtils.isEmpty(systemLanguage)) "" else systemLanguage
        installationId = if (TextUtils.isEmpty(installationId)) "" else installationId
        countryCode = if (TextUtils.isEmpty(countryCode)) "" else countryCode

        // Arguments are positional, so their order must match the DeviceData constructor. The
        // lowercase "android" literal is a separate argument from the capitalized systemName.
        return DeviceData(
            deviceID,
            model,
            systemName,
            systemVersion,
            deviceName,
            systemId,
            appVersion,
            appShortVersion,
            appName,
            screenWidth,
            screenHeight,
            screenScale,
            "android",
            systemLanguage,
            installationId,
            countryCode,
            EnvironmentUtil.getAppStoreName(),
        )
    }

    /**
     * A computed property, so a new InitializationData is built on every read.
     */
    val initializationData: InitializationData
        get() {
            // The app's private files directory is what is passed as the cache directory.
            var cacheDirectory = Application.getInstance().filesDir.absolutePath
            var applicationIdentifier = Application.getInstance().packageName

            cacheDirectory = if (TextUtils.isEmpty(cacheDirectory)) "" else cacheDirectory
            applicationIdentifier = if (TextUtils.isEmpty(applicationIdentifier)) "" else applicationIdentifier

            // The second argument is a fixed string literal and the last two are constant values,
            // so only the package name and directory vary.
            return InitializationData(applicationIdentifier, "refuturiza", cacheDirectory, 0, false)
        }

    /**
     * Network country code in lower case, falling back to the default locale's country.
     */
    fun getCurrentRegionCode(): String {
        // The whole lookup, including the TelephonyManager cast, is inside the try; any exception
        // is printed and falls through to the locale fallback.
        try {
            val telephonyManager = Application.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Can be empty, for example with no cellular network, which leads to the locale
            // fallback below.
            val countryCode = telephonyManager.networkCountryIso
            // Lowercasing with Locale.US avoids locale-specific case rules, so for example "BR"
            // becomes "br" on any device locale.
            val countryCodeLowerCase = countryCode.lowercase(Locale.US)
            if (!TextUtils.isEmpty(countryCodeLowerCase)) {
                return countryCodeLowerCase
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fallback from the default locale; for example, a pt_BR locale gives "br". This can still
        // be empty if the locale has no country.
        return Locale.getDefault().country.lowercase(Locale.US)
    }

    val appName: String
        get() {
            // loadLabel resolves the label through the package manager; a null at any step of the
            // safe-call chain becomes an empty string.
            val applicationName = Application.getInstance().applicationInfo?.loadLabel(
                Application.getInstance().packageManager,
            )?.toString()

            return applicationName ?: ""
        }

    /**
     * Fetched fresh on every read; NameNotFoundException propagates to callers, and appVersionName
     * and getAppVersionCode catch it.
     */
    private val packageInfo: PackageInfo
        @Throws(PackageManager.NameNotFoundException::class)
        get() {
            val context = Application.getInstance()
            val packageManager = context.packageManager

            // API 33 and later take the PackageInfoFlags overload, since the int-flags overload is
            // deprecated there; both request no extra flags.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                packageManager.getPackageInfo(context.packageName, 0)
            }
        }

    val appVersionName: String
        get() {
            // A NameNotFoundException from packageInfo is printed and turned into an empty string.
            return try {
                packageInfo.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()

                ""
            }
        }

    fun getAppVersionCode(): Long {
        return try {
            // PackageInfoCompat combines the major and minor version codes on newer platforms and
            // falls back to the plain versionCode on older ones. A lookup failure yields 0L.
            PackageInfoCompat.getLongVersionCode(packageInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

            0L
        }
    }

    /**
     * Raw pixel size from the current display metrics, so the width and height values follow the
     * current orientation.
     */
    val screenWidth: Int
        get() = Application.getInstance().resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = Application.getInstance().resources.displayMetrics.heightPixels

    /**
     * Density scale factor; for example, a 320 dpi screen reports 2.0.
     */
    val screenScale: Float
        get() = Application.getInstance().resources.displayMetrics.density

    /**
     * Combines the release string and SDK level; for example, release "13" with SDK 33 gives
     * "Android 13 (API 33)".
     */
    val formattedSystemVersion: String
        get() = String.format("Android %s (API %s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)

    fun getAndroidId(): String {
        // Settings.Secure.getString can return null, which is why the result goes through
        // isNullOrEmpty below.
        val androidId = Settings.Secure.getString(Application.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) {
            ""
        } else androidId
    }

    /**
     * Always returns an empty string.
     */
    fun getIMEI(): String {
        // getDeviceData uses this as installationId, so that field is always sent empty.
        return ""
    }
}
