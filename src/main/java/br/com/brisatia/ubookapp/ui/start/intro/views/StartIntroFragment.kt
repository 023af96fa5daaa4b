/*
 * Shows the intro as a ViewPager2 built in code, with one child fragment per entry of SLIDES. Each
 * fragment receives its resolved title, its subtitle and its background drawable.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

/** The logged-out start: a pager of intro slides. */
class StartIntroFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager2(requireContext()).apply {
            // The view id lets ViewPager2 save and restore its current page when the view is
            // recreated.
            id = R.id.intro_pager
            // Bound to this fragment, so the slide fragments are its child fragments and follow
            // its lifecycle.
            adapter = object : FragmentStateAdapter(this@StartIntroFragment) {
                // Three slides, taken from SLIDES.
                override fun getItemCount() = SLIDES.size

                override fun createFragment(position: Int): Fragment {
                    // Destructures the Triple into two string ids and a drawable id.
                    val (title, subtitle, background) = SLIDES[position]
                    // The strings are resolved here; the drawable id is passed as is.
                    return StartIntroSlidePageFragment.newInstance(getString(title), getString(subtitle), background)
                }
            }
        }

    companion object {
        private val SLIDES = listOf(
            Triple(R.string.intro_slide_title_1, R.string.intro_slide_subtitle_1, R.drawable.home_slide_page_image_1),
            Triple(R.string.intro_slide_title_2, R.string.intro_slide_subtitle_2, R.drawable.home_slide_page_image_2),
            Triple(R.string.intro_slide_title_3, R.string.intro_slide_subtitle_3, R.drawable.home_slide_page_image_3),
        )

        fun newInstance(): BaseFragment = StartIntroFragment()
    }
}
