package br.com.brisatia.ubookapp.model

/** One row of the profile's options: a plain option, the apps' header, or another app's card. */
data class AccountOptionItem(
    val type: Type,
    val action: Action,
    val title: String,
    val caption: String,
    val logoRes: Int,
    val iconRes: Int,
) {
    /**
     * TITLE_APPS rows use only title; DEFAULT uses icon and title; ITEM_APPS uses logo, title,
     * caption and icon.
     */
    enum class Type { DEFAULT, TITLE_APPS, ITEM_APPS }

    enum class Action {
        NONE, GO_TO_KIDS, PURCHASE_HISTORY, MANAGE_SUBSCRIPTIONS, MY_DATA, FAQ, CONTACT, TERMS_AND_CONDITIONS,
        PRIVACY_POLICY, LOGOUT, GO_TO_APP_BRISATIA, GO_TO_APP_MUSIC, GO_TO_APP_NEWS, GO_TO_APP_KIDS, GO_TO_TEST, DIGITAL_LICENSE
    }
}
