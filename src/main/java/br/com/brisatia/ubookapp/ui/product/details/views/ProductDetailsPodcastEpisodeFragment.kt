/*
 * Shows the details page of one podcast episode: cover, title, date, duration, synopsis and
 * credits, plus play and subscribe buttons, a download switch and an optional more-info button.
 * newInstance stores the product, chapter, list id, position and reference screen both in fields
 * and in the argument Bundle, and onGetArguments rebuilds them from that Bundle. onViewCreated
 * wires the share button, starts a background podcast-info lookup and calls chapterHolder.
 * chapterHolder calls handleText, which binds the views and then runs setPlay, setFavorite and
 * setDownload in that order. The download switch leads to startProductDownload or removeFiles, and
 * EventBus progress events update the switch's label.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CurrencyUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.cioccarellia.kite.Kite
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService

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
 * Extends BackStackFragment; the overrides below supply its layout id, EventBus registration flag,
 * analytics names and argument reading, and onViewCreated calls its toolbar and content helpers.
 */
class ProductDetailsPodcastEpisodeFragment : BackStackFragment() {

    /**
     * Icons for the favorite indicator that imageFavorite chooses between: checked when the
     * product is already in list myProductListId, unchecked otherwise.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_more_podcast_details
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    private var clContainer: ConstraintLayout? = null
    private var clSubscribe: ConstraintLayout? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvDuration: TextView? = null
    private var tvReadLess: TextView? = null
    private var vReadMore: View? = null
    private var tvChapterDate: TextView? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var ivChapterCover: ImageView? = null
    private var botaoCompartilhar: ImageButton? = null
    private var tvProductAvailability: TextView? = null
    private var btSubscribe: Button? = null
    private var imBorder: ImageView? = null
    private var btPlay: ConstraintLayout? = null
    private var btFavorite: ConstraintLayout? = null
    private var imFavorite: ImageView? = null
    /**
     * Bound only after the podcast-info lookup succeeds, so it stays null otherwise.
     */
    internal var btMoreInfo: ConstraintLayout? = null
    private var tvExclusiveProductPrice: TextView? = null
    private var txPlay: TextView? = null
    private var clAccess: ConstraintLayout? = null
    /**
     * Set either by newInstance or by onGetArguments; several methods below dereference product
     * and productChapter with !!, so both must be set before the view is built.
     */
    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    private var productDetailsTab: ProductDetailsTabEnum? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * Id of the product list the episode was opened from; 0 when the argument is missing, because
     * Bundle.getLong defaults to 0. It keys the queue lookups, the favorite check and the download
     * and play calls.
     */
    private var myProductListId: Long = 0
    /**
     * Passed to AppUtil.openProduct, except in setPlay's exclusive-content branch, which passes
     * -1.
     */
    private var position: Int = 0

    override fun getScreenNameForAnalytics(): String {
        // Example: a product titled Ep 1 gives "Produto (Ep 1)". ReferenceScreen values throughout
        // the class use this same name.
        return if (product == null) {
            "Produto"
        } else "Produto (" + product?.title + ')'
    }

    override fun getScreenTypeForAnalytics(): String {
        return "product"
    }

    private var rlContentDownload: RelativeLayout? = null
    private var sDownload: SwitchMaterial? = null

    override fun onGetArguments(arguments: Bundle) {
        // Both JSON strings must be present, because the !! throws on a missing key. They are the
        // encodings newInstance wrote with the same serializers.
        product = Json.decodeFromString(Product.serializer(), arguments.getString(PRODUCT)!!)
        productChapter = Json.decodeFromString(ProductChapter.serializer(), arguments.getString(CHAPTER)!!)
        // The array holds name then value, matching arrayOf(it.name, it.value) in newInstance; a
        // missing array sets refScreen to null.
        refScreen = arguments.getStringArray(REF_SCREEN)?.let { ReferenceScreen(it[0], it[1]) }
        myProductListId = arguments.getLong(LIST_ID)
        // Missing keys give 0 for both the list id and the position.
        position = arguments.getInt(POSITION)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        // The cast throws if btShare is missing from the layout or is not an ImageButton.
        botaoCompartilhar = view.findViewById<View>(R.id.btShare) as ImageButton
        botaoCompartilhar?.setOnClickListener {
            Utils.shareChapter(context, product, productChapter)
        }
        // The more-info lookup runs in the background and may finish before or after chapterHolder
        // binds the page; it only touches btMoreInfo.
        loadMoreInfoData(view)
        chapterHolder(view)
        showContentView()
    }

