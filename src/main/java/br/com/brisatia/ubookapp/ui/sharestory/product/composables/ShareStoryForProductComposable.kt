/*
 * Builds a full-screen Compose screen where the user picks a story background for a product and
 * shares it. The view model's listData and selectedIndex drive the screen. The selected item is
 * drawn full-bleed behind the controls as a colour gradient, a drawable image or a looping muted
 * video from assets, and a horizontal row of thumbnails changes the index through
 * setSelectedIndex. The screen creates one ExoPlayer per Context and passes it down to the video
 * background; it is paused and resumed with the lifecycle and released when the screen leaves
 * composition. The share button reads the current item from the view model and hands it to
 * onSharePressed.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composable.Center
import br.com.brisatia.ubookapp.ui.common.composable.repeatingClickable
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.compose.AsyncImage
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper

/**
 * Tela Compartilhar no Story.
 */
@Composable
fun ScreenShareStoryForProduct(
    viewModel: ShareStoryForProductViewModel,
    onSharePressed: (item: ShareStoryItem) -> Unit,
    onBackPressed: () -> Unit
) {
    val currentContext = LocalContext.current

    // Snapshot of the items for this composition; it stays null until the view model holds a list,
    // and then the thumbnail row is simply empty.
    val list: List<ShareStoryItem>? = viewModel.listData.collectAsState().value?.toList()
    val scrollState = rememberScrollState()
    // The thumbnail slot width depends on how many items there are; a null list passes a count of
    // 0.
    val itemWidth = UIUtil.cellWidthThatFitScreen(36f + 44f, list?.size ?: 0, 0f, 12f)
    val selectedItemIndex = viewModel.selectedIndex.collectAsState().value
    // The player listener below only ever sets this to true, on the first transition into playing.
    // From then on the video layer in VideoPlayer stays visible for the rest of the screen's life.
    val exoPlayerIsPlaying = remember { mutableStateOf(false) }

    // Keyed on the Context, so recompositions reuse the same player. REPEAT_MODE_ALL loops each
    // clip, and volume 0 keeps the background silent.
    val exoPlayer = remember(currentContext) {
        ExoPlayer.Builder(currentContext).build().apply {
            repeatMode = ExoPlayer.REPEAT_MODE_ALL
            volume = 0f
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    if (isPlaying) {
                        exoPlayerIsPlaying.value = true
                    }
                }
            })
        }
    }

    // rememberUpdatedState lets the effect read the current lifecycle owner without restarting.
    // The effect itself restarts only when a new player is built.
    val currentLifecycleOwner by rememberUpdatedState(newValue = LocalLifecycleOwner.current)
    DisposableEffect(exoPlayer) {
        val lifecycle = currentLifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Pausing the screen stops playback without discarding the prepared media, so
                // ON_RESUME can continue from the same position.
                Lifecycle.Event.ON_PAUSE -> exoPlayer.playWhenReady = false
                Lifecycle.Event.ON_RESUME -> exoPlayer.playWhenReady = true
                else -> {}
            }
        }

        lifecycle.addObserver(observer)

        // Runs when the screen leaves composition or the player is rebuilt for a new Context. The
        // observer is removed first so no lifecycle event can touch the player after release; a
        // released player cannot be prepared again.
        onDispose {
            lifecycle.removeObserver(observer)
            exoPlayer.stop()
            exoPlayer.release()
        }
    }

    CheckOrientationCompose()

    // Surface stacks its children, so later children draw over earlier ones: the background first,
    // then the bottom gradient, then the controls.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black,
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            ItemShareStoryBackground(viewModel, selectedItemIndex, exoPlayer, exoPlayerIsPlaying)
        }
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The weighted spacer pushes a 180dp transparent-to-black gradient to the bottom
                // edge, so the white thumbnails and button stay readable over any background.
                Spacer(modifier = Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black
                                )
                            )
                        )
                )
            }
        }
        // Only the controls get systemBarsPadding; the background and gradient layers above still
        // run under the status and navigation bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .background(Color.Transparent),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppBar(onBackPressed = onBackPressed)
            // Equal weights on the spacers before and after the cover keep it vertically centred
            // between the app bar and the bottom controls.
            Spacer(modifier = Modifier.weight(1f))
            // The integer resource value is passed as a Float and used as a dp width by
            // ProductCoverImage.
            ProductCoverImage(
                product = viewModel.product,
                width = Kite.integer.get(R.integer.cover_image_size_for_share_story_for_product).toFloat()
            )
            Spacer(modifier = Modifier.weight(1f))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {
                    // Each thumbnail compares its own index with the collected selection. A click
                    // writes the index back to the view model, and the new selectedIndex value
                    // recomposes both this row and the background.
                    list?.forEachIndexed { index, item ->
                        ItemShareStoryOption(item, itemWidth, index == selectedItemIndex) {
                            viewModel.setSelectedIndex(index)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.End,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The click handler reads the view model's current values at click time
                        // rather than the snapshot taken during composition; when listData holds
                        // null, nothing is shared.
                        Button(
                            onClick = {
                                viewModel.listData.value?.get(viewModel.selectedIndex.value)
                                    ?.let { onSharePressed(it) }
                            },
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp
                            ),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                                contentColor = Color.White
                            ),
                            content = {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The box takes the row's height and a 1:1 ratio, giving the
                                    // 20dp share icon a square slot before the label.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .aspectRatio(1f)
                                    ) {
                                        Center(
                                            content = {
                                                Image(
                                                    painter = painterResource(id = R.drawable.ic_share_story_for_product_share),
                                                    contentDescription = null,
                                                    modifier = Modifier
                                                        .width(20.dp)
                                                        .height(20.dp)
                                                )
                                            }
                                        )
                                    }
                                    Text(
                                        modifier = Modifier.padding(start = 8.dp),
                                        text = stringResource(id = R.string.word_save_image),
                                        maxLines = 1,
                                    )
                                }
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Shows the product cover: podcasts are square, and other products are drawn 1.5 times as tall as
 * wide. For example, width 100 gives a 100 by 150 dp box. The URL asks the server for an image
 * sized by a separate integer resource, with the same shape rule. ContentScale.FillBounds
 * stretches whatever arrives to exactly that box.
 */
@Composable
fun ProductCoverImage(
    product: Product,
    width: Float = 100f,
    contentDescription: String? = stringResource(id = R.string.accessibility_product_cover_image),
) {
    val isPodcast = ProductHelper.isPodcastType(product)
    val imageSize = if (isPodcast) {
        Size(width, width)
    } else {
        Size(width, width * 1.5f)
    }
    val urlSize = integerResource(id = R.integer.cover_image_size_url_for_share_story_for_product)
    val id = product.catalogId
    val type = product.catalogType
    val name = product.coverImage
    // The non-podcast height is truncated to an Int. For example, urlSize 201 gives 201 × 1.5 =
    // 301.5, which becomes 301.
    val imageUrl = AppUtil.getImageUrlFromNameAndSize(
        catalogId = id,
        catalogType = type,
        coverImage = name,
        width = urlSize,
        height = if (isPodcast) urlSize else (urlSize * 1.5f).toInt()
    )
    AsyncImage(
        model = imageUrl,
        contentDescription = contentDescription,
        modifier = Modifier
            .width(imageSize.width.dp)
            .height(imageSize.height.dp)
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(2.dp))
            .clip(RoundedCornerShape(2.dp)),
        contentScale = ContentScale.FillBounds
    )
}

