package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Placement step passed to layout; it defers to the measurer, which must already have measured
 * these measurables.
 */
class StartScreenPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // Places children at positions the constraint solver computed.
        measurer.performLayout(scope, measurables)
    }
}
