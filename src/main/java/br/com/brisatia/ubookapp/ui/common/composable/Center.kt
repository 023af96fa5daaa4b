package br.com.brisatia.ubookapp.ui.common.composable

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/** Centres its content in the space it is given. */
@Composable
fun Center(content: @Composable () -> Unit) = Box(contentAlignment = Alignment.Center) { content() }