/**
 * Collects listData on its own and draws the item at index; when listData holds null, no
 * background is drawn and the black Surface shows through. The when over the three item types
 * covers every case listed here.
 */
@Composable
fun ItemShareStoryBackground(
    viewModel: ShareStoryForProductViewModel,
    index: Int,
    exoPlayer: ExoPlayer,
    exoPlayerIsPlaying: MutableState<Boolean>
) {
    val item: ShareStoryItem? = viewModel.listData.collectAsState().value?.get(index)
    item?.let {
        when (it.type) {
            ShareStoryItemType.COLOR -> BackgroundOfTypeColor(item)
            ShareStoryItemType.IMAGE -> BackgroundOfTypeImage(item)
            ShareStoryItemType.VIDEO -> BackgroundOfTypeVideo(item, exoPlayer, exoPlayerIsPlaying)
        }
    }
}

/**
 * Uses the first two entries of item.colors as the top and bottom of a vertical gradient.
 * android.graphics.Color.parseColor throws IllegalArgumentException for a string it cannot parse.
 */
@Composable
private fun BackgroundOfTypeColor(item: ShareStoryItem) {
    AnimatedVisibility(true, enter = fadeIn(), exit = fadeOut()) {
        val colors = listOf(
            Color(android.graphics.Color.parseColor(item.colors[0])),
            Color(android.graphics.Color.parseColor(item.colors[1]))
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = colors
                    )
                )
        )
    }
}

