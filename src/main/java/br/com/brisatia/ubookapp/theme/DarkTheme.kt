/*
 * Supplies the dark variant of BaseTheme, and every property is a getter that returns one fixed
 * value. Black and grey shades fill most backgrounds, white covers most text and icons, and
 * themeColor1 is the accent for selected, checked and action elements. The getters have no backing
 * field: each read re-evaluates the expression but always yields the same constant. So an instance
 * holds no state, and any two DarkTheme objects behave the same. The values only name resources,
 * so editing a shared resource such as grey_500 changes every property here that returns it.
 */
package br.com.brisatia.ubookapp.theme

import br.com.brisatia.ubookapp.R

/**
 * Has no fields and no constructor parameters, so creating a new instance whenever a theme is
 * needed costs nothing beyond the object itself.
 */
class DarkTheme : BaseTheme() {

    /**
     * Apart from paintToolbarLogo, this is the only value here that is not a resource ID.
     */
    override val id: String
        get() = "dark"

    /**
     * Uses grey_800, the same resource as categoryItemBackgroundColor,
     * myProductsFilterDialogBackgroundColor and pageIndicatorBackgroundColor.
     */
    override val accountAppCardBackgroundColor: Int
        get() = R.color.grey_800

    /**
     * The account backgrounds point at dedicated color names rather than shared greys. They can be
     * retuned in the color resources without affecting other properties.
     */
    override val accountAssociateBackgroundColor: Int
        get() = R.color.accountAssociateBackground

    override val accountBackgroundColor: Int
        get() = R.color.accountBackground

    override val accountButtonAssociateBackgroundColor: Int
        get() = R.color.accountAssociateButtonBackground

    override val accountButtonBackgroundColor: Int
        get() = R.color.accountButtonBackground

    override val accountLoginConfirmButtonTextColor: Int
        get() = R.color.white

    override val accountOptionItemIconColor: Int
        get() = R.color.grey_500

    override val accountOptionItemTextColor: Int
        get() = R.color.grey_500

    override val accountSignUpConfirmButtonTextColor: Int
        get() = R.color.white

    override val accountSubscriptionBackgroundColor: Int
        get() = R.color.accountSubscriptionBackground

    override val accountSubscriptionCaptionTextColor: Int
        get() = R.color.white

    /**
     * themeColor1 is the accent. Badge, active bottom-bar item, buttons, checkbox, cursors, tab
     * indicator and checked switch use it. Where text sits on it, as on the badge, button and news
     * play button, the text color is white.
     */
    override val badgeBackgroundColor: Int
        get() = R.color.themeColor1

    override val badgeTextColor: Int
        get() = R.color.white

    override val bottomBarActiveItemColor: Int
        get() = R.color.themeColor1

    override val bottomBarBackground: Int
        get() = R.color.black

    override val bottomBarBadgeTextColor: Int
        get() = R.color.white

    override val bottomBarDefaultItemColor: Int
        get() = R.color.grey_500

    /**
     * A drawable resource, not a color. It is the bottom-bar property whose resource name marks it
     * as dark-specific.
     */
    override val bottomBarLogo: Int
        get() = R.drawable.logo_bottom_bar_player_dark

    override val buttonBackgroundColor: Int
        get() = R.color.themeColor1

    override val buttonTextColor: Int
        get() = R.color.white

    override val categoryItemBackgroundColor: Int
        get() = R.color.grey_800

    override val checkboxColor: Int
        get() = R.color.themeColor1

    override val containerBackgroundColor: Int
        get() = R.color.black

    override val cursorColor: Int
        get() = R.color.themeColor1

    override val cursorColorForHome: Int
        get() = R.color.themeColor1

    /**
     * White rather than the themeColor1 used by the other cursors. This matches toolbarTextColor
     * and contrasts with the black toolbarBackgroundColor.
     */
    override val cursorColorForToolbar: Int
        get() = R.color.white

    override val editTextTextColor: Int
        get() = R.color.white

    override val exchangeProductViewSeeMoreTextColor: Int
        get() = R.color.grey_600

    override val favoritesOptionsBackgroundColor: Int
        get() = R.color.grey_700

    override val favoritesOptionsButtonColor: Int
        get() = R.color.grey_500

    override val featuredButtonSeeMoreTextColor: Int
        get() = R.color.grey_500

    override val featuredProductListBackgroundColor: Int
        get() = R.color.black

