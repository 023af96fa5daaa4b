package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import com.cioccarellia.kite.Kite
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.math.abs

/**
 * A screen under a collapsing header image: while the header is open the title shows over the
 * image (the screen's title view) on a toolbar of [getToolbarBackgroundColor]; once it is closed
 * the title moves to the toolbar, which takes the theme's background, and the header's shadow
 * fades out as it closes.
 */
abstract class ImageAnimationFragment : BackStackFragment() {

    /** The share of the screen height the header takes. */
    val constPercent = 0.6

    private var density = 0f
    private var title: String? = null
    private var tvTitle: TextView? = null
    private var shadowEffectLayout: View? = null

    /** The screen density the subclass measured (a scale factor, as DisplayMetrics.density). */
    val screenDensity: Float get() = density

    @ColorRes
    open fun getToolbarBackgroundColor(): Int = R.color.black

    fun setScreenDensity(screenDensity: Float) {
        density = screenDensity
    }

    fun setTitle(title: String?) {
        this.title = title
        tvTitle?.text = title
    }

    fun setTvTitle(tvTitle: TextView?) {
        this.tvTitle = tvTitle
        // The two setters can be called in either order. Each copies the title into the view once
        // both are known.
        tvTitle?.text = title
    }

    fun setCollapsingToolbarLayout(collapsingToolbarLayout: CollapsingToolbarLayout?) {
        // The collapsing layout's own title is turned off; the title view and the toolbar show it
        // instead.
        collapsingToolbarLayout?.isTitleEnabled = false
    }

    fun setShadowEffectLayout(shadowEffectLayout: View?) {
        this.shadowEffectLayout = shadowEffectLayout
    }

    fun setAppBarLayout(appBarLayout: AppBarLayout?) {
        // This sets the colour shown before the first offset callback.
        getToolbar()?.setBackgroundColor(Kite.color[getToolbarBackgroundColor()])
        appBarLayout?.addOnOffsetChangedListener { bar, offset ->
            val closed = bar.totalScrollRange > 0 && abs(offset) >= bar.totalScrollRange
            // Alpha runs from 1 when open to 0 when closed. With a range of 300, an offset of -150
            // gives 0.5. A zero range stays at 1 rather than dividing by zero.
            shadowEffectLayout?.alpha = if (bar.totalScrollRange > 0) 1f - abs(offset).toFloat() / bar.totalScrollRange else 1f
            // While the header is open, the toolbar shows no title because the title view over the
            // image shows it.
            getToolbar()?.title = if (closed) title else ""
            getToolbar()?.setBackgroundColor(
                Kite.color[if (closed) Application.instance.appData.currentTheme.productsDetailColorBackGround else getToolbarBackgroundColor()]
            )
        }
    }

    fun getToolbar(): Toolbar? = view?.findViewById(R.id.toolbar)
}
