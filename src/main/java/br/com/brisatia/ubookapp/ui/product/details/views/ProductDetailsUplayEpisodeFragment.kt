/*
 * Shows one episode (a ProductChapter of a Product): cover, title, date, synopsis, duration and
 * credits, with a play button, a subscribe button and a switch that downloads or removes the
 * episode's files. newInstance fills the fields and also stores them as JSON in the arguments,
 * which onGetArguments decodes again. onViewCreated sets up the toolbar and calls chapterHolder,
 * which looks up the episode's download queue item and passes it to handleText. handleText binds
 * every view and then calls setPlay, setFavorite and setDownload in that order. Download progress
 * reaches the switch through an EventBus subscriber on the main thread, and file removal runs on
 * the IO dispatcher before posting a state event.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The base class supplies the toolbar helpers, screenDensity, the coroutine launch used in
 * removeFiles and the setters for the collapsing, shadow and app bar layouts called in handleText.
 */
class ProductDetailsUplayEpisodeFragment : ImageAnimationFragment() {

    /**
     * Set by newInstance or decoded in onGetArguments. Most methods dereference these two with !!,
     * so both must be set before onViewCreated runs.
     */
    private var product: Product? = null
    private var productChapter: ProductChapter? = null

    /**
     * Passed to every download queue lookup, to the download call and to playback. Bundle.getLong
     * returns 0 when the key is absent.
     */
    private var myProductListId: Long = 0
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * Forwarded unchanged to AppUtil.openProduct as the play position.
     */
    private var position: Int = 0

    private var productDetailsTab: ProductDetailsTabEnum? = null
    private var clContainer: ConstraintLayout? = null
    private var blurLayout: RealtimeBlurView? = null
    private var btPlay: ConstraintLayout? = null
    private var btSubscribe: Button? = null
    private var btShare: ImageButton? = null
    private var btFavorite: ConstraintLayout? = null
    private var clContainerBackground: ConstraintLayout? = null
    private var imPoint: ImageView? = null
    private var tvSubTitle: TextView? = null
    private var tvProductAvailability: TextView? = null
    private var tvReadLess: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var ivChapterCover: ImageView? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterDate: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var imBorder: ImageView? = null
    private var tvDuration: TextView? = null
    private var txPlay: TextView? = null
    private var vReadMore: View? = null
    private var imFavorite: ImageView? = null
    private var sDownload: SwitchMaterial? = null
    private var rlContentDownload: RelativeLayout? = null

    /**
     * Icons that imageFavorite switches between, depending on whether the product is in the list
     * given by myProductListId.
     */
    private val productInMyProductListCheckedIconRes: Int = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes: Int = R.drawable.ic_add_new