    private fun loadMoreInfoData(view: View){
        // The lookup runs on Dispatchers.IO, and view work switches back to Main below.
        launch(Dispatchers.IO) {
            if (product == null) return@launch

            val podcastInfoResult = ProductSystemService.getPodcastInfoByCatalogId(product!!.catalogId)
            // On failure nothing changes, so the button keeps the visibility the layout gives it.
            if(podcastInfoResult.response.success) {

                withContext(Dispatchers.Main) {
                    btMoreInfo = view.findViewById(R.id.btMoreInfo)
                    btMoreInfo?.visibility = View.VISIBLE
                    btMoreInfo?.setOnClickListener {
                        // The click shows the result already fetched; it makes no new request.
                        UIUtil.showMoreInfoMessage(it.context, podcastInfoResult)
                    }
                }
            }
        }
    }

    private fun setFavorite() {
        // The favorite button is always hidden on this page, while handleText still sets its icon
        // through imageFavorite.
        btFavorite?.visibility = View.GONE
    }

    private fun startProductDownload(chapter: ProductChapter?) {
        // Returns without downloading when there is no context, because requireContext below would
        // throw.
        if (context == null) return
        if (chapter == null) return

        // The label switches to the downloading text at once; progress events later append a
        // percentage to it.
        sDownload?.text = Kite.string[R.string.download_downloading]

        // Download Product
        DownloadSystemService.download(
            requireContext(),
            product,
            chapter.chapterId,
            "Chapter",
            myProductListId,
            ReferenceAction("product", "Produto (" + (product?.title ?: "") + ')'),
            refScreen,
            null,
            ReferenceAction("product-download", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null
        )
    }

    /**
     * Syncs the download switch with this episode's queue state and then attaches its listener. It
     * must run after handleText has bound sDownload and rlContentDownload.
     */
    private fun setDownload() {
        // Uses the same key as chapterHolder's lookup: catalog id, catalog type, chapter id, list
        // id and engine.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product!!.catalogId,
            product!!.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product!!.engine
        )


        // True only for a finished download; ON_QUEUE and every other state count as not
        // downloaded.
        val itemDownloadedAux = downloadQueueItem.state == DownloadStateEnum.DOWNLOADED
        // updateForState also sets isChecked from login and access, but the assignment just below
        // replaces it with itemDownloadedAux.
        updateForState(downloadQueueItem, productChapter)
        // The checked state is set before the listener below is attached, so setting it starts
        // no download and opens no dialog.
        sDownload?.let { download ->
            download.isChecked = itemDownloadedAux
            if (download.isChecked) {
                download.text = Kite.string[R.string.download_download_full]
            } else {
                download.text = Kite.string[R.string.download_download_half]
            }
        }

        // Fires both on user toggles and on programmatic changes made after this point.
        sDownload?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Example: switching on while canDownload is false turns the switch back off and,
                // if the environment allows it, opens the subscription page instead.
                if (CustomerSystemService.canDownloadProduct(product).canDownload) {
                    buttonView.text = Kite.string[R.string.download_download_full]
                    startProductDownload(productChapter)
                    return@setOnCheckedChangeListener
                }

                // Unchecking from inside its own listener calls no listener again, so no remove-file
                // dialog opens.
                buttonView.isChecked = false
                if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                    AppUtil.goToSubscription(context, product, ReferenceAction("product-download", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                }
            } else {
                // The label changes as soon as the switch is turned off, before the remove dialog
                // is answered.
                buttonView.text = Kite.string[R.string.download_download_half]
                showRemoveThisFileDialog()
            }
        }

