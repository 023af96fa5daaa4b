package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import kotlinx.coroutines.channels.Channel

/**
 * Content lambda for a ConstraintLayout driven by a motion-style transition; start and end hold
 * the constraint sets that the transition runs between.
 */
class StartScreenConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val title: String,
    private val subtitle: String,
    private val isBrisatiaKids: Boolean,
    private val signupButtonIsVisible: Boolean,
    private val onClickSignup: () -> Unit,
    private val onClickLogin: () -> Unit,
    private val marketplaceIsVisible: Boolean,
    private val marketplaceTitleId: Int,
    private val marketplaceIcon: Int,
    private val onClickMarketplace: () -> Unit
) {

    @Composable
    operator fun invoke() {
        with(scope) {
            // Writing the tracker on every composition makes readers of it see content
            // recomposing, so layout is redone even when no constraint changed.
            contentTracker.value = Unit
            // Only the first source is recorded; later compositions keep whatever source was set
            // before.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // Clears references and constraints from the previous pass so refs and guidelines are
            // rebuilt from scratch each time.
            reset()
            val createRefs = createRefs()
            val refLogo = createRefs.component1()
            val refTitle = createRefs.component2()
            val refSoSimple = createRefs.component3()
            val refMarketplaceSelector = createRefs.component4()
            // The two guidelines leave a band from 58% to 60% of the height: text sits above it,
            // buttons below.
            val topGuideline = createGuidelineFromTop(0.58f)
            val bottomGuideline = createGuidelineFromTop(0.6f)

            CheckOrientationCompose()

            AppLogo(
                modifier = Modifier
                    .constrainAs(refLogo) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(parent.top, margin = 8.dp)
                    }
                    .fillMaxWidth(fraction = 0.6f)
            )

            TextBlock(
                title = title,
                message = HtmlCompat
                    .fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    .toComposableAnnotatedString(),
                modifier = Modifier.constrainAs(refTitle) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(topGuideline, margin = 20.dp)
                }
            )

            if (isBrisatiaKids) {
                ButtonsSignupLoginForBrisatiaKids(
                    stringResource(R.string.button_start),
                    stringResource(R.string.button_login),
                    signupButtonIsVisible,
                    onClickSignup,
                    onClickLogin,
                    modifier = Modifier.constrainAs(refSoSimple) {
                        // The buttons are tied to both the guideline and the parent bottom with
                        // 82dp margins, so they centre in the space left between them.
                        top.linkTo(bottomGuideline, margin = 82.dp)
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
                    onClickSignup,
                    onClickLogin,
                    modifier = Modifier.constrainAs(refSoSimple) {
                        top.linkTo(bottomGuideline, margin = 82.dp)
                        start.linkTo(parent.start, margin = 60.dp)
                        end.linkTo(parent.end, margin = 60.dp)
                        bottom.linkTo(parent.bottom, margin = 82.dp)
                    }
                )
            }

            if (marketplaceIsVisible)
                MarketplaceSelector(
                    titleTextId = marketplaceTitleId,
                    iconRes = marketplaceIcon,
                    onClickListener = onClickMarketplace,
                    modifier = Modifier.constrainAs(refMarketplaceSelector) {
                        // Chained under the buttons; when hidden, its ref stays unconstrained and
                        // has no effect.
                        top.linkTo(refSoSimple.bottom, margin = 20.dp)
                        bottom.linkTo(parent.bottom, margin = 20.dp)
                        start.linkTo(parent.start, margin = 60.dp)
                        end.linkTo(parent.end, margin = 60.dp)
                    }
                )

            // Keyed on scope and channel so the same lambda survives recompositions and SideEffect
            // gets a stable callback.
            val setUpTransition = remember(scope, channel) {
                {
                    // Cloned so later edits to the live container do not change a set already
                    // stored or sent.
                    val rawLayout = RawConstraintSet(containerObject.clone())
                    if (start.value != null && end.value != null) { // Set up transition only when both start and end layout are set properly.
                        channel.trySend(rawLayout)
                    } else {
                        // The first snapshot fills both ends, so the transition starts as a no-op
                        // between identical sets.
                        start.value = rawLayout
                        end.value = start.value // default transition
                    }
                }
            }
            // Runs after each successful composition, when all constraints of this pass are in the
            // container.
            SideEffect(setUpTransition)
        }
    }
}
