/*
 * Shows a black, vertically scrolling list of marketplaces taken from the view model's listData
 * state, under a bar with a back arrow and a centred title. The list is ordered by each entry's
 * localized title. For each entry, the drawable and string resource ids are looked up by name at
 * composition time. Tapping a row first records the choice in the view model and then runs the
 * caller's navigation callback.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Marketplace

@Composable
fun ScreenMarketplace(
    viewModel: StartMarketplaceViewModel,
    onClickMarketplace: () -> Unit,
    onBackPressed: () -> Unit
) {
    
    // collectAsState subscribes to listData, so the screen recomposes whenever a new value is
    // emitted. A null value leaves marketplaces null, and the list is then skipped entirely.
    val marketplaces = viewModel.listData.collectAsState().value?.toList()

    val context = LocalContext.current
    val resources = context.resources
    val scrollState = rememberScrollState()
    CheckOrientationCompose()

    Scaffold(
        topBar = {
            AppBar(onBackPressed = onBackPressed)
        },
        content = { paddingValues: PaddingValues ->
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues = paddingValues),
            ) {
                // verticalScroll uses the remembered scrollState, so the position survives
                // recomposition. Long lists scroll inside the space the Scaffold leaves below the
                // bar.
                Column(
                    modifier = Modifier
                        .background(Color.Black)
                        .fillMaxHeight()
                        .verticalScroll(state = scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    
                    // Inside run the unsorted list is the receiver, so lastIndex below belongs to
                    // it. Sorting keeps the size, so the last sorted index still matches.
                    marketplaces?.run {
                        sortedBy {
                            // The sort key is the text returned by Kite.string for the id of
                            // "marketplace_title_<title>". For a title of "abc" that is the
                            // resource named marketplace_title_abc. getIdentifier returns 0 when
                            // no such name exists.
                            Kite.string[
                                resources.getIdentifier("marketplace_title_${it.title}", "string", context.packageName)
                            ]
                        }.forEachIndexed { index: Int, marketplace: Marketplace ->

                            val resourcesImage = resources.getIdentifier(
                                "ic_marketplace_${marketplace.imageResource}",
                                "drawable",
                                context.packageName
                            )

                            // This builds the same resource name as the sort key, so the displayed
                            // titles follow the sorted order.
                            val resourcesTitle = resources.getIdentifier(
                                "marketplace_title_${marketplace.title}",
                                "string",
                                context.packageName
                            )

                            // With three entries lastIndex is 2, so only the row at index 2 gets
                            // isLast = true and is drawn without a trailing divider.
                            val isLast = (index == lastIndex)

                            ItemMarketplace(
                                onClick = {
                                    viewModel.selectMarketplace(
                                        marketplace = marketplace
                                    )
                                    onClickMarketplace.invoke()
                                },
                                imageRes = resourcesImage,
                                titleRes = resourcesTitle,
                                isLast = isLast
                            )
                        }
                    }
                }
             }
        }
    )
}

@Composable
fun AppBar(
    onBackPressed: () -> Unit
) {
    // Box stacks its children at TopStart. The icon sits over the start of the full-width Text, so
    // the title is centred across the whole bar rather than in the space after the icon.
    Box(
        Modifier
            .background(Color.Black)
            .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 14.dp),
        
        contentAlignment = Alignment.TopStart
    ){

         Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.accessibility_back_button),
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable {
                    onBackPressed.invoke()
                },
            tint = Color.White,
        )
        
        Text(
            text = stringResource(R.string.title_activity_marketplace_list),
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight(500),
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws one tappable row with an icon and a title, followed by a divider unless it is the last
 * row. imageRes and titleRes must be existing resource ids, because painterResource and
 * stringResource load them directly.
 */
@Composable
internal fun ItemMarketplace(
    onClick: () -> Unit,
    imageRes: Int,
    titleRes: Int,
    isLast: Boolean
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    onClick.invoke()
                }
                .padding(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = painterResource(imageRes),
                contentDescription = "",
                modifier = Modifier
                    .width(24.dp)
                    .align(Alignment.CenterVertically)
            )
            
            Text(
                text = stringResource(titleRes),
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier
                    .padding(start = 12.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .align(Alignment.CenterVertically),
                letterSpacing = 0.1.sp,
            )
        }

        // The divider appears only between rows, so no line is drawn under the final entry.
        if (! isLast){
            Divider(
                color = Color.DarkGray,
                thickness = 1.dp
            )
        }
    }
}
