/*
 * Shows one intro slide. newInstance packs a title, subtitle and background drawable id into the
 * fragment arguments, and onCreateView reads them back. It then looks up the current marketplace's
 * icon and title resources, derives the visibility flags from ApplicationCore and
 * EnvironmentHelper, and renders everything in a ComposeView. The three click callbacks open the
 * sign-up, login or marketplace list screens through AppUtil.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.start.intro.composables.ScreenBackgroundImages
import br.com.brisatia.ubookapp.ui.start.intro.composables.StartScreenContent
import br.com.brisatia.ubookapp.utils.AppUtil

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

class StartIntroSlidePageFragment : Fragment() {

    companion object {
        /**
         * The keys written here must match the ones onCreateView reads, or the slide falls back to
         * empty text and a background id of 0.
         */
        fun newInstance(title: String, subtitle: String, background: Int): StartIntroSlidePageFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putInt("background", background)

            val fragment = StartIntroSlidePageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var titleText: String? = null
    private var subtitle: String? = null
    private var backgroundImage: Int = 0
    private var signupVisibility: Boolean = false
    private var marketplaceVisibility: Boolean = false
    /**
     * Although public, this flag and the three callbacks below are reassigned in onCreateView, so
     * anything a caller sets before the view is created is replaced.
     */
    var isBrisatiaKids: Boolean = false
    var onClickSignup: () -> Unit = {}
    var onClickLogin: () -> Unit = {}
    var onClickMarketplace: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        titleText = arguments?.getString("title") ?: ""
        subtitle = arguments?.getString("subtitle") ?: ""
        // Bundle.getInt already returns 0 for an absent key; the elvis only covers a null
        // arguments bundle.
        backgroundImage = arguments?.getInt("background") ?: 0

        onClickSignup = { AppUtil.goToHomeSignUpActivity(context) }
        onClickLogin = { AppUtil.goToHomeLoginActivity(context) }
        onClickMarketplace = { AppUtil.goToMarketplaceListActivity(context) }

        // Resource ids are resolved by name from the current marketplace
        val marketplaceIcon =
            Application.getInstance().resources
                .getIdentifier(
                    "ic_marketplace_${ApplicationCore.shared().marketplace.imageResource}",
                    "drawable",
                    Application.getInstance().packageName)

        // getIdentifier returns 0 when no resource has this name, so marketplaceTitle and
        // marketplaceIcon are 0 for an unknown marketplace.
        val marketplaceTitle =
            Application.getInstance().resources
                .getIdentifier(
                    "marketplace_title_${ApplicationCore.shared().marketplace.title}",
                    "string",
                    Application.getInstance().packageName)

        // Comparing with true makes a null hasSignup hide sign-up just as false does.
        signupVisibility = ApplicationCore.shared().marketplace.hasSignup == true
        val marketplaceListSize = ApplicationCore.shared().marketplaceList.size
        // The marketplace switch is offered only when there are at least two marketplaces; with 0
        // or 1 entries it stays hidden.
        marketplaceVisibility = marketplaceListSize > 1
        isBrisatiaKids = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()

        // All values are computed once per onCreateView and captured by the content lambda;
        // ScreenBackgroundImages is emitted before StartScreenContent inside the same
        // AppCompatTheme.
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    ScreenBackgroundImages(backgroundImage)
                    // The !! never throws here, because the start of onCreateView always assigns a
                    // non-null value just before.
                    StartScreenContent(
                        titleText!!,
                        subtitle!!,
                        marketplaceTitle,
                        marketplaceIcon,
                        signupVisibility,
                        marketplaceVisibility,
                        isBrisatiaKids,
                        onClickSignup,
                        onClickLogin,
                        onClickMarketplace)
                }
            }
        }
    }
}
