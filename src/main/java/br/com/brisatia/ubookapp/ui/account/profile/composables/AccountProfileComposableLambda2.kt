package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.runtime.Composer
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

/**
 * Holds every argument of one accountProfileContent call so the whole call can be replayed later
 * by the runtime with the same values; the order of fields matches the parameter order of that
 * call.
 */
class AccountProfileComposableLambda2(
    val model: AccountProfileViewModel,
    val showNickname: Boolean,
    val onChangePicture: () -> Unit,
    val onEditNickname: () -> Unit,
    val showEmail: Boolean,
    val showSubscriptionInfo: Boolean,
    val profilePictureUrl: String,
    val nickname: String,
    val subscriptionCaption: String,
    val email: String,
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
     * Only the composer and flags change between replays; changed and defaults are the values
     * captured at construction, passed through unchanged.
     */
    override fun invoke(composer: Composer, flags: Int) {
        accountProfileContent(
            model,
            showNickname,
            onChangePicture,
            onEditNickname,
            showEmail,
            showSubscriptionInfo,
            profilePictureUrl,
            nickname,
            subscriptionCaption,
            email,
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