@Composable
private fun BackgroundOfTypeImage(item: ShareStoryItem) {
    val currentContext = LocalContext.current
    // Resolves the drawable by its name at runtime. getIdentifier returns 0 when no drawable has
    // that name, and painterResource cannot load id 0.
    val img = currentContext.resources.getIdentifier(item.image, "drawable", currentContext.packageName)
    AnimatedVisibility(true, enter = fadeIn(), exit = fadeOut()) {
        Image(
            painter = painterResource(img),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun BackgroundOfTypeVideo(
    item: ShareStoryItem,
    player: ExoPlayer,
    isPlaying: MutableState<Boolean>
) {
    VideoPlayer(exoPlayer = player, item = item, isPlaying)
}

/**
 * Draws the item's still image as a cover first, then fades the PlayerView in on top once
 * exoPlayerIsPlaying becomes true, so there is no black frame while the video loads. The player is
 * passed in and shared; this function only feeds it media.
 */
@Composable
fun VideoPlayer(exoPlayer: ExoPlayer, item: ShareStoryItem, exoPlayerIsPlaying: MutableState<Boolean>) {

    val currentContext = LocalContext.current
    val img = currentContext.resources.getIdentifier(item.image, "drawable", currentContext.packageName)

    // The PlayerView is remembered per Context and bound to the shared player. Controls and
    // artwork are turned off, and RESIZE_MODE_ZOOM fills the screen by cropping rather than
    // letterboxing.
    val playerView = remember(currentContext) {
        PlayerView(currentContext).apply {
            player = exoPlayer
            useArtwork = false
            useController = false
            controllerAutoShow = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            hideController()
        }
    }

    // Keyed on the item, so selecting a different video replaces the media source on the same
    // player instead of creating a new one. Recomposing with the same item does not restart the
    // clip.
    LaunchedEffect(item) {

        // The clip is loaded from the app's assets, under the path joined from "share-story" and
        // item.video.
        val source = "asset:///" + FileHelper.join("share-story", item.video)
        val mediaItem = MediaItem.fromUri(source)

        val http = DefaultHttpDataSource.Factory()
        http.setUserAgent("Sample Player")
        http.setTransferListener(null)
        http.setConnectTimeoutMs(8000)
        http.setReadTimeoutMs(8000)
        http.setAllowCrossProtocolRedirects(true)

        val dataSourceFactory = DefaultDataSource.Factory(currentContext, http)
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mediaItem)
        // prepare() loads the source, and playWhenReady starts playback once it is ready. The
        // lifecycle observer in ScreenShareStoryForProduct later toggles playWhenReady on pause
        // and resume.
        exoPlayer.apply {
            setMediaSource(mediaSource)
            prepare()
            playWhenReady = true
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(img),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Reading exoPlayerIsPlaying.value here makes the player listener's write trigger
        // recomposition, so the video fades in over the still image.
        AnimatedVisibility(exoPlayerIsPlaying.value, enter = fadeIn(), exit = fadeOut()) {
            // The factory returns the remembered view, so the same PlayerView instance is attached
            // rather than a new one being built.
            AndroidView(
                factory = { playerView },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Each option gets a slot widthBox dp wide with a fixed 70 by 100 dp area. That area matches the
 * selected thumbnail size, so the row height does not change when the selection moves between the
 * 50 by 80 and 70 by 100 sizes. Taps are handled by the Column's clickable, which forwards to
 * onClick.
 */
@Composable
private fun ItemShareStoryOption(
    item: ShareStoryItem,
    widthBox: Float,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(widthBox.dp)
            .clickable(onClick = { onClick() }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .width(70.dp)
                .height(100.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (item.type) {
                ShareStoryItemType.COLOR -> ItemOfTypeColor(item, isSelected)
                ShareStoryItemType.IMAGE -> ItemOfTypeImage(item, isSelected)
                ShareStoryItemType.VIDEO -> ItemOfTypeVideo(item, isSelected)
            }
        }
    }
}

/**
 * Gradient swatch from the item's first two colours. When selected it grows from 50×80 to 70×100
 * dp and its white border thickens from 1 to 2 dp. The same parseColor rule as
 * BackgroundOfTypeColor applies.
 */
@Composable
fun ItemOfTypeColor(item: ShareStoryItem, isSelected: Boolean) {
    Box(
        modifier = Modifier
            .width(if (isSelected) 70.dp else 50.dp)
            .height(if (isSelected) 100.dp else 80.dp)
            .clip(shape = RoundedCornerShape(6.dp))
            .border(
                width = if (isSelected) 2.dp else 1.dp,
                color = Color.White,
                shape = RoundedCornerShape(6.dp)
            )
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(android.graphics.Color.parseColor(item.colors[0])),
                        Color(android.graphics.Color.parseColor(item.colors[1]))
                    )
                )
            )
            .repeatingClickable(
                interactionSource = remember { MutableInteractionSource() },
                enabled = true)
    )
}

/**
 * Drawable thumbnail looked up by item.image, using the same size and border rule as the colour
 * swatch. Cropping keeps the image's aspect ratio at either size.
 */
@Composable
fun ItemOfTypeImage(item: ShareStoryItem, isSelected: Boolean) {
    val currentContext = LocalContext.current

    Image(
        painter = painterResource(
            currentContext.resources.getIdentifier(
                item.image,
                "drawable",
                currentContext.packageName
            )
        ),
        contentDescription = "",
        modifier = Modifier
            .width(if (isSelected) 70.dp else 50.dp)
            .height(if (isSelected) 100.dp else 80.dp)
            .clip(shape = RoundedCornerShape(6.dp))
            .border(
                width = if (isSelected) 2.dp else 1.dp,
                color = Color.White,
                shape = RoundedCornerShape(6.dp)
            )
            .repeatingClickable(
                interactionSource = remember { MutableInteractionSource() },
                enabled = true),
        contentScale = ContentScale.Crop
    )
}

/**
 * Video options show the item's still drawable with a 25dp play icon laid over it inside Center.
 * They use the same selected and unselected sizes as the other thumbnails; the video itself plays
 * only in the background.
 */
@Composable
fun ItemOfTypeVideo(item: ShareStoryItem, selected: Boolean) {
    val currentContext = LocalContext.current
    val img = currentContext.resources.getIdentifier(item.image, "drawable", currentContext.packageName)
    Center(
        content = {
            Image(
                painter = painterResource(
                    img
                ),
                contentDescription = "",
                modifier = Modifier
                    .width(if (selected) 70.dp else 50.dp)
                    .height(if (selected) 100.dp else 80.dp)
                    .clip(shape = RoundedCornerShape(6.dp))
                    .border(
                        width = if (selected) 2.dp else 1.dp,
                        color = Color.White,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .repeatingClickable(
                        interactionSource = remember { MutableInteractionSource() },
                        enabled = true),
                contentScale = ContentScale.Crop
            )
            Image(
                painter = painterResource(id = R.drawable.ic_share_story_for_product_play),
                contentDescription = "",
                modifier = Modifier
                    .width(25.dp)
                    .height(25.dp)
            )
        }
    )
}

/**
 * Transparent bar with 14dp of vertical padding. Only the back icon is clickable, and it calls
 * onBackPressed.
 */
@Composable
fun AppBar(onBackPressed: () -> Unit) {
    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 14.dp)
            .fillMaxWidth()
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(id = R.string.accessibility_back_button),
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable(onClick = { onBackPressed() }),
            tint = Color.White
        )
    }
}

/**
 * Renders the screen inside AppCompatTheme with a view model supplied by FakeViewModel and no-op
 * callbacks for share and back.
 */
@Composable
private fun Preview(@PreviewParameter(provider = FakeViewModel::class) viewModel: ShareStoryForProductViewModel) {
    AppCompatTheme(content = {
        ScreenShareStoryForProduct(
            viewModel,
            onSharePressed = {},
            onBackPressed = {}
        )
    })
}
