/*
 * Shows the user's products for one content type, with a themed search bar, a filter button,
 * pull-to-refresh and, for licensed customers, a link to the permanent library. The newInstance
 * factory stores the content type in the arguments. onGetArguments turns it into catalog-type
 * strings in the inherited filterCatalogType list. onViewCreated binds, themes and wires the
 * views. A search action refreshes the local list and then runs performSearch on the IO
 * dispatcher. Emptying the text also refreshes the local list, and a swipe calls refresh. The
 * lockControls and loading overrides call the base class first, then update this fragment's own
 * controls.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listagem dos produtos do aplicativo
 *
 * Product List Fragment
 */
open class MyProductListFragment: MyProductListBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Cria uma nova instância do fragmento com base em [contentType]
         *
         * Creates a Fragment instance filtering by [contentType]
         */
        fun newInstance(contentType: String): MyProductListFragment {

            val bundle = Bundle()
            // This key must match the one read in onGetArguments, or the fragment falls into the
            // invalid-type branch.
            bundle.putString("contentType", contentType)

            return MyProductListFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * This stays null until onGetArguments runs, and becomes "" when the key is missing.
     * getTabName also returns it.
     */
    private var contentType: String? = null

    //region UI OBJECTS

    private var optionsContainer: View? = null
    private var shadowEffect: View? = null
    private var edSearchTerms: AutoCompleteTextView? = null
    private var btClear: ImageButton? = null
    private var btFilter: ImageButton? = null
    private var remoteLoadingContainer: View? = null
    private var tvRemoteLoadingMessage: TextView? = null
    private var pbRemoteLoading: ProgressBar? = null
    /**
     * hideExtraLoadingControls clears this layout's refresh spinner once loading ends.
     */
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var seeLibraryLayout: ConstraintLayout? = null
    private var exchangeProductGradientLayout: ConstraintLayout? = null
    private var libraryImg: ImageView? = null
    private var libraryButtonText: TextView? = null
    private var btnProductLibrary: View? = null
    private var rightArrowImg: ImageView? = null

    //endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)

        optionsContainer = view.findViewById(R.id.optionsContainer)
        optionsContainer?.let {
            // The background drawable is tinted with the toolbar background color. setupTheme
            // later adds a MULTIPLY color filter with the filter background color on top of this.
            val backgroundColor = Kite.color.get(currentTheme.toolbarBackgroundColor)
            val edittextBackgroundDrawable = Kite.drawable.get(R.drawable.shape_background_rounded_filter)
            val wrappedDrawable = DrawableCompat.wrap(edittextBackgroundDrawable)
            DrawableCompat.setTint(wrappedDrawable, backgroundColor)
            it.background = edittextBackgroundDrawable
        }

        shadowEffect = view.findViewById(R.id.shadowEffect)

        remoteLoadingContainer = view.findViewById(R.id.remoteLoadingContainer)
        remoteLoadingContainer?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))

        // The clear button starts hidden (set at the end of this block). The TextWatcher below
        // shows it only while the search text is non-empty.
        btClear = view.findViewById<ImageButton?>(R.id.btClear).apply {

            this?.setOnClickListener(View.OnClickListener {

                if (edSearchTerms != null) {

                    // Setting empty text fires afterTextChanged with an empty value. That hides
                    // this button and calls refreshLocalOnly, so clearing also reloads the local
                    // list.
                    edSearchTerms!!.setText("")
                    UIUtil.hideKeyboard(activity)
                    edSearchTerms?.clearFocus()

                }

            })

            this?.visibility = View.GONE

        }

        edSearchTerms = view.findViewById<AutoCompleteTextView?>(R.id.edSearchTerms).apply {

            this?.setOnEditorActionListener(object: TextView.OnEditorActionListener {

                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                    // Only the search action is consumed. Returning false for other actions leaves
                    // them to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        // The local list is refreshed first. The remote search then runs off the
                        // main thread, through the fragment's own coroutine scope, with the view
                        // that fired the action.
                        this@MyProductListFragment.refreshLocalOnly()

                        launch(Dispatchers.IO) {
                            performSearch(v)
                        }

                        UIUtil.hideKeyboard(activity)
                        // Moving focus to the options container takes focus out of the search
                        // field once the keyboard is hidden.
                        optionsContainer?.requestFocus()
                        return true

                    }

                    return false

                }

            })

            this?.addTextChangedListener(object: TextWatcher {

                override fun afterTextChanged(s: Editable) {

                    // Deleting every character by hand has the same effect as the clear button:
                    // the button hides and the local list refreshes.
                    if (s.isNotEmpty()) {
                        btClear?.visibility = View.VISIBLE
                    }
                    else {
                        btClear?.visibility = View.GONE
                        this@MyProductListFragment.refreshLocalOnly()
                    }

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })

        }


        btFilter = view.findViewById<ImageButton?>(R.id.btFilter).apply {

            this?.setOnClickListener{ showFilterDialog() }
        }

        // The fragment is its own refresh listener, so a pull gesture goes through onRefresh to
        // refresh().
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout).apply {

            this?.setOnRefreshListener(this@MyProductListFragment)

            this?.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark
            )

        }

        tvRemoteLoadingMessage = view.findViewById(R.id.tvRemoteLoadingMessage)
        tvRemoteLoadingMessage?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.toolbarDisabledTextColor))

        pbRemoteLoading = view.findViewById(R.id.pbRemoteLoading)
        // The MULTIPLY filter tints the indeterminate spinner with the loading color.
        pbRemoteLoading?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(loadingViewProgressBarColor), PorterDuff.Mode.MULTIPLY)

        seeLibraryLayout = view.findViewById(R.id.seeLibrary)
        // The library views are bound and themed only when the customer has licenses. Otherwise
        // they stay null and the container is hidden.
        if(ApplicationCore.shared().customer.hasLicenses){
            seeLibraryLayout?.isVisible = true
            exchangeProductGradientLayout = view.findViewById<ConstraintLayout>(R.id.exchangeProductGradientLayout)?.apply {
                background = this@MyProductListFragment.context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }
            }

            libraryImg = view.findViewById<ImageView>(R.id.icon)?.apply {
                setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.myProductsLibraryLayoutIconColor))
            }
            // The second apply is written on a nullable result, so its body uses a safe call.
            libraryButtonText = view.findViewById<TextView>(R.id.buttonText)?.apply{
                text = Kite.string.get(R.string.go_to_permanent_library_button_title)
            }.apply {
                this?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.myProductsLibraryLayoutTextColor))
            }
            btnProductLibrary = view.findViewById(R.id.gradientButton)

            btnProductLibrary?.let{
                it.setOnClickListener{
                    // Tapping the gradient button opens the purchase history screen.
                    AppUtil.goToPurchaseHistoryActivity(context)
                }
            }
            rightArrowImg = view.findViewById<ImageView>(R.id.right_arrow)?.apply {
                setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.myProductsLibraryLayoutIconColor))
            }

        } else {
            seeLibraryLayout?.isVisible = false
        }

        // Theming runs last, after every themed view above has been bound.
        setupTheme()

    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // A missing key gives "". That value reaches the else branch, which logs an error and
        // leaves filterCatalogType empty.
        contentType = arguments.getString("contentType", "")
        // Clearing first stops repeated argument delivery from piling up duplicate catalog types.
        filterCatalogType?.clear()
        when (contentType) {

            "ebook" -> filterCatalogType?.add("ebook")

            "audiobook" -> filterCatalogType?.add("book")

            "uplay" -> filterCatalogType?.add("uplay")

            "abridgment" -> {
                // One tab value can map to several catalog types. For example, "abridgment" adds
                // two and "newsstand" adds four.
                filterCatalogType?.add("abridgment")
                filterCatalogType?.add("ebook-abridgment")
            }

            "podcast" -> filterCatalogType?.add("podcast")

            "newsstand" -> {
                filterCatalogType?.add("magazine")
                filterCatalogType?.add("newspaper")
                filterCatalogType?.add("ebook-magazine")
                filterCatalogType?.add("ebook-newspaper")
            }

            else -> Logger.e("[MyProductListFragment: onGetArguments] Invalid product content type")

        }

    }

    override fun getFragmentLayout() = R.layout.fragment_my_product_list

    /**
     * The column count is 4 on tablets and 2 otherwise, read again on each access.
     */
    protected val columns: Int
        get() = if (Application.instance.appData.isTablet) { 4 } else { 2 }

    override fun getTabName(): String? = contentType

    /**
     * Reads the live text of the search field on each access.
     */
    override val searchTerms
        get() = edSearchTerms?.text.toString()

    /**
     * The access source is the fixed label "Favorite", whatever the content type.
     */
    override val myProductAccessSource
        get() = "Favorite"

    private fun setupTheme() {

        // Theming runs only while a context is present, so a detached fragment skips it.
        if (context != null) {

            optionsContainer?.background?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(currentTheme.myProductsFilterBackgroundColor),
                PorterDuff.Mode.MULTIPLY
            )

            val filterTextColor = Kite.color.get(currentTheme.myProductsSerchTermsEditTextColor)

            edSearchTerms?.setTextColor(filterTextColor)

            edSearchTerms?.setHintTextColor(filterTextColor)

            btClear?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.myProductsFilterButtonColor))

            btFilter?.drawable?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(currentTheme.myProductsFilterButtonColor),
                PorterDuff.Mode.MULTIPLY
            )

            // SRC_IN replaces the shadow's colors with the theme color and keeps its alpha. The
            // MULTIPLY filters used elsewhere blend with the drawable instead.
            shadowEffect?.background?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(currentTheme.myProductsShadowEffectColor),
                PorterDuff.Mode.SRC_IN
            )

        }

    }

    override fun onRefresh() {
        Logger.d("[MyProductListFragment : onRefresh]")
        refresh()
    }

    /**
     * The base lock runs first. The view changes are then posted to the Main dispatcher, because
     * this may be called from background work such as the IO search.
     */
    override fun lockControls(lock: Boolean) {

        super.lockControls(lock)

        // lock=true disables the filter, clear and options controls, and lock=false enables them
        // again.
        launch(Dispatchers.Main) {

            btFilter?.isEnabled = !lock
            btClear?.isEnabled =  !lock
            optionsContainer?.isEnabled = !lock

        }

    }

    override fun hideExtraLoadingControls() {

        super.hideExtraLoadingControls()
        // Besides the base cleanup, this stops the pull-to-refresh indicator so it doesn't keep
        // spinning after a swipe-triggered load.
        swipeRefreshLayout?.isRefreshing = false

    }

    override fun showRemoteLoadingView(show: Boolean) {

        super.showRemoteLoadingView(show)

        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        remoteLoadingContainer?.visibility = if (show) View.VISIBLE else View.GONE

    }

}
