/*
 * Draws the account profile as one scrolling column: a toolbar row, then a header with avatar,
 * nickname, e-mail, subscription caption and buttons, then option rows. Most header data comes in
 * as parameters. Only the plan-change flag and the item list are read from the view model as
 * state, so a change to either recomposes the screen. Colors are resource ids from the app's
 * current theme. Clicks go up through the lambdas, and every option row hands its
 * AccountOptionItem to onOptionClick.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

/** The signed-in customer's profile: the header with the customer's data, then the options. */
@Composable
fun AccountProfileScreen(
    viewModel: AccountProfileViewModel,
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    onSettingsClick: () -> Unit,
    isBrisatiaKids: Boolean,
    hasToolbarLogo: Boolean,
    profilePictureUrl: String,
    nickname: String,
    email: String,
    subscriptionCaption: String,
    showSubscription: Boolean,
    showAssociateAccountButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onAssociateAccountClick: () -> Unit,
    onOptionClick: (AccountOptionItem) -> Unit,
) {
    // Read from the application object on each composition; each color below is a resource id
    // resolved from this theme.
    val theme = Application.instance.appData.currentTheme
    // The whole column scrolls, so the option rows are drawn in a plain loop rather than a lazy
    // list, and all of them compose at once.
    Column(Modifier.fillMaxSize().background(colorResource(theme.accountBackgroundColor)).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back arrow appears only when the host asks for it.
            if (showBackButton) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.Default.ArrowBack, stringResource(R.string.accessibility_back_button), tint = colorResource(theme.iconColor))
                }
            }
            if (hasToolbarLogo) {
                Image(painterResource(theme.toolbarLogo), stringResource(R.string.accessibility_app_name), Modifier.height(32.dp))
            }
            // The weighted spacer takes all free width, which pushes the settings button to the
            // row's end whether or not the arrow and logo are shown.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onSettingsClick) {
                Icon(Icons.Default.Settings, stringResource(R.string.accessibility_settings), tint = colorResource(theme.iconColor))
            }
        }
        // Kids apps hide only the subscription caption; showSubscription and
        // showAssociateAccountButton still decide the buttons on their own.
        accountProfileContent(
            model = viewModel,
            showSubscriptionInfo = !isBrisatiaKids,
            profilePictureUrl = profilePictureUrl,
            nickname = nickname,
            subscriptionCaption = subscriptionCaption,
            email = email,
            showSubscription = showSubscription,
            showAssociate = showAssociateAccountButton,
            showBackButton = showBackButton,
            onSubscriptionClick = onSubscribeClick,
            onAssociateClick = onAssociateAccountClick,
            onAppClick = onOptionClick,
        )
        // collectAsState subscribes to the view model's item list, so a new list redraws the rows;
        // the header flag is passed as true, so the apps' title row is drawn.
        accountProfileActions(
            viewModel, theme, true, viewModel.listItemsData.collectAsState().value, nickname, email, subscriptionCaption,
            profilePictureUrl, showSubscription, showAssociateAccountButton, showBackButton, onSubscribeClick, onAssociateAccountClick, onOptionClick,
        )
    }
}

