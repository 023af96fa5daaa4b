/*
 * Builds a start screen: a cropped full-screen background image and, over it, a ConstraintLayout
 * with the logo, a title, an HTML subtitle, signup/login buttons and an optional marketplace
 * selector. StartScreenContent is the entry point. It parses the subtitle HTML into an
 * AnnotatedString for TextBlock. It chooses between two button styles through isBrisatiaKids and
 * passes the caller's click lambdas straight through to the buttons and the selector. No state is
 * kept here: what is shown depends only on the Boolean flags and resource ids the caller passes on
 * each composition.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import com.google.accompanist.appcompattheme.AppCompatTheme

@Composable
fun ScreenBackgroundImages(@DrawableRes imageResId: Int) {
    // With no size modifier, the image is measured against its parent's constraints. Crop scales
    // it keeping its aspect ratio until it covers those bounds and clips whatever spills over.
    Image(
        painter = painterResource(imageResId),
        contentDescription = "",
        contentScale = ContentScale.Crop
    )
}

/**
 * title is shown as plain text, but subtitle is parsed as HTML. marketplaceTitleId and
 * marketplaceIcon are read only when marketplaceIsVisible is true. isBrisatiaKids changes only the
 * button styling, not the layout or the callbacks.
 */
@Composable
fun StartScreenContent(
    title: String,
    subtitle: String,
    @StringRes marketplaceTitleId: Int,
    @DrawableRes marketplaceIcon: Int,
    signupButtonIsVisible: Boolean,
    marketplaceIsVisible: Boolean,
    isBrisatiaKids: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    onClickMarketplace: () -> Unit
) {
    // fillMaxSize makes the guideline fractions apply to the full height left after
    // safeContentPadding has inset the content from system bars, cutouts and the keyboard.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .safeContentPadding()
    ) {
        val (logoRef, textRef, buttonsRef, marketplaceRef) = createRefs()
        // The text block hangs upward from this line (its bottom is linked here, 20 dp above it)
        // while the buttons sit below the 0.60 line.
        val guidelineText = createGuidelineFromTop(.58f)
        // Worked example for a padded height of 800 dp: guidelineText sits at 464 dp, so the
        // text's bottom edge is at 444 dp. guidelineButtons sits at 480 dp, so the buttons are
        // centred between 562 dp and 718 dp (800 minus 82), because both their top and bottom are
        // linked.
        val guidelineButtons = createGuidelineFromTop(.60f)

        // It gets no ref and no constraints, so anything it lays out lands at the layout's
        // top-start corner.
        CheckOrientationCompose()

        // Linking both start and end centres the logo horizontally. Its width is 60% of the
        // incoming maximum width, and its top is pinned 8 dp below the padded top.
        AppLogo(
            modifier = Modifier
                .constrainAs(logoRef) {
                    top.linkTo(parent.top, margin = 8.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .fillMaxWidth(0.6f)
        )

        // Compact mode separates block elements with a single newline instead of a blank line. A
        // subtitle without tags comes through as its plain text.
        val content = HtmlCompat.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val annotatedContent = content.toComposableAnnotatedString()
        // Only the bottom edge is linked vertically, so the block's height grows upward from the
        // guideline. Its position does not depend on the logo's size.
        TextBlock(
            title = title,
            subtitle = annotatedContent,
            modifier = Modifier.constrainAs(textRef) {
                bottom.linkTo(guidelineText, margin = 20.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        )

        // Both branches get the same strings, flags, callbacks and constraints, so a layout change
        // must be made in both.
        if (isBrisatiaKids) {
            ButtonsSignupLoginForBrisatiaKids(
                stringResource(R.string.button_start),
                stringResource(R.string.button_login),
                signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier = Modifier.constrainAs(buttonsRef) {
                    top.linkTo(guidelineButtons, margin = 82.dp)
                    start.linkTo(parent.start, margin = 60.dp)
                    end.linkTo(parent.end, margin = 60.dp)
                    bottom.linkTo(parent.bottom, margin = 82.dp)
                }
            )
        } else {
            ButtonsSignupLogin(
                stringResource(R.string.button_start),
                stringResource(R.string.button_login),
                signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier = Modifier.constrainAs(buttonsRef) {
                    top.linkTo(guidelineButtons, margin = 82.dp)
                    start.linkTo(parent.start, margin = 60.dp)
                    end.linkTo(parent.end, margin = 60.dp)
                    bottom.linkTo(parent.bottom, margin = 82.dp)
                }
            )
        }

        // When the selector is hidden, marketplaceRef stays unused and the buttons keep their own
        // link to the parent bottom. When it is shown, it is centred between 20 dp below the
        // buttons and 20 dp above the bottom.
        if (marketplaceIsVisible) {
            MarketplaceSelector(
                marketplaceTitleId = marketplaceTitleId,
                marketplaceIcon = marketplaceIcon,
                onClickMarketplace,
                modifier = Modifier.constrainAs(marketplaceRef) {
                    top.linkTo(buttonsRef.bottom, margin = 20.dp)
                    bottom.linkTo(parent.bottom, margin = 20.dp)
                    start.linkTo(parent.start, margin = 60.dp)
                    end.linkTo(parent.end, margin = 60.dp)
                }
            )
        }
    }
}

/**
 * The drawable is fixed. The string resource gives screen readers a label. The caller's modifier
 * supplies the position and width.
 */
@Composable
fun AppLogo(modifier: Modifier) {
    Image(
        painter = painterResource(R.drawable.logo_home),
        contentDescription = stringResource(R.string.accessibility_app_name),
        modifier = modifier
    )
}

/**
 * In each Text, fillMaxWidth followed by wrapContentWidth centres the line inside the full width.
 * The padding placed after them shrinks the width the text measures against (by 32 dp per side for
 * the title, 16 dp for the subtitle). TextAlign.Center keeps the wrapped lines centred as well.
 */
@Composable
fun TextBlock(
    title: String,
    subtitle: AnnotatedString,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 32.dp, top = 8.dp, end = 32.dp, bottom = 8.dp),
            color = colorResource(R.color.white),
            fontSize = 26.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
        )

        Text(
            text = subtitle,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
            color = colorResource(R.color.white),
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The signup button appears only when signupButtonIsVisible is true. The question text and the
 * login button are always shown. spacedBy puts 8 dp only between children that are actually
 * emitted, so hiding signup leaves no leading gap.
 */
@Composable
fun ButtonsSignupLogin(
    buttonSignUp: String,
    buttonLogin: String,
    signupButtonIsVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        if (signupButtonIsVisible) {
            // RoundedCornerShape(50) is a percentage of the smaller side, which gives the button
            // fully rounded, pill-shaped ends.
            Button(
                onClick = onClickSignup,
                modifier = Modifier.fillMaxWidth(0.6f),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.buttonSignupBackground)
                ),
                contentPadding = PaddingValues(12.dp),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }

        // Grouping the question with the login button keeps them together without the outer 8 dp
        // spacing between them.
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.home_question),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
                color = colorResource(R.color.white),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )
            // The transparent background together with the 1 dp white border draws only an outline
            // over the background image.
            OutlinedButton(
                onClick = onClickLogin,
                modifier = Modifier.fillMaxWidth(0.6f),
                border = BorderStroke(1.dp, Color.White),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.transparent)
                ),
                contentPadding = PaddingValues(12.dp),
            ) {
                Text(
                    text = buttonLogin,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }

    }
}

