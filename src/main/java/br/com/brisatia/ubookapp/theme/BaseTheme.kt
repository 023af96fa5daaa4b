/*
 * Declares every value a visual theme must supply: a string id, one Boolean flag, and Int values
 * for colors and drawables across the account, bottom bar, list, my-products, news, page
 * indicator, search, tab and toolbar areas. Concrete themes such as DarkTheme subclass it and must
 * override every property. Styling code can then read any value from a BaseTheme reference without
 * knowing which theme is active.
 */
package br.com.brisatia.ubookapp.theme

/**
 * Adding an abstract property here means every concrete subclass, DarkTheme included, must
 * override it before the code compiles.
 */
abstract class BaseTheme {

    /**
     * Plain string identifier rather than a resource. DarkTheme returns "dark".
     */
    abstract val id: String
    /**
     * The Int properties hold Android resource IDs (R.color and R.drawable in DarkTheme), not ARGB
     * values. A color ID must be resolved through a Context or Resources before it is applied to a
     * view. Passing the ID itself as a color gives an arbitrary color.
     */
    abstract val accountAppCardBackgroundColor: Int
    abstract val accountAssociateBackgroundColor: Int
    abstract val accountBackgroundColor: Int
    abstract val accountButtonAssociateBackgroundColor: Int
    abstract val accountButtonBackgroundColor: Int
    abstract val accountLoginConfirmButtonTextColor: Int
    abstract val accountOptionItemIconColor: Int
    abstract val accountOptionItemTextColor: Int
    abstract val accountSignUpConfirmButtonTextColor: Int
    abstract val accountSubscriptionBackgroundColor: Int
    abstract val accountSubscriptionCaptionTextColor: Int
    /**
     * Badge background and text are separate values, so a theme has to keep the two readable
     * against each other.
     */
    abstract val badgeBackgroundColor: Int
    abstract val badgeTextColor: Int
    abstract val bottomBarActiveItemColor: Int
    abstract val bottomBarBackground: Int
    abstract val bottomBarBadgeTextColor: Int

    abstract val bottomBarDefaultItemColor: Int

    /**
     * A drawable resource ID, not a color, like toolbarLogo and productDetailsToolbarLogo. Loading
     * it as a color resource fails.
     */
    abstract val bottomBarLogo: Int
    abstract val buttonBackgroundColor: Int
    abstract val buttonTextColor: Int
    abstract val categoryItemBackgroundColor: Int
    abstract val checkboxColor: Int
    abstract val containerBackgroundColor: Int
    abstract val cursorColor: Int
    /**
     * cursorColorForHome and cursorColorForToolbar stand apart from cursorColor, so each can
     * differ. DarkTheme makes the toolbar one white while the other two use themeColor1.
     */
    abstract val cursorColorForHome: Int
    abstract val cursorColorForToolbar: Int
    abstract val editTextTextColor: Int

    abstract val exchangeProductViewSeeMoreTextColor: Int
    abstract val favoritesOptionsBackgroundColor: Int
    abstract val favoritesOptionsButtonColor: Int
    abstract val featuredButtonSeeMoreTextColor: Int
    abstract val featuredProductListBackgroundColor: Int
    abstract val iconColor: Int
    abstract val listBackgroundColor: Int

    abstract val listDividerColor: Int
    abstract val loadingAnimationColor: Int

    abstract val menuIconColor: Int
    abstract val myProductsCardBackgroundColor: Int
    abstract val myProductsDownloadProgressColor: Int
    abstract val myProductsFilterBackgroundColor: Int
    abstract val myProductsFilterButtonColor: Int
    abstract val myProductsFilterDialogBackgroundColor: Int
    abstract val myProductsFilterDialogTextColor: Int
    abstract val myProductsItemBackgroundColor: Int

    abstract val myProductsItemButtonColor: Int
    abstract val myProductsItemCheckedButtonColor: Int
    abstract val myProductsItemInfiniteProgressBarColor: Int
    abstract val myProductsLibraryLayoutIconColor: Int
    abstract val myProductsLibraryLayoutTextColor: Int
    abstract val myProductsSerchTermsEditTextColor: Int
    /**
     * Paired with myProductsShadowEffectColorBlack, so a theme offers two shadow values. DarkTheme
     * sets this one to grey_900 and the Black one to black.
     */
    abstract val myProductsShadowEffectColor: Int
    abstract val myProductsShadowEffectColorBlack: Int
    /**
     * A single value covers both the navigation bar and the status bar, so the two cannot differ
     * within a theme.
     */
    abstract val navigationBarAndStatusBarColor: Int
    abstract val newsChannelItemBackgroundColor: Int
    abstract val newsDetailAuthorTextColor: Int
    abstract val newsDetailBackgroundColor: Int

