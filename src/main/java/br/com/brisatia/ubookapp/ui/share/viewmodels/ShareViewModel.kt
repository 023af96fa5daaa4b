/*
 * Offers two fixed share channels as a list. The activity compares the tapped item with stories to
 * decide where to send the share.
 */
package br.com.brisatia.ubookapp.ui.share.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.flow.MutableStateFlow

/** The share channels: the stories, and the other apps through Android's share. */
class ShareViewModel : BaseViewModel() {
    val stories = ShareItem(R.drawable.ic_share_stories, Kite.string[R.string.share_stories])
    val otherApps = ShareItem(R.drawable.ic_share_other_apps, Kite.string[R.string.share_other_apps])

    /**
     * Holds both items, built once with the view model; nothing here changes the list.
     */
    val listData = MutableStateFlow<Collection<ShareItem>?>(listOf(stories, otherApps))
}