/**
 * Same structure as ButtonsSignupLogin, but the roles are styled the other way round. Signup is an
 * outlined transparent button with a 2 dp border, and login is drawn with GradientButton.
 */
@Composable
fun ButtonsSignupLoginForBrisatiaKids(
    buttonSignUp: String,
    buttonLogin: String,
    signupButtonIsVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    modifier: Modifier
) {
    // The brush runs from the first colour at the top to the second at the bottom, across the
    // height of whatever it fills.
    val gradient = Brush.verticalGradient(
        listOf(Color(0xFFFFD76C), Color(0xFFFCBD07))
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        if (signupButtonIsVisible) {
            OutlinedButton(
                onClick = onClickSignup,
                modifier = Modifier.fillMaxWidth(0.6f),
                border = BorderStroke(2.dp, Color.White),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.transparent)
                ),
                contentPadding = PaddingValues(12.dp),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }

        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.home_question),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
                color = colorResource(R.color.white),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
                letterSpacing = 0.1.sp
            )

            GradientButton(
                text = buttonLogin,
                textColor = Color.White,
                gradient = gradient,
                onClick = onClickLogin
            )
        }

    }
}

/**
 * contentPadding is zero, so the gradient Box fills the button right up to the border. The
 * button's surface clips it to the pill shape. The Box's own padding supplies the 16 dp and 10 dp
 * inner spacing. The elevation rises from 4 dp at rest to 6 dp while pressed.
 */