        // The switch and its container are hidden only when both conditions hold: the environment
        // does not show download without access, and the customer cannot access the product.
        val access = CustomerSystemService.canAccessProduct(product)
        if (!EnvironmentUtil.showDownloadWhenCannotAccess()) {
            if (!access.canAccess) {
                sDownload?.visibility = View.GONE
                rlContentDownload?.visibility = View.GONE
            }
        }
    }

    /**
     * Confirming runs removeFiles on the current product; only the positive choice gets an action
     * here.
     */
    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(requireContext(),
            Kite.string[R.string.remove_this_download],
            Kite.string[R.string.confirm_remove],
            Kite.string[R.string.remove],
            Kite.string[R.string.dont_remove],
            { removeFiles(product!!) })
    }

    /**
     * Sets the label, visibility and click target of the play and subscribe buttons in one of
     * three cases: a licence-only app, a paid podcast the customer cannot access (isShowOCulto),
     * or every other case.
     */
    private fun setPlay() {
        val myProduct = product

        if (myProduct == null) return

        val access = CustomerSystemService.canAccessProduct(myProduct)
        // needUsePreview is forwarded to openProduct and selects the preview labels in the two
        // later branches.
        val needUsePreview = CustomerHelper.needUsePreview(myProduct, productChapter)
        val podCast = ProductHelper.isPodcastType(myProduct)
        val isProductNoFree = myProduct.businessModelCustomerSale
        // Paid podcast the customer cannot access yet
        val isShowOCulto = podCast && isProductNoFree && !access.canAccess

        // The theme text colour is applied before branching, so all three cases share it.
        txPlay?.setTextColor(Kite.color[Application.instance.appData.currentTheme.productDetailsPlayButtonTextColor])
        // In licence-only apps the subscribe button is hidden in both sub-cases; without access
        // the play button is hidden too.
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            if (access.canAccess) {
                txPlay?.text = Kite.string[R.string.product_details_listen]

                btPlay?.setOnClickListener { view ->
                    val context = view.context
                    AppUtil.openProduct(
                        context,
                        myProduct,
                        position,
                        productChapter,
                        false,
                        myProductListId,
                        true,
                        "Details",
                        ReferenceAction(
                            "product",
                            "Produto (" + (myProduct.title ?: "") + ')'
                        ),
                        refScreen,
                        null,
                        ReferenceAction(
                            "product-cta",
                            "pricing-page"
                        ),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                        null
                    )
                }

                btSubscribe?.isVisible = false
            } else {
                btSubscribe?.isVisible = false
                btPlay?.isVisible = false
            }
        } else if (isShowOCulto) {
            var planID = 0L

            // When a preview is needed, play is shown only if the product has sample audio;
            // otherwise play is hidden and only the subscribe panel remains.
            if (needUsePreview) {
                if (showButtonPreviewListen(myProduct)) {
                    txPlay?.text = Kite.string[R.string.product_details_listen_preview_short]
                } else {
                    btPlay?.isVisible = false
                }
            } else {
                // With no preview needed, play offers the full episode and the subscribe button is
                // hidden.
                txPlay?.text = Kite.string[R.string.product_details_listen]
                btSubscribe?.isVisible = false
            }

            btPlay?.setOnClickListener { view ->
                val context = view.context
                // This branch passes -1 as the position, unlike the other two.
                AppUtil.openProduct(
                    context,
                    myProduct,
                    -1,
                    productChapter,
                    needUsePreview,
                    myProductListId,
                    true,
                    "Details",
                    ReferenceAction(
                        "product",
                        "Produto (" + (myProduct.title ?: "") + ')'
                    ),
                    refScreen,
                    null,
                    ReferenceAction(
                        "product-cta",
                        "pricing-page"
                    ),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                    null
                )
            }

            // Only the first suggested plan is priced. Example: trialPeriod 7 fills the trial
            // string with 7, the currency symbol and the price, while trialPeriod 0 uses the plain
            // string with the symbol and the price.
            if (myProduct.suggestedPlans.size > 0) {
                tvExclusiveProductPrice?.visibility = View.VISIBLE
                val myPlan = myProduct.suggestedPlans[0]
                planID = myPlan.planId
                val planPrice = myPlan.price
                val planPeriod = myPlan.trialPeriod
                val planCurrency = myPlan.currency

                val symbol = CurrencyUtils.getCurrencySymbol(planCurrency)

                if (planPeriod > 0) {
                    tvExclusiveProductPrice?.text = Kite.string[R.string.exclusive_product_price_with_trial,
                                                                planPeriod,
                                                                symbol,
                                                                planPrice]
                } else {
                    tvExclusiveProductPrice?.text = Kite.string[R.string.exclusive_product_price, symbol, planPrice]
                }
            } else tvExclusiveProductPrice?.visibility = View.GONE

            // In this branch the subscribe panel is shown whether or not a preview is needed, and
            // the button is tinted from the current theme.
            clSubscribe?.visibility = View.VISIBLE
            btSubscribe?.setTextColor(Kite.color[Application.instance.appData.currentTheme.buttonTextColor])
            btSubscribe?.let {
                ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]))
            }
            btSubscribe?.setOnClickListener { view ->
                val context = view.context
                AppUtil.goToSubscription(
                    context,
                    myProduct,
                    ReferenceAction("product-cta", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                )
            }
        } else {
            // The default case uses the long preview label, while the exclusive branch uses the
            // short one.
            if (needUsePreview) {
                txPlay?.text = Kite.string[R.string.product_details_listen_preview]
            } else {
                txPlay?.text = Kite.string[R.string.product_details_listen]
                btSubscribe?.isVisible = false
            }

            btPlay?.setOnClickListener { view ->
                val context = view.context
                AppUtil.openProduct(context,
                    myProduct,
                    position,
                    productChapter,
                    needUsePreview,
                    myProductListId,
                    true,
                    "Details",
                    ReferenceAction(
                        "product",
                        "Produto (" + (myProduct.title ?: "") + ')'
                    ),
                    refScreen,
                    null,
                    ReferenceAction(
                        "product-cta",
                        "pricing-page"
                    ),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                    null)
            }

            // An active app subscription hides subscribe. Otherwise the button gets the theme tint
            // and a click handler, but this branch does not make it visible again, so a button
            // hidden above stays hidden.
            if (CustomerHelper.isAppSubscriptionActive()) {
                btSubscribe?.isVisible = false
            } else {
                btSubscribe?.setTextColor(Kite.color[Application.instance.appData.currentTheme.buttonTextColor])
                btSubscribe?.let {
                    ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor]))
                }
                btSubscribe?.setOnClickListener { view ->
                    val context = view.context
                    AppUtil.goToSubscription(
                        context,
                        myProduct,
                        ReferenceAction(
                            "product-cta",
                            "pricing-page"
                        ),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                    )
                }
            }
        }
    }

    private fun chapterHolder(view: View) {
        // Returns without binding anything when product is null. productChapter must be set,
        // because the !! below throws otherwise.
        if (product == null) return

        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product!!.catalogId,
            product!!.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product!!.engine
        )
        // The queue item here only pre-checks the switch for ON_QUEUE; setDownload repeats the
        // lookup.
        handleText(productChapter!!, view, downloadQueueItem)
    }

    /**
     * Binds the access header first, then the other views, then fills text, date, cover and
     * colours. It calls setPlay, setFavorite and setDownload last, because they need the fields
     * bound here.
     */
    private fun handleText(chapter: ProductChapter, view: View, downloadQueueItem: DownloadQueueItem?) {
        clAccess = view.findViewById(R.id.clAccess)
        if (clAccess != null)
            // Each call adds one more header layout to clAccess.
            inflaterAccess(clAccess!!)
        clContainer = view.findViewById(R.id.clContainer)
        clSubscribe = view.findViewById(R.id.clSubscribe)
        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        tvDuration = view.findViewById(R.id.tvDuration)
        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)
        tvExclusiveProductPrice = view.findViewById<TextView>(R.id.tvExclusiveProductPrice)
        imBorder = view.findViewById(R.id.imBorder)
        btPlay = view.findViewById(R.id.btPlay)
        txPlay = view.findViewById(R.id.txPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)
        // The icon shows whether the product's catalog id is already stored in list
        // myProductListId.
        if(MyProductRepository.hasByCatalogIdAndListId(product?.catalogId!!, myProductListId)) imageFavorite(true)
        else imageFavorite(false)

        tvProductAvailability = view.findViewById(R.id.tvProductAvailability)
        btSubscribe = view.findViewById(R.id.btSubscribe)
        tvChapterSynopsis = view.findViewById(R.id.tvSynopsis)
        tvReadLess = view.findViewById(R.id.tvReadLess)
        vReadMore = view.findViewById(R.id.vReadMore)
        // All four views must exist in the layout, because each !! throws otherwise; a null
        // synopsis is passed as an empty string.
        UtilKotlin.synopsisView(tvChapterSynopsis!!, tvReadLess!!, productChapter!!.synopsis.orEmpty(), vReadMore!!)

        rlContentDownload = view.findViewById(R.id.contentDownload)
        sDownload = view.findViewById(R.id.sDownload)

        tvAuthor?.text = product?.author
        tvPublisher?.text = product?.publisher
        tvNarrator?.text = product?.narrator

        // A duration of 0 or less hides the field with INVISIBLE, so it keeps its space in the
        // layout.
        if (chapter.duration > 0) {
            val chapterDuration = UIUtil.getFormattedDuration(chapter.duration)
            tvDuration?.text = chapterDuration
        } else {
            tvDuration?.visibility = View.INVISIBLE
        }

        // Availability text is never shown on this page.
        tvProductAvailability?.visibility = View.GONE

        tvChapterTitle?.text = chapter.title
        // The title doubles as the accessibility description.
        tvChapterTitle?.contentDescription = chapter.title

        // Short locale date, but with a four-digit year
        val nativeDateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        // DateFormat.getDateInstance may return a non-SimpleDateFormat subclass; then there is no
        // pattern to widen and the date text is left unset, as it is for a chapter without a
        // date. Example: a pattern of "M/d/yy" becomes "M/d/yyyy", so a chapter from 2021 shows
        // "2021" rather than "21".
        if (nativeDateFormat is SimpleDateFormat && chapter.pubDate != null) {
            val sdf = nativeDateFormat
            var DATE_PATTERN = sdf.toPattern()
            // Each run of "y" in the pattern becomes "yyyy", so a locale pattern already holding
            // "yyyy" stays as it is.
            DATE_PATTERN = DATE_PATTERN.replace(Regex("y+"), "yyyy")
            sdf.applyPattern(DATE_PATTERN)
            val formattedPubDate = sdf.format(chapter.pubDate)
            tvChapterDate?.text = sdf.format(chapter.pubDate)
        }

        val imgChapter = chapter.coverImage
        val descricao = chapter.synopsis

        // The synopsis view is shown only for a non-empty synopsis; this runs after synopsisView
        // has filled it.
        if (descricao != null && descricao.length > 0) {
            tvChapterSynopsis?.visibility = View.VISIBLE
        } else {
            tvChapterSynopsis?.visibility = View.GONE
        }

        // coverImage only decides whether to load or hide the cover; the URL actually loaded comes
        // from AppUtil.getProductUrl.
        if (!imgChapter.isNullOrEmpty() && context != null) {
            ivChapterCover?.let { productImage ->
                val imgeLink = AppUtil.getProductUrl(product!!, chapter)
                // Coil loads the image asynchronously into the ImageView, and nothing here waits
                // for it.
                SingletonImageLoader.get(productImage.context).enqueue(
                    ImageRequest.Builder(productImage.context).data(imgeLink).target(productImage).build()
                )
            }
        } else {
            ivChapterCover?.visibility = View.GONE
        }

        if (downloadQueueItem != null) {
            // An episode still waiting in the queue starts checked; setDownload later assigns the
            // checked state again.
            if (DownloadStateEnum.ON_QUEUE == downloadQueueItem.state) {
                sDownload?.isChecked = true
            }
        }

        // The theme's background colour tints the rounded border drawable and also fills the
        // container.
        val color = Application.instance.appData.currentTheme.productsDetailColorBackGround
        imBorder?.let { border ->
            val intColor = Kite.color[color]
            val drawable = Kite.drawable[R.drawable.shape_background_rounded_home]
            val wrapDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrapDrawable, intColor)
            border.background = drawable
        }
        clContainer?.setBackgroundColor(Kite.color[color])

        // These run last because they read the views bound above; setDownload attaches the switch
        // listener only after setting its checked state.
        setPlay()
        setFavorite()
        setDownload()
    }

    private fun imageFavorite(check : Boolean){
        if (check){
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        }
        else{
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * Stops this episode's download, then on IO stops playback of this product, deletes its files
     * and posts a NOT_ON_QUEUE event, closing the progress dialog on Main when done.
     */
    private fun removeFiles(product: Product) {
        // The episode's own queue item, as setDownload and chapterHolder look it up.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            productChapter!!.chapterId,
            myProductListId,
            product.engine
        )

        // The dialog stays open until the IO block below hides it.
        UIUtil.showProgressDialog(
            context,
            Kite.string[R.string.dialog_title],
            Kite.string[R.string.dialog_progress_processing],
            false
        )

        // The running download is stopped before file removal is started on the IO dispatcher, so
        // the service does not keep writing files that removeFilesByProductAndChapter deletes.
        DownloadBackgroundService.actionStop(Application.instance, downloadQueueItem.id)

        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            MyProductSystemService.removeFilesByProductAndChapter(product, productChapter)
            // Tells other listeners the item has left the queue; the event carries the item
            // fetched before the deletion.
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, downloadQueueItem))
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }
    }

    /**
     * Turns the switch off when the customer is not logged in or cannot access the product. With
     * access, it follows whether the item is DOWNLOADED, and a null item or state leaves the
     * switch unchanged.
     */
    private fun updateForState(downloadQueueItem: DownloadQueueItem?, productChapter: ProductChapter?) {
        if (productChapter == null) return

        if (CustomerHelper.isLogged()) {
            val access = CustomerSystemService.canAccessProduct(product)
            if (access.canAccess) {
                if (downloadQueueItem?.state != null) sDownload?.isChecked = downloadQueueItem.state == DownloadStateEnum.DOWNLOADED
            } else {
                sDownload?.isChecked = false
            }
        } else {
            sDownload?.isChecked = false
        }
    }

    private fun showButtonPreviewListen(product: Product): Boolean {
        // True unless sampleAudio is exactly the empty string.
        return product.sampleAudio != ""
    }

    /**
     * Picks one header layout: exclusive-product when the podcast is paid and not accessible,
     * otherwise cannot-access when a preview is needed, otherwise can-access. The first case wins
     * when both conditions hold.
     */
    fun inflaterAccess(layout: ConstraintLayout){
        val product = product ?: return

        val isPodcastMoreEpisodePageAndUseFree = CustomerHelper.needUsePreview(product, productChapter)
        val podCast = ProductHelper.isPodcastType(product)
        val isProductNoFree = product.businessModelCustomerSale
        val isShowOCulto = podCast && isProductNoFree && !CustomerSystemService.canAccessProduct(product).canAccess

        when {
            // Inflated with attachToRoot false and then added explicitly, so each call adds
            // exactly one child.
            isShowOCulto -> layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_exclusive_product,
                    layout,
                    false
                )
            )
            isPodcastMoreEpisodePageAndUseFree -> layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_cannot_access,
                    layout,
                    false
                )
            )
            else -> layout.addView(
                LayoutInflater.from(layout.context).inflate(
                    R.layout.list_item_product_details_top_can_access,
                    layout,
                    false
                )
            )
        }
    }

    /**
     * Bundle keys shared by newInstance, which writes them, and onGetArguments, which reads them.
     */
    companion object {
        private const val PRODUCT = "product"
        private const val CHAPTER = "chapter"
        private const val REF_SCREEN = "refScreen"
        private const val LIST_ID = "listId"
        private const val POSITION = "position"

        fun newInstance(product: Product, productChapter: ProductChapter, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long, position: Int): ProductDetailsPodcastEpisodeFragment {
            // The arguments are kept in the fragment's Bundle as well, so onGetArguments reads them
            // back when the system recreates the fragment; refSearch is kept in its field only.
            val fragment = ProductDetailsPodcastEpisodeFragment()
            // Fragments built here always get MORE_INFO as their tab.
            fragment.productDetailsTab = ProductDetailsTabEnum.MORE_INFO
            fragment.product = product
            fragment.productChapter = productChapter
            fragment.refScreen = refScreen
            fragment.refSearch = refSearch
            fragment.myProductListId = myProductListId
            fragment.position = position
            // The list id and position are stored as Long and Int, matching the getLong and getInt
            // calls in onGetArguments.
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

    /**
     * Delivered on the main thread, so the handler can change sDownload directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        // Only the events of this episode's own download update this switch.
        if (event?.queueItem?.itemId != product?.catalogId || event?.queueItem?.chapterId != productChapter?.chapterId) return
        val afterDownload = event?.state == DownloadStateEnum.DOWNLOADED
        try {
            // Example: an event with progress 40 sets the downloading label followed by ": 40%"; a
            // DOWNLOADED event then replaces that with the full label and shows a short toast.
            sDownload?.let { download ->
                download.text = Kite.string[R.string.download_downloading] +
                        ": " + event?.queueItem?.progress + "%"

                if (afterDownload) {
                    download.text = Kite.string[R.string.download_download_full]
                    Toast.makeText(Application.instance, Kite.string[R.string.local_notification_all_downloads_completed], Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any exception while updating the label is printed and not rethrown.
            e.printStackTrace()
        }
    }
}
