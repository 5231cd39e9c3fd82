/*
 * Renders one ride of a lazy list, chosen by index, as a RideCard. It marks whether the ride is
 * the shared one and passes on the screen's loading flag. The advance and note actions are
 * remembered per callback and ride, so recomposition reuses the same action objects until either
 * of them changes. The index must be within items.
 */
package be.torrarex.driver

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import be.torrarex.driver.data.Ride

internal class RideItemContent(
    private val items: List<Ride>,
    private val state: MainState,
    private val onAdvance: (String) -> Unit,
    private val onNote: (String, String, (Boolean) -> Unit) -> Unit,
    private val sharedRideId: State<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ride = items[index]
        val shared = sharedRideId.value == ride.id
        val advance = remember(onAdvance, ride) { RideAdvanceAction(onAdvance, ride) }
        val note = remember(onNote, ride) { RideNoteAction(onNote, ride) }
        RideCard(
            ride,
            shared,
            state.loading,
            advance,
            note,
        )
    }
}