@Composable
fun GradientButton(
    text: String,
    textColor: Color,
    gradient: Brush,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = { onClick() },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 4.dp,
            pressedElevation = 6.dp,
            disabledElevation = 0.dp
        ),
        border = BorderStroke(2.dp, Color(0xFFDB9600)),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Transparent
        ),
        contentPadding = PaddingValues()
    ) {
        // background comes before fillMaxWidth and padding in the chain, so the gradient covers
        // the whole 60% width, padding included, not just the text.
        Box(
            modifier = Modifier
                .background(gradient)
                .fillMaxWidth(0.6f)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // The shadow is offset by half a pixel on each axis with an 8 px blur, so it reads as
            // a soft halo around the glyphs. fontSize and fontWeight given directly override the
            // values copied from the h4 style.
            Text(
                text = text,
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = 0.05.sp,
                style = MaterialTheme.typography.h4.copy(
                    shadow = Shadow(
                        color = Color(0xFFDB9600),
                        offset = Offset(0.5f, 0.5f),
                        blurRadius = 8f
                    )
                )
            )
        }
    }
}

/**
 * The whole row is one tap target: clickable is added to the caller's modifier, so its area is the
 * row's constrained bounds. It shows a fixed label, the chosen marketplace's name, its icon and an
 * arrow.
 */
@Composable
fun MarketplaceSelector(
    @StringRes marketplaceTitleId: Int,
    @DrawableRes marketplaceIcon: Int,
    onClickMarketplace: () -> Unit,
    modifier: Modifier
) {
    Row(
        modifier = modifier.clickable { onClickMarketplace() },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.home_marketplace_selector_label),
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W300,
            letterSpacing = 0.1.sp,
        )
        Text(
            text = stringResource(marketplaceTitleId),
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            letterSpacing = 0.1.sp,
        )
        // Both icons are forced to 20 by 20 dp, and Crop fills that square while keeping each
        // drawable's aspect ratio.
        Image(
            painter = painterResource(marketplaceIcon),
            contentDescription = "",
            modifier = Modifier
                .height(20.dp)
                .width(20.dp),
            contentScale = ContentScale.Crop
        )
        // The SrcAtop tint paints white only where the arrow drawable is opaque, so its shape and
        // transparency are kept.
        Image(
            painter = painterResource(R.drawable.ic_arrow_up),
            contentDescription = "",
            modifier = Modifier
                .height(20.dp)
                .width(20.dp),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(Color.White, BlendMode.SrcAtop)
        )
    }
}

/**
 * The preview uses fixed sample text, the non-kids button style, both visibility flags set to true
 * and no-op callbacks. It draws the background image first and then the content inside the same
 * theme block.
 */
@Preview(
    showBackground = true
)
@Composable
fun PreviewTop() {
    AppCompatTheme {
        ScreenBackgroundImages(R.drawable.home_slide_page_image_1)
        StartScreenContent(
            title = "Titulo",
            subtitle = "Um texto qualquer etc e etc!",
            marketplaceTitleId = R.string.marketplace_title_br,
            marketplaceIcon = R.drawable.ic_marketplace_br,
            signupButtonIsVisible = true,
            isBrisatiaKids = false,
            marketplaceIsVisible = true,
            onClickSignup = {},
            onClickLogin = {},
            onClickMarketplace = {},
        )
    }
}
