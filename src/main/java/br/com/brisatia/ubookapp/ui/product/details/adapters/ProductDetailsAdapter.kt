/*
 * Supplies the rows of a product details screen: for each item type it creates a more-editions
 * button, a download switch, a chapter search box, or an empty placeholder. The download row reads
 * the product's download queue entry. Toggling the switch either starts a full download or, after
 * a confirmation dialog, stops the download, removes the files and posts a state-change event. The
 * search row forwards typed text to the listener registered through setListener, and only podcasts
 * show it. The adapter is its own coroutine scope: blocking work runs on Dispatchers.IO and the UI
 * update after removal runs back on Main.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Every download queue lookup in this class uses the same key: the product's catalog id, type and
 * engine, 0 and listId. chapterListSize picks between the single-file and full-content texts and
 * dialogs. The reference values are only passed on to the download and subscription calls.
 */
class ProductDetailsAdapter(
    val context: Context?,
    private var listData: ArrayList<ProductDetailsDataItem>?,
    val product: Product,
    private val listId: Long,
    private var chapterListSize: Int,
    private var seriesProductsListSize: Int,
    var refAction: ReferenceAction?,
    var refScreen: ReferenceScreen?,
    var refSearch: ReferenceSearch?,
    private var refActionForSubscription: ReferenceAction?,
    private var refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    /**
     * Without an explicit dispatcher, launch runs on the main thread; each launch in this class
     * switches to Dispatchers.IO itself.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Stays null until setListener is called; every call goes through ?. so searches are dropped
     * until then.
     */
    private var listener: ProductDetailsAdapterListener? = null
    /**
     * Filled on demand in configureDownloadHolder from the current context.
     */
    private var screenDensity = 0f
    /**
     * Keeps the last no-connection dialog built; each offline tap replaces it.
     */
    private var playerNoConnectionDialog: AlertDialog? = null

    /**
     * Sets the switch once at creation from the queue state; configureDownloadHolder sets it again
     * on every bind.
     */
    inner class DownloadViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val sDownload: SwitchMaterial? = itemView.findViewById(R.id.sDownload)
        val layoutDownload: ConstraintLayout? = itemView.findViewById(R.id.layoutDownload)
        val contentDownload: RelativeLayout? = itemView.findViewById(R.id.contentDownload)

        init {
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            )
            val downloadState = downloadQueueItem.state
            // Only a fully downloaded product starts checked; partial, queued, error and any other
            // state start unchecked.
            if (downloadState == DownloadStateEnum.DOWNLOADED) {
                sDownload?.isChecked = true
            } else {
                sDownload?.isChecked = false
            }
        }
    }

    /**
     * searchWatcher is kept on the holder so a later bind can detach the watcher it attached
     * before.
     */
    inner class SearchChapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val edSearchChapter: EditText? = itemView.findViewById(R.id.edSearchChapter)
        val layoutSearchChapter: ConstraintLayout? = itemView.findViewById(R.id.layoutSearchChapter)
        val ivCloseFind: ImageView? = itemView.findViewById(R.id.ivClose)
        val clContainer: RelativeLayout? = itemView.findViewById(R.id.rlContainer)
        var searchWatcher: TextWatcher? = null

    }

    /**
     * viewType is the ordinal of a ProductDetailsDataTypeEnum value, as returned by
     * getItemViewType from the item's type field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View
        val vh: RecyclerView.ViewHolder

        when {
            viewType == ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal -> {

                // Only an item that belongs to a series but is not the series itself gets the
                // button. For example, serieId 7 with isSerie false inflates the more-editions
                // layout, while serieId 0 gets an empty row.
                vh = if ((product.serieId > 0) && !product.isSerie) {

                    val resId = getLayoutForMoreEditions()
                    view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
                    MoreEditionsViewHolder(view)

                } else {

                    view = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
                    EmptyViewHolder(view)

                }

            }

            viewType == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal -> {
                val resId = getLayoutForDownload()
                view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
                vh = DownloadViewHolder(view)
            }

            viewType == ProductDetailsDataTypeEnum.FIND.ordinal -> {
                val resId = getLayoutForFind()
                view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
                vh = SearchChapterViewHolder(view)
            }

            else -> {

                view = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
                vh = EmptyViewHolder(view)

            }

        }

        return vh

    }

    /**
     * Only the search and download rows bind per position. The casts hold because
     * onCreateViewHolder built the matching holder for the same type. The more-editions holder
     * wires its click in init, and empty rows need nothing.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        when {

            viewType == ProductDetailsDataTypeEnum.FIND.ordinal -> {
                configureSearchChapterViewHolder(viewHolder as SearchChapterViewHolder)
            }

            viewType == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal -> {
                configureDownloadHolder(viewHolder as DownloadViewHolder)
            }

        }

    }

    /**
     * Podcasts and series have their download layout hidden and its top margin zeroed. Other
     * products get the themed background, a state label, the toggle handler and access checks. The
     * final hideDownloadOption check applies to every product.
     */
    private fun configureDownloadHolder(holder: DownloadViewHolder) {
        if (ProductHelper.isPodcastType(product) || product.isSerie) {
            holder.layoutDownload?.visibility = View.GONE
            screenDensity = UIUtil.getScreenDensity(context)
            // The cast expects contentDownload to be the row's root view, whose layout params come
            // from the RecyclerView.
            val params = holder.contentDownload?.layoutParams as RecyclerView.LayoutParams
            // Converts 0 dp for the current density, which sets the top margin to zero.
            params.topMargin = UtilKotlin.convertDpToPixel(screenDensity, 0f).toInt()
            holder.contentDownload?.layoutParams = params

        } else {
            holder.contentDownload?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))
            holder.layoutDownload?.visibility = View.VISIBLE

                // Licence-only builds hide the layout again when the customer cannot access the
                // product.
                if (EnvironmentUtil.isLicenceOnlyApp()){

                    if (CustomerSystemService.canAccessProduct(product).canAccess) {
                        holder.layoutDownload?.visibility = View.VISIBLE
                    } else {
                        holder.layoutDownload?.visibility = View.GONE
                    }

                }


            // The state is re-read on each bind because the download can progress between binds.
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                listId,
                product.engine
            )

            // For queued, processing and downloading states the downloading label set here is the
            // one that stays; the other labels are overwritten further down.
            when (downloadQueueItem.state) {
                DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Processing...")
                }
                DownloadStateEnum.DOWNLOADING -> {
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloading)
                    Logger.d("ProductDetailsAdapter - Downloading...")
                }
                DownloadStateEnum.DOWNLOADED -> {
                    holder.sDownload?.isChecked = true
                    holder.sDownload?.text = Kite.string.get(R.string.download_downloaded)
                    Logger.d("ProductDetailsAdapter - Downloaded")
                }
                // With 0 or 1 chapters the single-file text is used; with 2 or more, the
                // full-content text.
                DownloadStateEnum.DOWNLOADED_PARTIAL, DownloadStateEnum.NOT_ON_QUEUE -> {
                    holder.sDownload?.isChecked = false
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
                // The checked state is not touched here, so it keeps what init set, which is
                // unchecked for ERROR.
                DownloadStateEnum.ERROR -> {
                    holder.sDownload?.text =
                        Kite.string.get(R.string.download_download_full_content)
                    Logger.d("ProductDetailsAdapter - Error")
                }
                else -> {
                    holder.sDownload?.isChecked = false
                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_full_content)
                    }
                    Logger.d("ProductDetailsAdapter - Unknown")
                }
            }

            // A CompoundButton toggles itself before calling the click listener, so isChecked here
            // is the state the user just chose.
            holder.sDownload?.setOnClickListener {

                if (Utils.isNetworkAvailable()) {

                    // Checked means the user asked for a download. If the customer may download,
                    // the label switches to downloading and the download starts. Otherwise the
                    // toggle is undone and, if the environment allows it, the subscription screen
                    // opens.
                    if (holder.sDownload?.isChecked!!) {
                            if(CustomerSystemService.canDownloadProduct(product).canDownload )
                            {
                                holder.sDownload?.text =
                                    Kite.string.get(R.string.download_downloading)
                                startFullProductDownload()
                               } else {
                                    holder.sDownload?.isChecked = false
                                    if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                                        AppUtil.goToSubscription(
                                            context,
                                            product,
                                            refActionForSubscription,
                                            refScreenForSubscription
                                        )

                                    }
                                }
                    } else {


                        // Unchecked means the user asked to remove files. The switch stays off
                        // unless the user declines in the dialog that follows.
                        holder.sDownload?.isChecked = false
                        if (chapterListSize <= 1) {
                            holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                            // With at most one chapter the single-file dialog is used; declining
                            // puts the switch back on.
                            showRemoveThisFileDialog(holder.sDownload)
                        } else {
                            holder.sDownload?.text =
                                Kite.string.get(R.string.download_download_full_content)
                            showRemoveFilesDialog(holder.sDownload)
                        }

                    }

                } else {

                    // Offline taps show the dialog, and the next line inverts the toggle the tap
                    // made, so the switch returns to its earlier state.
                    showPlayerNoConnectionAlertDialog()
                    holder.sDownload?.isChecked = !(holder.sDownload?.isChecked ?: false)

                }

            }

            // This runs after the state labels above and replaces them, except the downloading
            // label of a queued or running download; otherwise the label finally shown depends
            // only on whether the switch is checked and on chapterListSize.
            if (holder.sDownload != null && downloadQueueItem.state !in listOf(
                    DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING)
            ) {
                // Example: DOWNLOADED checks the switch and sets the downloaded text, which is
                // then replaced here by the download_download_full text. NOT_ON_QUEUE with 3
                // chapters ends on the full-content text.
                if (holder.sDownload!!.isChecked) {
                    holder.sDownload?.text = Kite.string.get(R.string.download_download_full)
                } else {

                    if (chapterListSize <= 1) {
                        holder.sDownload?.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload?.text =
                            Kite.string.get(R.string.download_download_full_content)
                    }
                }
            }


            // Hides only the switch, not its surrounding layout, when the environment hides
            // downloads for products the customer cannot access.
            val subscription = CustomerSystemService.canAccessProduct(product)
            if (!EnvironmentUtil.showDownloadWhenCannotAccess() &&
                !subscription.canAccess) {
                holder.sDownload?.visibility = View.GONE
            }

        }

        // Runs after both branches, so it can also hide a layout that was made visible above.
        if (AppUtil.hideDownloadOption(product)) {
            holder.layoutDownload?.visibility = View.GONE
        }

    }

    /**
     * Only podcasts show chapter search; all other products hide the search layout.
     */
    private fun configureSearchChapterViewHolder(holder: SearchChapterViewHolder) {
        if (ProductHelper.isPodcastType(this.product)) {
            // The clear button empties the field, hides itself and sends an empty query to the
            // listener.
            holder.ivCloseFind?.setOnClickListener {
                holder.edSearchChapter?.text?.clear()
                holder.ivCloseFind?.visibility = View.INVISIBLE

                listener?.onSearch("")
            }

            holder.clContainer?.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            )

            holder.layoutSearchChapter?.visibility = View.VISIBLE

            // Each bind replaces the watcher an earlier bind of this holder added.
            holder.searchWatcher?.let { holder.edSearchChapter?.removeTextChangedListener(it) }
            // Each text change sends the whole current text as the query. After the change, the
            // close icon shows only while the field is non-empty.
            holder.searchWatcher = object : TextWatcher {

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    listener?.onSearch(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        if (s.isNotEmpty()) {
                            holder.ivCloseFind?.visibility = View.VISIBLE
                        } else {
                            holder.ivCloseFind?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            holder.edSearchChapter?.addTextChangedListener(holder.searchWatcher)

            // Done hides the keyboard and clears focus only when the context is an Activity,
            // returning true to consume the action. In every other case it returns false so
            // default handling applies.
            holder.edSearchChapter?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (context is Activity) {
                            UIUtil.hideKeyboard(context)
                            v?.clearFocus()
                            return true
                        }
                    }
                    return false
                }

            })

        } else {
            holder.layoutSearchChapter?.visibility = View.GONE
        }

    }

    /**
     * The click listener is set once in init, not per bind. Each tap launches loadMoreEditions on
     * Dispatchers.IO with this adapter as the argument.
     */
    inner class MoreEditionsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val moreEditionsLayout: ConstraintLayout? = itemView.findViewById(R.id.moreEditionsLayout)
        private val moreEditionsButton: ConstraintLayout? = itemView.findViewById(R.id.moreEditionsButton)
        private val ivIcon: ImageView? = itemView.findViewById(R.id.icon)
        private val tvButtonText: TextView? = itemView.findViewById(R.id.buttonText)

        init {
            moreEditionsButton?.setOnClickListener {

                launch(Dispatchers.IO) {
                    loadMoreEditions(this@ProductDetailsAdapter)
                }

            }

        }
    }

    /**
     * Network is checked again here, so the dialog appears only while still offline. It cannot be
     * cancelled and is closed only by its OK button.
     */
    private fun showPlayerNoConnectionAlertDialog() {
        if (!Utils.isNetworkAvailable()) {
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            dialogBuilder.setCancelable(false)
            dialogBuilder.setPositiveButton(Kite.string.get(R.string.dialog_ok_button), { dialog, _ ->
                    dialog.dismiss()
                })

            playerNoConnectionDialog = dialogBuilder.create()
            UIUtil.showPlayerNoConnectionAlertDialog(playerNoConnectionDialog)
        }
    }

    /**
     * Confirmation used for products with more than one chapter. Remove deletes the files; Don't
     * remove re-checks the switch and restores the full label. With a null context no dialog
     * appears and the switch stays unchecked.
     */
    private fun showRemoveFilesDialog(sDownload: SwitchMaterial?) {
        context?.let { ctx ->
            UIUtil.showDoubleChoiceAlertMessage(
                ctx,
                Kite.string.get(R.string.download_offline_access),
                Kite.string.get(R.string.download_remove_all_downloads),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove),
                {
                    removeFiles(product)
                },
                {
                    sDownload?.isChecked = true
                    sDownload?.text = Kite.string.get(R.string.download_download_full)
                }
            )
        }
    }

    /**
     * Same choices as showRemoveFilesDialog, with the title and message for a single file.
     */
    private fun showRemoveThisFileDialog(sDownload: SwitchMaterial?) {
        context?.let { ctx ->
            UIUtil.showDoubleChoiceAlertMessage(
                ctx,
                Kite.string.get(R.string.remove_this_download),
                Kite.string.get(R.string.confirm_remove),
                Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove),
                {
                    removeFiles(product)
                },
                {
                    sDownload?.isChecked = true
                    sDownload?.text = Kite.string.get(R.string.download_download_full)
                }
            )
        }
    }

    /**
     * A null list counts as empty, so the RecyclerView requests no positions.
     */
    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The !! is reached only for positions below getItemCount, which is 0 when the list is
        // null.
        return listData!![position].type
    }


    /**
     * Requests a whole-product download with 0L and the "Details" origin. Nothing happens without
     * a context.
     */
    private fun startFullProductDownload() {
        if (context == null) {
            return
        }

        DownloadSystemService.download(
            context,
            product,
            0L,
            "Details",
            listId,
            refAction,
            refScreen,
            refSearch,
            refActionForSubscription,
            refScreenForSubscription
        )
    }

    /**
     * The queue entry is looked up before anything is removed, so its id and state object can be
     * used for the stop request and the event.
     */
    private fun removeFiles(product: Product) {

        val downloadItem: DownloadQueueItem =
            DownloadQueueSystemService
                .getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)

        // The progress dialog is shown on the calling thread before any removal starts.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )

        // The background service is asked to stop this item before the files are deleted on the IO
        // thread.
        DownloadBackgroundService.actionStop(Application.instance, downloadItem.id)

        // Stopping playback comes before file removal, and the event is posted before the
        // main-thread update. Subscribers therefore see NOT_ON_QUEUE once the files are gone.
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            MyProductSystemService.removeFilesByProduct(product)

            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE,
                    downloadItem
                )
            )

            // UI work after removal has to return to the main thread.
            withContext(Dispatchers.Main) {
                updateRemovedFilesOnMain()
            }
        }

    }

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * Changes take effect on the next bind; this setter does not notify the RecyclerView.
     */
    fun setChapterListSize(newSize: Int) {
        this.chapterListSize = newSize
    }

    /**
     * Stores the new size; nothing else happens here.
     */
    fun setSeriesProductsListSize(newSize: Int) {
        this.seriesProductsListSize = newSize
    }

    /**
     * Each row type maps to one fixed layout resource.
     */
    private fun getLayoutForDownload(): Int {
        return R.layout.list_item_product_details_download
    }

    private fun getLayoutForFind(): Int {
        return R.layout.list_item_product_details_search_chapter
    }

    private fun getLayoutForMoreEditions(): Int {
        return R.layout.list_item_product_details_more_editions
    }

}