/** The header: avatar, nickname, e-mail, the subscription caption and its call to action, the associate button. */
@Composable
private fun accountProfileContent(
    model: AccountProfileViewModel,
    showNickname: Boolean = true,
    onChangePicture: () -> Unit = {},
    onEditNickname: () -> Unit = {},
    showEmail: Boolean = true,
    showSubscriptionInfo: Boolean,
    profilePictureUrl: String,
    nickname: String,
    subscriptionCaption: String,
    email: String,
    showSubscription: Boolean,
    showAssociate: Boolean,
    showBackButton: Boolean,
    onSubscriptionClick: () -> Unit,
    onAssociateClick: () -> Unit,
    onAppClick: (AccountOptionItem) -> Unit,
) {
    // Looked up again here because the theme is not passed into this header.
    val theme = Application.instance.appData.currentTheme
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The avatar is the stock account icon; profilePictureUrl is its content description, and
        // a tap runs onChangePicture, which defaults to doing nothing.
        Icon(Icons.Default.AccountCircle, profilePictureUrl, Modifier.size(72.dp).clickable(onClick = onChangePicture), colorResource(theme.iconColor))
        // Bold at 20 sp; a tap runs onEditNickname, which the screen leaves at its empty default.
        if (showNickname) Text(nickname, Modifier.clickable(onClick = onEditNickname), colorResource(theme.accountOptionItemTextColor), 20.sp, fontWeight = FontWeight.Bold)
        if (showEmail) Text(email, color = colorResource(theme.accountOptionItemTextColor))
        // Needs both the non-kids flag and a non-empty caption, so an empty caption draws no empty
        // rounded box.
        if (showSubscriptionInfo && subscriptionCaption.isNotEmpty()) {
            Text(
                subscriptionCaption,
                Modifier.background(colorResource(theme.accountSubscriptionBackgroundColor), RoundedCornerShape(8.dp)).padding(8.dp),
                colorResource(theme.accountSubscriptionCaptionTextColor),
            )
        }
        if (showSubscription) {
            // Collected from the view model, so the label switches between change-plan and
            // subscribe whenever hasPlanChange emits.
            val label = if (model.hasPlanChange.collectAsState().value) R.string.account_change_plan else R.string.account_subscribe
            AccountButton(label, theme.accountButtonBackgroundColor, onSubscriptionClick)
        }
        if (showAssociate) {
            // Same shape and width as the subscribe button, on the associate background color.
            AccountButton(R.string.account_associate, theme.accountButtonAssociateBackgroundColor, onAssociateClick)
        }
    }
}

/**
 * A pill button 80% of the available width, with a white label on the given color; label and color
 * are both resource ids.
 */
@Composable
private fun AccountButton(label: Int, color: Int, onClick: () -> Unit) {
    // RoundedCornerShape(50) rounds each corner by 50 percent of the size, which gives fully round
    // ends.
    Button(onClick, Modifier.fillMaxWidth(0.8f), shape = RoundedCornerShape(50), colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(color))) {
        Text(stringResource(label), color = colorResource(R.color.white))
    }
}

/** The options: plain rows, the apps' header and the other apps' cards. */
@Composable
private fun accountProfileActions(
    model: AccountProfileViewModel,
    theme: BaseTheme,
    showHeader: Boolean,
    items: List<AccountOptionItem?>,
    nickname: String,
    email: String,
    subscriptionCaption: String,
    profilePictureUrl: String,
    showSubscription: Boolean,
    showAssociate: Boolean,
    showBackButton: Boolean,
    onSubscriptionClick: () -> Unit,
    onAssociateClick: () -> Unit,
    onAppClick: (AccountOptionItem) -> Unit,
) {
    // Resolved once for all rows, since colorResource is read during composition and every row
    // shares this color.
    val textColor = colorResource(theme.accountOptionItemTextColor)
    // Null entries are dropped before drawing; an empty list draws no rows.
    for (item in items.filterNotNull()) {
        when (item.type) {
            // The apps' title is drawn only when showHeader is set; the screen always passes true.
            AccountOptionItem.Type.TITLE_APPS -> if (showHeader) {
                Text(item.title, Modifier.padding(16.dp), textColor, 16.sp, fontWeight = FontWeight.Bold)
            }
            // A plain option is a full-width tappable row with a tinted icon and its title; its
            // caption and logoRes are not drawn.
            AccountOptionItem.Type.DEFAULT -> Row(
                Modifier.fillMaxWidth().clickable { onAppClick(item) }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(item.iconRes), null, Modifier.size(24.dp), colorResource(theme.accountOptionItemIconColor))
                Text(item.title, Modifier.padding(start = 16.dp), textColor)
            }
            // Modifier order sets the layout: outer padding, then the rounded background, then the
            // click area, then inner padding. The ripple and the card therefore stay inside 16 dp
            // side margins, and the content sits 12 dp in.
            AccountOptionItem.Type.ITEM_APPS -> Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
                    .background(colorResource(theme.accountAppCardBackgroundColor), RoundedCornerShape(8.dp))
                    .clickable { onAppClick(item) }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(item.logoRes), null, Modifier.size(40.dp))
                // The weighted text column takes the width left between the logo and the trailing
                // icon, which pushes the icon to the row's end.
                Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(item.title, color = textColor, fontWeight = FontWeight.Bold)
                    Text(item.caption, color = textColor, fontSize = 12.sp)
                }
                // The trailing icon reuses iconRes and takes the same tint as the plain rows'
                // icons.
                Icon(painterResource(item.iconRes), null, Modifier.size(24.dp), colorResource(theme.accountOptionItemIconColor))
            }
        }
    }
}