    /**
     * Screen height in dp times constPercent, computed in handleText. The posted toolbar block has
     * its own local value of the same name and does not change this field.
     */
    private var heightScreen = 0.0
    private var constStartBlur = 1300

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_more_uplay_details
    }

    override fun getScreenNameForAnalytics(): String {
        // Kotlin string concatenation turns a null product into "Produto (null)". This name and
        // the type below form the ReferenceScreen sent with downloads, playback and subscription.
        return "Produto (" + product?.title + ")"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "product"
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun onGetArguments(arguments: Bundle) {
        // Both keys are always written by newInstance. A missing key fails at !! with a
        // NullPointerException, and malformed JSON makes decodeFromString throw.
        product = Json.decodeFromString(Product.serializer(), arguments.getString(PRODUCT)!!)
        productChapter = Json.decodeFromString(ProductChapter.serializer(), arguments.getString(CHAPTER)!!)
        // newInstance stores the reference as a two-element array, name then value. A missing
        // array leaves refScreen null.
        refScreen = arguments.getStringArray(REF_SCREEN)?.let { ReferenceScreen(it[0], it[1]) }
        // Bundle.getLong and getInt return 0 when the key is absent.
        myProductListId = arguments.getLong(LIST_ID)
        position = arguments.getInt(POSITION)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        // The density must be set before chapterHolder, because the block that handleText posts to
        // the toolbar divides by screenDensity.
        setScreenDensity(UIUtil.getScreenDensity(requireContext()))
        setTitle(product?.title)
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btShare?.setOnClickListener {
            // context is null once the fragment is detached, and it is passed to Utils.share as it
            // is.
            Utils.share(context, product)
        }
        setTvTitle(view.findViewById(R.id.tvTitle))
        // Needs product and productChapter already restored. It binds every view, and the play,
        // favorite and download setup depend on those views.
        chapterHolder(view)
        showContentView()
    }

    private fun setFavorite() {
        // The favorite button is always hidden here, even though handleText still sets its icon.
        btFavorite?.visibility = View.GONE
    }

    /**
     * Returns early when detached, because requireContext would throw, and when there is no
     * chapter to download.
     */
    private fun startProductDownload(productChapter: ProductChapter?) {
        if (context == null) {
            return
        }

        if (productChapter == null) {
            return
        }
        // Shown at once. Progress events for this chapter later replace it with a percentage.
        sDownload?.text = Kite.string.get(R.string.download_downloading)
        // Starts the download of this chapter only. The two ReferenceActions and the
        // ReferenceScreen carry analytics context for the episode and the pricing page.
        DownloadSystemService.download(
            requireContext(),
            product,
            productChapter.chapterId,
            "Chapter",
            this.myProductListId,
            ReferenceAction(
                "episode",
                "Episódio (" + productChapter.title + ")"
            ),
            refScreen,
            refSearch,
            ReferenceAction("product-cta", "pricing-page"),
            ReferenceScreen(this.getScreenTypeForAnalytics(), this.getScreenNameForAnalytics()),
            null
        )
    }

    private fun setDownload() {
        val product = this.product!!
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product.engine
        )
        // A DOWNLOADED state is never DOWNLOADING, so the switch below ends checked exactly when
        // the stored item is DOWNLOADED.
        val downloaded =
            downloadQueueItem.state == DownloadStateEnum.DOWNLOADED
        val mayBeDownloaded =
            downloadQueueItem.state != DownloadStateEnum.DOWNLOADING
        // The checked state set inside updateForState is replaced by the test just below.
        updateForState(downloadQueueItem, productChapter)
        if (downloaded && mayBeDownloaded) {
            sDownload?.isChecked = true
        } else {
            sDownload?.isChecked = false
        }

        // The label follows the checked state: the full label when checked, the half label
        // otherwise.
        if (sDownload?.isChecked == true) {
            sDownload?.text = Kite.string.get(R.string.download_download_full)
        } else {
            sDownload?.text = Kite.string.get(R.string.download_download_half)
        }
        // The listener is attached after isChecked is set above, so setting it starts no download
        // and opens no dialog.
        sDownload?.setOnCheckedChangeListener { switch, isChecked ->
            if (isChecked) {
                switch.text = Kite.string.get(R.string.download_download_full)
                startProductDownload(productChapter)
            } else {
                switch.text = Kite.string.get(R.string.download_download_half)
                showRemoveThisFileDialog()
            }
        }
        // Remover download caso usuário não tenha acesso
        val productAvailability = CustomerSystemService.canAccessProduct(this.product)
        // Both conditions must hold to hide the download controls. When the environment allows
        // downloads without access, the switch stays visible whatever the customer's access.
        if (!EnvironmentUtil.showDownloadWhenCannotAccess()
            && !productAvailability.canAccess
        ) {
            sDownload?.visibility = View.GONE
            rlContentDownload?.visibility = View.GONE
        }
    }

    /**
     * The confirmation lambda calls removeFiles with the current product. The switch was already
     * unchecked and relabelled by the listener before this dialog opens.
     */
    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(
            requireContext(),
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove)
        ) { removeFiles(product!!) }
    }

    /**
     * Chooses between two modes. In a licence-only app, play works only with access. Otherwise
     * play always works, opening either a preview or the full episode, and subscribe is offered
     * when no subscription is active.
     */
    private fun setPlay(productChapter: ProductChapter) {
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            val productAvailability = CustomerSystemService.canAccessProduct(product)
            // With access, play opens the full episode (the preview flag passed is false) and
            // subscribe is hidden.
            if (productAvailability.canAccess) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)
                btPlay?.setOnClickListener {
                    AppUtil.openProduct(
                        it.context,
                        product,
                        position,
                        null,
                        false,
                        myProductListId,
                        true,
                        "Details",
                        ReferenceAction(
                            "episode",
                            "Episódio (" + productChapter.title + ")"
                        ),
                        refScreen,
                        refSearch,
                        ReferenceAction("product-cta", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                        null
                    )
                }
                btSubscribe?.visibility = View.GONE
            } else {
                // Without access in a licence-only app, both buttons are hidden, so the screen
                // offers no play action.
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
            }
        } else {
            // The preview decision drives both the button label and the preview flag passed to
            // AppUtil.openProduct, so the two always agree.
            val usePreview = CustomerHelper.needUsePreview(product, null)
            if (usePreview) {
                txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
            } else {
                txPlay?.text = Kite.string.get(R.string.product_details_listen)
                btSubscribe?.visibility = View.GONE
            }
            btPlay?.setOnClickListener {
                AppUtil.openProduct(
                    it.context,
                    product,
                    position,
                    null,
                    usePreview,
                    myProductListId,
                    true,
                    "Details",
                    ReferenceAction("episode", "Episódio (" + productChapter.title + ")"),
                    refScreen,
                    refSearch,
                    ReferenceAction("product-cta", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                    null
                )
            }
            // An active subscription hides the subscribe button. Otherwise the button is tinted
            // with the current theme's button colors and opens the subscription page.
            if (CustomerHelper.isAppSubscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
                btSubscribe?.let {
                    ViewCompat.setBackgroundTintList(
                        it,
                        ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor))
                    )
                }
                btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(
                            v.context,
                            null,
                            ReferenceAction("product-cta", "pricing-page"),
                            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                        )
                    }
                })
            }
        }
    }

    /**
     * Fetches the queue item with the same catalog, chapter, list and engine keys used everywhere
     * else in this class. handleText receives it as nullable.
     */
    private fun chapterHolder(itemView: View) {
        val product = this.product!!
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product.engine
        )
        handleText(productChapter!!, itemView, downloadQueueItem)
    }

    /**
     * All views are looked up first, then filled. setPlay, setFavorite and setDownload run last
     * because they use btPlay, txPlay, btSubscribe and sDownload found here.
     */
    private fun handleText(
        productChapter: ProductChapter,
        itemView: View,
        downloadQueueItem: DownloadQueueItem?
    ) {
        tvAuthorLabel = itemView.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = itemView.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = itemView.findViewById(R.id.tvNarratorLabel)
        tvAuthor = itemView.findViewById(R.id.tvAuthor)
        tvPublisher = itemView.findViewById(R.id.tvPublisher)
        tvNarrator = itemView.findViewById(R.id.tvNarrator)
        imBorder = itemView.findViewById(R.id.imBorder)
        tvDuration = itemView.findViewById(R.id.tvDuration)
        tvChapterDate = itemView.findViewById(R.id.tvDate)
        tvChapterTitle = itemView.findViewById(R.id.tvProductTitle)
        ivChapterCover = itemView.findViewById(R.id.imProductCover)
        btPlay = itemView.findViewById(R.id.btPlay)
        txPlay = itemView.findViewById(R.id.txPlay)
        btFavorite = itemView.findViewById(R.id.btFavorite)
        imFavorite = itemView.findViewById(R.id.imFavorite)
        tvSubTitle = itemView.findViewById(R.id.tvSubTitle)
        imPoint = itemView.findViewById(R.id.ivPoint)
        blurLayout = itemView.findViewById(R.id.blurLayout)
        clContainer = itemView.findViewById(R.id.clContainer)
        clContainerBackground = itemView.findViewById(R.id.clContainerBackground)

        // Hands these layouts to the base class.
        setCollapsingToolbarLayout(itemView.findViewById(R.id.collapsingToolbarLayout))
        setShadowEffectLayout(itemView.findViewById(R.id.shadowEffectLayout))
        setAppBarLayout(itemView.findViewById(R.id.appBarLayout))
        blurLayout?.visibility = View.INVISIBLE

        // Picks the checked icon when the product's catalogId is stored in the list identified by
        // myProductListId.
        if (MyProductRepository.hasByCatalogIdAndListId(
                product!!.catalogId,
                myProductListId
            )
        ) {
            imageFavorite(true)
        } else {
            imageFavorite(false)
        }
        tvProductAvailability = itemView.findViewById(R.id.tvProductAvailability)
        btSubscribe = itemView.findViewById(R.id.btSubscribe)
        tvChapterSynopsis = itemView.findViewById(R.id.tvSynopsis)
        tvReadLess = itemView.findViewById(R.id.tvReadLess)
        vReadMore = itemView.findViewById(R.id.vReadMore)
        rlContentDownload = itemView.findViewById(R.id.contentDownload)
        sDownload = itemView.findViewById(R.id.sDownload)

        // A null author, publisher or narrator sets null text, which a TextView shows as empty.
        tvAuthor!!.text = product?.author

        tvPublisher!!.text = product?.publisher

        tvNarrator!!.text = product?.narrator

        imPoint!!.setColorFilter(Kite.color.get(R.color.colorPrimary))

        tvSubTitle?.text = UtilKotlin.descriptionContextSecondType(product!!)


        // A zero or negative duration hides the label with INVISIBLE, so it keeps its place in the
        // layout.
        if (productChapter.duration > 0) {
            val duration: String = UIUtil.getFormattedDuration(productChapter.duration)
            tvDuration?.text = duration
        } else {
            tvDuration!!.visibility = View.INVISIBLE
        }

        tvProductAvailability!!.visibility = View.GONE
        btSubscribe!!.visibility = View.GONE
        tvNarrator?.visibility = View.VISIBLE

        //Title
        tvChapterTitle?.text = productChapter.title
        // The title is also read aloud by accessibility services.
        tvChapterTitle?.contentDescription = productChapter.title

        //Date
        val dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT)
        // The short pattern of the default locale usually has a two-digit year; replacing each run
        // of "y" with "yyyy" widens it to four digits. For example, "M/d/yy" becomes "M/d/yyyy",
        // and a pattern already using "yyyy" stays as it is. A chapter without a date shows none.
        if (dateFormat is SimpleDateFormat && productChapter.pubDate != null) {
            val sdf = dateFormat
            val pattern = sdf.toPattern().replace(Regex("y+"), "yyyy")
            sdf.applyPattern(pattern)
            sdf.format(productChapter.pubDate)
            tvChapterDate?.text = sdf.format(productChapter.pubDate)
        }

        //Synopsis
        val synopsis: String? = productChapter.synopsis
        // A null or empty synopsis hides the view. Otherwise UtilKotlin.synopsisView manages the
        // synopsis together with the read-more view and the read-less label.
        if (synopsis != null && synopsis.isNotEmpty()) {
            UtilKotlin.synopsisView(tvChapterSynopsis!!, tvReadLess!!, synopsis, vReadMore!!)
        } else {
            tvChapterSynopsis?.visibility = View.GONE
        }

        heightScreen = resources.configuration.screenHeightDp * constPercent

        val toolbar: Toolbar? = getToolbar()
        // The toolbar height is read only after layout, so it is zero if read synchronously here.
        // The posted block then sets constStartBlur to the screen height minus two toolbar
        // heights (the toolbar's pixels taken to dp first), converted from dp to pixels. Until the
        // block runs, the default of 1300 applies.
        toolbar?.post {
            // Example: screenHeightDp 800, toolbar height 168 px and density 3.0 give 168 * 2 /
            // 3.0 = 112, so 800 - 112 = 688 dp before the conversion.
            val heightScreen: Int = resources.configuration.screenHeightDp - (toolbar.height * 2 / screenDensity).toInt()
            constStartBlur = UtilKotlin.convertDpToPixel(screenDensity, heightScreen.toFloat()).toInt()
        }

        // ---- Chapter Cover ----
        val chapterCover: String? = productChapter.coverImage
        // Only a non-empty coverImage triggers loading. The URL comes from AppUtil.getProductUrl,
        // not from coverImage directly. Coil loads the image asynchronously into the view, and the
        // load is skipped when the fragment is detached.
        if (chapterCover != null && chapterCover.isNotEmpty()) {
                ivChapterCover?.let {
                    if (context != null) {
                    val ctx = it.context
                        val url = AppUtil.getProductUrl(product!!, productChapter)
                    val imageLoader = SingletonImageLoader.get(ctx)
                    val request = ImageRequest.Builder(ctx)
                        .data(url)
                        .target(it)
                        .build()
                    imageLoader.enqueue(request)
                }
            }
        } else {
            ivChapterCover?.visibility = View.GONE
        }

        // No listener is attached to the switch yet, so checking it here starts nothing.
        // setDownload, called at the end, sets the checked state again from the stored queue item.
        if (downloadQueueItem != null
            && downloadQueueItem.state == DownloadStateEnum.ON_QUEUE
        ) {
            sDownload!!.isChecked = true
        }

        // The rounded background shape is tinted with the theme's product detail color, the same
        // color given to the container below.
        imBorder?.let {
            val productsDetailColorBackGround = Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            val backgroundProducts: Drawable =
                Kite.drawable.get(R.drawable.shape_background_rounded_home)
            DrawableCompat.setTint(
                DrawableCompat.wrap(backgroundProducts),
                productsDetailColorBackGround
            )
            it.background = backgroundProducts
        }

        clContainerBackground!!.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))

        // setDownload comes last so that its listener is attached only after every checked state
        // has been set.
        setPlay(productChapter)
        setFavorite()
        setDownload()
    }

    private fun imageFavorite(check: Boolean) {
        if (check) {
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * The queue item is the chapter shown. The event posted afterwards reports NOT_ON_QUEUE for
     * that item.
     */
    private fun removeFiles(product: Product) {
        // Looked up again to get the queue item's id for stopping the service and the item carried
        // by the posted event.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product.engine
        )

        // Shown before the work starts and hidden on the main thread once the background steps
        // finish.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        // The background download for this queue id is told to stop before the files are removed.
        DownloadBackgroundService.actionStop(Application.instance, downloadQueueItem.id)
        this.launch(Dispatchers.IO) {
            // Stops playback if this catalog item is playing. The check uses catalog type and id,
            // not the chapter.
            PlayerSystemService.stopIfListen(
                catalogType = product.catalogType,
                catalogId = product.catalogId
            )
            MyProductSystemService.removeFilesByProductAndChapter(product, productChapter)
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE,
                    downloadQueueItem
                )
            )
            // The dialog is a UI element, so it is hidden on the main dispatcher.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    /**
     * Not logged in, or without access, unchecks the switch. With access, a non-null state checks
     * it only when DOWNLOADED. A null item or null state leaves the switch as it is.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        productChapter: ProductChapter?
    ) {
        if (productChapter == null) {
            return
        }
        if (CustomerHelper.isLogged()) {
            val productAvailability = CustomerSystemService.canAccessProduct(product)
            if (productAvailability.canAccess) {
                if (downloadQueueItem != null) {
                    val state = downloadQueueItem.state
                    if (state != null) {
                        sDownload?.isChecked = state == DownloadStateEnum.DOWNLOADED
                    }
                }
            } else {
                sDownload?.isChecked = false
            }
        } else {
            sDownload?.isChecked = false
        }
    }

    /**
     * MAIN thread mode lets the handler touch the switch and show a toast directly. A null event
     * fails at the !! below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
        event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?
    ) {
        // Only the events of this chapter's own download update the switch.
        if (event!!.queueItem.itemId != product!!.catalogId
            || event.queueItem.chapterId != productChapter!!.chapterId
        ) {
            return
        }
        val productDownloaded =
            event.state == DownloadStateEnum.DOWNLOADED
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product!!.catalogId,
            product!!.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product!!.engine
        )
        // The event's state and the stored state are both used. Completion is reported only when
        // the event says DOWNLOADED and the stored item is not DOWNLOADING.
        val mayBeDownloaded =
            downloadQueueItem.state != DownloadStateEnum.DOWNLOADING

        try {
            sDownload?.let {
                // Example: a progress of 42 shows the downloading label followed by ": 42%". On
                // completion this text is replaced by the full label.
                sDownload?.text =
                    Kite.string.get(R.string.download_downloading) + ": " + event.queueItem.progress + "%"
                if (productDownloaded && mayBeDownloaded) {
                    sDownload?.text = Kite.string.get(R.string.download_download_full)
                    // The toast uses the application context, so it does not depend on the
                    // fragment still being attached.
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.local_notification_all_downloads_completed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (ex: Exception) {
            // Any exception while updating the switch is printed and not rethrown.
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Keys for the arguments Bundle written by newInstance and read by onGetArguments. Both
         * sides must use the same keys.
         */
        private const val PRODUCT = "product"
        private const val CHAPTER = "chapter"
        private const val REF_SCREEN = "refScreen"
        private const val LIST_ID = "listId"
        private const val POSITION = "position"

        /**
         * Arguments are assigned to fields and kept in the fragment's Bundle as well, so
         * onGetArguments reads them back if the system recreates the fragment; refSearch is kept
         * in its field only.
         */
        fun newInstance(
            product: Product,
            productChapter: ProductChapter,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            myProductListId: Long,
            position: Int
        ): ProductDetailsUplayEpisodeFragment {
            val fragment = ProductDetailsUplayEpisodeFragment()
            fragment.productDetailsTab = ProductDetailsTabEnum.MORE_INFO
            fragment.product = product
            fragment.productChapter = productChapter
            fragment.refScreen = refScreen
            fragment.refSearch = refSearch
            fragment.myProductListId = myProductListId
            fragment.position = position
            // The product and chapter travel as JSON strings, and the reference screen as a
            // two-element array, because onGetArguments decodes them back in that form.
            fragment.arguments = bundleOf(
                PRODUCT to Json.encodeToString(Product.serializer(), product),
                CHAPTER to Json.encodeToString(ProductChapter.serializer(), productChapter),
                REF_SCREEN to refScreen?.let { arrayOf(it.name, it.value) },
                LIST_ID to myProductListId,
                POSITION to position,
            )
            return fragment
        }
    }
}
