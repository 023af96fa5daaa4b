package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.runtime.Composer
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

/**
 * Captures every argument of one accountProfileActions call so the runtime can run it again with
 * identical inputs; fields follow the parameter order of that call.
 */
class AccountProfileComposableLambda9(
    val model: AccountProfileViewModel,
    val theme: BaseTheme,
    val showHeader: Boolean,
    val items: List<AccountOptionItem?>,
    val nickname: String,
    val email: String,
    val subscriptionCaption: String,
    val profilePictureUrl: String,
    val showSubscription: Boolean,
    val showAssociate: Boolean,
    val showBackButton: Boolean,
    val onSubscriptionClick: () -> Unit,
    val onAssociateClick: () -> Unit,
    val onAppClick: (AccountOptionItem) -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * Each replay reuses the captured changed and defaults bits and takes a fresh composer and
     * flags.
     */
    override fun invoke(composer: Composer, flags: Int) {
        accountProfileActions(
            model,
            theme,
            showHeader,
            items,
            nickname,
            email,
            subscriptionCaption,
            profilePictureUrl,
            showSubscription,
            showAssociate,
            showBackButton,
            onSubscriptionClick,
            onAssociateClick,
            onAppClick,
            changed,
            defaults,
            composer,
            flags
        )
    }
}
