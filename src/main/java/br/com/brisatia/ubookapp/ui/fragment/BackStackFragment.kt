package br.com.brisatia.ubookapp.ui.fragment

/** A screen pushed over another one, that back returns from. */
abstract class BackStackFragment : BaseFragment() {

    /** Whether the toolbar shows the theme's logo instead of a title. */
    open fun hasToolbarLogo(): Boolean = false
}
