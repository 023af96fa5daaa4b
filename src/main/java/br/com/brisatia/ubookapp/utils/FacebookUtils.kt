/*
 * Gives the app one object to call for Facebook login, profile-image and analytics-event hooks,
 * but the shown code does no Facebook work at all. Every event method, the callback-manager
 * methods and the login method have empty bodies, so callers may use any of them in any order,
 * with any nulls, and nothing happens. Only two methods react: getProfileImage reports failure and
 * enable writes one debug log. Because no state is set up or read, nothing has to be called before
 * anything else.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm
import com.brisatia.util.Logger

object FacebookUtils {

    private var isEnabled = false

    fun clearCallbackManager() {}

    /**
     * The three callbacks are accepted but never stored, so no later login flow can ever call
     * onSuccess, onError or onCancel through this object.
     */
    fun setupCallbackManager(onSuccess: ((String) -> Unit)? = null, onError: ((String) -> Unit)? = null, onCancel: (() -> Unit)? = null) {}

    /**
     * No login screen opens and no result comes back; the fragment and permission list are
     * ignored, so a caller waiting on setupCallbackManager callbacks waits forever.
     */
    fun logInWithReadPermissions(fragment: Fragment, permissions: ArrayList<String>) {}

    /**
     * onSuccess is never called, so callers always take their error path at once, or get no signal
     * at all when onError is null.
     */
    fun getProfileImage(onSuccess: ((String) -> Unit)? = null, onError: (() -> Unit)? = null) {
        onError?.invoke()
    }

    /**
     * The context is ignored and no flag changes; the only effect is a debug log, so later event
     * calls behave the same whether or not this was called.
     */
    fun enable(context: Context) {
        Logger.d("[FacebookUtils : enable] Disabled")
    }

    /**
     * This and all the event methods below accept nullable reference objects and plain values and
     * drop them, so passing null or empty data is harmless.
     */
    fun onScreenView(screenName: String, screenType: String, refUTM: ReferenceUtm?) {}

    fun onLogin(method: String) {}

    fun onRegister(method: String) {}

    fun onForgetPassword() {}

    fun onAddToList(refProduct: ReferenceProduct?) {}

    fun onRemoveFromList(refProduct: ReferenceProduct?) {}

    fun onRequestSupport() {}

    fun onShareOthersStart(refProduct: ReferenceProduct?) {
    }

    fun onStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String) {
    }

    fun onStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
    }

    fun onSearchResultClick(terms: String?) {}

    fun onSearch(terms: String?) {}

    fun onSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {}

    fun onExploreView() {}

    fun onCategoryView(name: String) {}

    fun onSubcategoryView(name: String, parentName: String) {}

    fun onRadioCategoryView(name: String) {}

    fun onPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {}

    fun onPlanView(planId: String, planName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {}

    fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {}

    fun onSessionStart(refUTM: ReferenceUtm?) {}

    fun onEnterKidsMode() {}

    fun onCustomerDataChanged() {}

    fun onSwitchedMarketplace(previous: String, new: String) {}

    fun onProductPreview(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {}

    fun onProductView(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {}

    fun onProductReproduce(refProduct: ReferenceProduct?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {}

    fun onProductShare(refProduct: ReferenceProduct?) {}

    fun onProductDownload(refProduct: ReferenceProduct?) {}

    fun onProductEpisodeDownload(refProduct: ReferenceProduct?, chapterTitle: String?) {}

    fun onProductChapterDownload(refProduct: ReferenceProduct?) {}

    fun onRadioViewUnique() {}

    fun onRadioReproduce(categoryName: String?, radioName: String?) {}

    fun onRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {}

    fun onNewsViewUnique() {}

    fun onNewsArticleRead(id: Long?, title: String?, channel: String?) {}

    fun onNewsArticleListen(id: Long?, title: String?, channel: String?) {}

    fun onNewsReproduce() {}

    fun onNewsShare(id: Long?, title: String?, channel: String?) {}

    fun onDailyOpen(refUTM: ReferenceUtm?) {}

    fun onNPSDialogOpened() {}

    fun onNPSDialogFinished(rating: Int) {}

    /**
     * Subscription details, including price and currency, are discarded; no purchase event is
     * recorded here.
     */
    fun onSubscribe(planId: String, planName: String?, planPrice: Float?, planCurrency: String?, subscriptionId: Long?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
    }

    fun onSubscriptionError(planId: String, planName: String?, planPrice: String?, errorMessage: String?) {
    }

    /**
     * API failures reported here are not logged or forwarded anywhere.
     */
    fun onApiError(url: String, httpCode: Int) {
    }

    /**
     * The push payload Bundle is not read, so calling this has no side effect on it.
     */
    fun onPushNotification(payload: Bundle, action: String?) {
    }

    fun onBannerClick(screenName: String?, bannerSize: String?, carouselPosition: Int, bannerPosition: Int, bannerImage: String?, bannerUrl: String?) {}

    fun onVideoClick(screenName: String?, videoSize: String?, carouselPosition: Int, videoPosition: Int, videoImage: String?, videoUrl: String?) {}

    fun onRatingDialogOpened() {}

    fun onRatingDialogFinished(rating: Int) {}

}