    abstract val newsDetailButtonCheckedColor: Int
    abstract val newsDetailButtonColor: Int
    abstract val newsDetailChannelTitleIconColor: Int
    abstract val newsDetailChannelTitleTextColor: Int
    abstract val newsDetailContentTextColor: Int
    abstract val newsDetailDateTextColor: Int

    abstract val newsDetailDialogBackgroundColor: Int
    abstract val newsDetailDialogDefaultColor: Int
    abstract val newsDetailDialogFeatureColor: Int
    abstract val newsDetailPlayButtonBackgroundColor: Int
    abstract val newsDetailPlayButtonTextColor: Int
    abstract val newsDetailTitleTextColor: Int
    abstract val newsItemButtonColor: Int
    abstract val newsItemChannelColor: Int

    abstract val newsItemCheckedButtonColor: Int
    abstract val newsItemTitleTextColor: Int
    abstract val newsListImageBackgroundColor: Int
    abstract val newsListNewNewsBackgroundColor: Int
    abstract val newsManageChannelButtonTextColor: Int
    abstract val newsManageChannelItemButtonColor: Int

    abstract val newsManageChannelItemCheckedButtonColor: Int
    abstract val newsManageChannelItemIconColor: Int
    abstract val newsManageChannelItemTitleTextColor: Int
    abstract val newsManageChannelTitleTextColor: Int
    abstract val notificationBackgroundColor: Int
    abstract val pageIndicatorBackgroundColor: Int

    abstract val pageIndicatorDividerColor: Int
    abstract val pageIndicatorSelectedIndicatorColor: Int
    abstract val pageIndicatorTextColor: Int
    /**
     * The only Boolean member. Every other non-id member is an Int resource ID.
     */
    abstract val paintToolbarLogo: Boolean
    abstract val preferenceSummaryTextColor: Int

    abstract val preferenceTextColor: Int

    abstract val preferenceTitleTextColor: Int
    abstract val productDetailsChapterTextColor: Int
    abstract val productDetailsPlayButtonTextColor: Int
    abstract val productDetailsSerieTextColor: Int
    /**
     * Another drawable ID, separate from toolbarLogo, so a theme may show a different logo on the
     * product details toolbar.
     */
    abstract val productDetailsToolbarLogo: Int
    abstract val productDetailsTransparentBackgroundPlayButtonTextColor: Int
    abstract val productsDetailColorBackGround: Int
    abstract val progressBarColor: Int

    abstract val readMoreColor: Int
    abstract val recommendedProductListTextColor: Int

    abstract val searchBackgroundColor: Int
    abstract val searchButtonSeeMoreTextColor: Int
    abstract val searchTextColor: Int
    abstract val segmentedGroupCheckedTextColor: Int
    abstract val segmentedGroupTintColor: Int
    abstract val snackbarBackgroundColor: Int
    abstract val stickerBackgroundColor: Int
    abstract val stickerBorderColor: Int
    abstract val stickerIconColor: Int
    abstract val subtitleTextColor: Int
    abstract val switchCheckedColor: Int

    abstract val switchUncheckedColor: Int
    abstract val tabBackgroundColor: Int

    abstract val tabDetailBackgroundColor: Int
    abstract val tabIndicatorColor: Int
    abstract val tabTextColor: Int
    abstract val tabTextEnableColor: Int
    abstract val textColor: Int
    abstract val toolbarBackgroundColor: Int
    abstract val toolbarDisabledTextColor: Int
    abstract val toolbarIconColor: Int

    abstract val toolbarIconMoveColor: Int

    /**
     * Drawable ID for the main toolbar logo. Its tint value is the next property.
     */
    abstract val toolbarLogo: Int
    /**
     * Abstract like the rest, so every theme supplies it even when paintToolbarLogo is false.
     */
    abstract val toolbarLogoColor: Int
    abstract val toolbarTextColor: Int
    abstract val viewIconColor: Int
    abstract val viewTextColor: Int
}