    override val iconColor: Int
        get() = R.color.white

    override val listBackgroundColor: Int
        get() = R.color.grey_900

    override val listDividerColor: Int
        get() = R.color.grey_700

    override val loadingAnimationColor: Int
        get() = R.color.grey_500

    override val menuIconColor: Int
        get() = R.color.white

    override val myProductsCardBackgroundColor: Int
        get() = R.color.grey_900

    /**
     * green_A200 marks download progress and the checked my-products and news item buttons. This
     * keeps those states apart from the themeColor1 accent.
     */
    override val myProductsDownloadProgressColor: Int
        get() = R.color.green_A200

    override val myProductsFilterBackgroundColor: Int
        get() = R.color.grey_900

    override val myProductsFilterButtonColor: Int
        get() = R.color.grey_500

    override val myProductsFilterDialogBackgroundColor: Int
        get() = R.color.grey_800

    override val myProductsFilterDialogTextColor: Int
        get() = R.color.white

    override val myProductsItemBackgroundColor: Int
        get() = R.color.grey_900

    override val myProductsItemButtonColor: Int
        get() = R.color.grey_500

    override val myProductsItemCheckedButtonColor: Int
        get() = R.color.green_A200

    override val myProductsItemInfiniteProgressBarColor: Int
        get() = R.color.grey_400

    override val myProductsLibraryLayoutIconColor: Int
        get() = R.color.white

    override val myProductsLibraryLayoutTextColor: Int
        get() = R.color.white

    override val myProductsSerchTermsEditTextColor: Int
        get() = R.color.grey_500

    override val myProductsShadowEffectColor: Int
        get() = R.color.grey_900

    /**
     * The Black variant returns black while myProductsShadowEffectColor returns grey_900, giving
     * the my-products screen two distinct shadow shades.
     */
    override val myProductsShadowEffectColorBlack: Int
        get() = R.color.black

    override val navigationBarAndStatusBarColor: Int
        get() = R.color.black

    override val newsChannelItemBackgroundColor: Int
        get() = R.color.grey_900

    override val newsDetailAuthorTextColor: Int
        get() = R.color.grey_500

    /**
     * News detail sits on white, with a black title and grey_800 content text. Changing this
     * background means revisiting newsDetailTitleTextColor and newsDetailContentTextColor to keep
     * them readable.
     */
    override val newsDetailBackgroundColor: Int
        get() = R.color.white

    override val newsDetailButtonCheckedColor: Int
        get() = R.color.themeColor1

    override val newsDetailButtonColor: Int
        get() = R.color.grey_500

    override val newsDetailChannelTitleIconColor: Int
        get() = R.color.themeColor1

    override val newsDetailChannelTitleTextColor: Int
        get() = R.color.themeColor1

    override val newsDetailContentTextColor: Int
        get() = R.color.grey_800

    override val newsDetailDateTextColor: Int
        get() = R.color.grey_500

    /**
     * The news detail dialog goes back to black, with white default entries and themeColor1 for
     * featured ones.
     */
    override val newsDetailDialogBackgroundColor: Int
        get() = R.color.black

    override val newsDetailDialogDefaultColor: Int
        get() = R.color.white

    override val newsDetailDialogFeatureColor: Int
        get() = R.color.themeColor1

    override val newsDetailPlayButtonBackgroundColor: Int
        get() = R.color.themeColor1

    override val newsDetailPlayButtonTextColor: Int
        get() = R.color.white

    override val newsDetailTitleTextColor: Int
        get() = R.color.black

    override val newsItemButtonColor: Int
        get() = R.color.grey_500

    override val newsItemChannelColor: Int
        get() = R.color.grey_500

    override val newsItemCheckedButtonColor: Int
        get() = R.color.green_A200

    override val newsItemTitleTextColor: Int
        get() = R.color.white

    override val newsListImageBackgroundColor: Int
        get() = R.color.grey_800

    override val newsListNewNewsBackgroundColor: Int
        get() = R.color.themeColor1

    override val newsManageChannelButtonTextColor: Int
        get() = R.color.white

    override val newsManageChannelItemButtonColor: Int
        get() = R.color.grey_500

    /**
     * Checked channel buttons are white while unchecked ones are grey_500, so here the checked
     * state does not use the accent.
     */
    override val newsManageChannelItemCheckedButtonColor: Int
        get() = R.color.white

