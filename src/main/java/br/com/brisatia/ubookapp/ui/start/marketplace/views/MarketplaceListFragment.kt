/*
 * Shows the marketplace picker as a Compose screen and carries out the switch once the user
 * confirms. The fragment exposes the view model's selected marketplace as a read-only flow and
 * passes its own visibility changes on to the view model. On click it reads the current selection
 * from that flow. Switching logs an analytics event, replaces the shared marketplace, stores it,
 * opens home and then closes this activity.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.composables.ScreenMarketplace
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.helper.SharedDataHelper
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MarketplaceListFragment : BaseFragment() {
    override fun getScreenNameForAnalytics(): String {
        return "Marketplaces"
    }

    // -------------------------------------------
    // Init
    // -------------------------------------------
    // View Model
    private val viewModel: StartMarketplaceViewModel by viewModels {
        getViewModelFactory(this)
    }

    // Dados
    lateinit var marketplace: StateFlow<Marketplace?>

    // -------------------------------------------
    // BaseFragment: Lifecycle
    // -------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Dados
        marketplace = viewModel.marketplace.asStateFlow()

        // View
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The click callback takes no argument and reads the latest value of the
                    // marketplace flow instead, so the selection must be set on the view model
                    // before the click, or the null value makes the click do nothing.
                    ScreenMarketplace(
                        viewModel = viewModel,
                        onClickMarketplace = {
                            // Recupera o Marketplace atualmente "selecionado"
                            onMarketplaceSelected(marketplace.value)
                        },
                        onBackPressed = {
                            // Voltar
                            activity?.onBackPressed()
                        },
                    )
                }
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // Solicita o carregamento dos dados
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()

        // Mirrors onFragmentVisible, so the view model learns that the screen is hidden.
        viewModel.onFragmentNotVisible()
    }

    // -------------------------------------------
    // Ações
    // -------------------------------------------
    // Seleção de Marketplace
    private fun onMarketplaceSelected(marketplace: Marketplace?) {
        // The event is logged before the shared marketplace is replaced, so currentMarketplaceId
        // still holds the old id; moving it after the assignment would log the new id twice.
        marketplace?.let {marketplace->
            // Analytics
            AppEvents.onSwitchedMarketplace(
                currentMarketplaceId = ApplicationCore.shared().marketplace.marketplaceId,
                nextMarketplaceId = marketplace.marketplaceId,
            )

            // Select Marketplace
            ApplicationCore.shared().marketplace = marketplace

            // Store
            SharedDataHelper.storeMarketplace()

            // Start Home
            AppUtil.goToHomeActivity(activity)

            // Finishing after starting home keeps the picker out of the back stack, so going back
            // from home does not return here.
            activity?.finish()
        }
    }

    // -------------------------------------------
    // Objetos
    // -------------------------------------------
    companion object {
        fun newInstance(): MarketplaceListFragment {
            return MarketplaceListFragment()
        }
    }
}
