/*
 * Draws a black panel with rounded top corners that holds a bold title and a horizontally
 * scrolling row of share options, each an icon above a caption. ScreenShare reads the view model's
 * list as state, copies it to a list, works out one cell width from the item count and hands each
 * item to ItemShareOption. A tap on a cell calls onItemSelected with that item. The preview wraps
 * the screen in AppCompatTheme and takes its view model from FakeViewModel.
 */
package br.com.brisatia.ubookapp.ui.share.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composable.repeatingClickable
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.utils.UIUtil

import com.google.accompanist.appcompattheme.AppCompatTheme

@Composable
fun ScreenShare(
    viewModel: ShareViewModel,
    onItemSelected: (shareItem: ShareItem) -> Unit
) {
    // Reading the state here recomposes the screen whenever the list changes. A null value gives a
    // null list, so the row stays empty.
    val listData = viewModel.listData.collectAsState().value?.toList()
    val scrollState = rememberScrollState()
    // With a null list the item count passed is 0. Every option gets the returned value as its dp
    // width, so all cells are the same width, and that width depends on how many items there are.
    val itemSize = UIUtil.cellWidthThatFitScreen(80.0f, listData?.size ?: 0, 0f, 16f)
    CheckOrientationCompose()
    // The clip comes before the background, so the black fill follows the 12dp top corners while
    // the bottom corners stay square.
    Box(
        Modifier
            .clip(RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp))
            .background(Color.Black)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                modifier = Modifier
                    .padding(0.dp, 24.dp, 0.dp, 0.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.title_share),
                color = Color.White,
                fontSize = 18.sp,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.requiredHeight(10.dp))
            // Options that do not fit run off the side and can be scrolled to. The scroll state is
            // remembered, so the position survives recomposition.
            Row(
                modifier = Modifier.horizontalScroll(scrollState),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                listData?.forEach { item ->
                    ItemShareOption(
                        icon = item.image,
                        title = item.title,
                        itemSize = itemSize
                    ) {
                        // The lambda captures the whole ShareItem, so the caller gets the same
                        // object that was shown.
                        onItemSelected(item)
                    }
                }
            }
        }
    }
}

@Composable
private fun ItemShareOption(
    icon: Int,
    title: String,
    itemSize: Float,
    onClick: () -> Unit
) {
    // The surface is transparent, so the panel's black background shows behind each option.
    Surface(
        modifier = Modifier.repeatingClickable(remember { MutableInteractionSource() }, true),
        color = Color.Transparent
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // The clickable modifier comes before the padding, so the 16dp inset is still part of
            // the tap area. The fixed width keeps every cell the same size whatever the caption
            // length.
            Column(
                modifier = Modifier
                    .width(itemSize.dp)
                    .clickable { onClick() }
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon is 44dp wide inside the cell. With a 16dp inset on each side, the cell
                // needs at least 76dp of width to show it without squeezing.
                Image(
                    modifier = Modifier
                        .width(44.dp)
                        .align(Alignment.CenterHorizontally),
                    painter = painterResource(icon),
                    contentDescription = ""
                )
                Text(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .align(Alignment.CenterHorizontally),
                    text = title,
                    color = Color.White,
                    fontSize = 10.sp,
                    letterSpacing = 0.1.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) viewModel: ShareViewModel
) = AppCompatTheme {
    // The empty trailing lambda stands in for onItemSelected, so taps in the preview do nothing.
    ScreenShare(
        viewModel = viewModel
    ) {}
}