    override val newsManageChannelItemIconColor: Int
        get() = R.color.white

    override val newsManageChannelItemTitleTextColor: Int
        get() = R.color.white

    override val newsManageChannelTitleTextColor: Int
        get() = R.color.white

    override val notificationBackgroundColor: Int
        get() = R.color.themeColor1

    override val pageIndicatorBackgroundColor: Int
        get() = R.color.grey_800

    override val pageIndicatorDividerColor: Int
        get() = R.color.grey_500

    override val pageIndicatorSelectedIndicatorColor: Int
        get() = R.color.grey_500

    override val pageIndicatorTextColor: Int
        get() = R.color.white

    /**
     * Set to false. toolbarLogoColor below still returns white, because BaseTheme requires every
     * property.
     */
    override val paintToolbarLogo: Boolean
        get() = false

    override val preferenceSummaryTextColor: Int
        get() = R.color.grey_500

    override val preferenceTextColor: Int
        get() = R.color.white

    override val preferenceTitleTextColor: Int
        get() = R.color.themeColor1

    override val productDetailsChapterTextColor: Int
        get() = R.color.white

    override val productDetailsPlayButtonTextColor: Int
        get() = R.color.white

    override val productDetailsSerieTextColor: Int
        get() = R.color.white

    /**
     * Same drawable as toolbarLogo, so both toolbars show one logo in this theme until one of them
     * is changed.
     */
    override val productDetailsToolbarLogo: Int
        get() = R.drawable.ic_toolbar_logo

    override val productDetailsTransparentBackgroundPlayButtonTextColor: Int
        get() = R.color.white

    override val productsDetailColorBackGround: Int
        get() = R.color.black

    override val progressBarColor: Int
        get() = R.color.white

    override val readMoreColor: Int
        get() = R.color.themeColor1

    override val recommendedProductListTextColor: Int
        get() = R.color.white

    override val searchBackgroundColor: Int
        get() = R.color.grey_900

    override val searchButtonSeeMoreTextColor: Int
        get() = R.color.grey_500

    override val searchTextColor: Int
        get() = R.color.white

    /**
     * grey_800 text paired with a white segmentedGroupTintColor, the reverse of the white-on-dark
     * pairing used almost everywhere else here.
     */
    override val segmentedGroupCheckedTextColor: Int
        get() = R.color.grey_800

    override val segmentedGroupTintColor: Int
        get() = R.color.white

    override val snackbarBackgroundColor: Int
        get() = R.color.black

    override val stickerBackgroundColor: Int
        get() = R.color.themeColor1

    override val stickerBorderColor: Int
        get() = R.color.grey_400

    override val stickerIconColor: Int
        get() = R.color.white

    override val subtitleTextColor: Int
        get() = R.color.grey_500

    override val switchCheckedColor: Int
        get() = R.color.themeColor1

    override val switchUncheckedColor: Int
        get() = R.color.grey_500

    override val tabBackgroundColor: Int
        get() = R.color.black

    /**
     * Transparent, unlike the black tabBackgroundColor, so whatever lies behind the detail tabs
     * shows through.
     */
    override val tabDetailBackgroundColor: Int
        get() = R.color.transparent

    override val tabIndicatorColor: Int
        get() = R.color.themeColor1

    /**
     * tabTextColor uses grey_300 and tabTextEnableColor uses grey_400, two distinct shades for the
     * two tab text values.
     */
    override val tabTextColor: Int
        get() = R.color.grey_300

    override val tabTextEnableColor: Int
        get() = R.color.grey_400

    override val textColor: Int
        get() = R.color.white

    override val toolbarBackgroundColor: Int
        get() = R.color.black

    override val toolbarDisabledTextColor: Int
        get() = R.color.grey_500

    override val toolbarIconColor: Int
        get() = R.color.white

    /**
     * indigo_800 is the only indigo resource this theme returns.
     */
    override val toolbarIconMoveColor: Int
        get() = R.color.indigo_800

    override val toolbarLogo: Int
        get() = R.drawable.ic_toolbar_logo

    override val toolbarLogoColor: Int
        get() = R.color.white

    override val toolbarTextColor: Int
        get() = R.color.white

    override val viewIconColor: Int
        get() = R.color.white

    /**
     * Matches viewIconColor, so views draw text and icons in the same white.
     */
    override val viewTextColor: Int
        get() = R.color.white

}
