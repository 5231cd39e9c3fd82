package be.torrarex.driver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import be.torrarex.driver.location.LocationService

/** Les courses du jour, tant qu'un jeton est gardé. */
@Composable
fun RidesScreen(
    state: MainState,
    onRefresh: () -> Unit,
    onAdvance: (String) -> Unit,
    onAddNote: (String, String, (Boolean) -> Unit) -> Unit,
    onOpenExpenses: () -> Unit,
    onLogout: () -> Unit,
) {
    val sharedRideId = LocationService.sharedRideId.collectAsStateWithLifecycle()
    val rides = state.rides
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.rides_title), style = MaterialTheme.typography.headlineSmall)
        Row {
            TextButton(onClick = onRefresh, content = ComposableSingletons.MainActivityKt.refreshText)
            TextButton(onClick = onOpenExpenses, content = ComposableSingletons.MainActivityKt.expensesText)
            TextButton(onClick = onLogout, content = ComposableSingletons.MainActivityKt.logoutText)
        }
        if (state.error != null) Text(state.error, color = MaterialTheme.colorScheme.error)
        if (rides.isEmpty() && !state.loading) Text(stringResource(R.string.rides_empty))
        val content = RideItemContent(rides, state, onAdvance, onAddNote, sharedRideId)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                rides.size,
                RideItemKey({ it.id }, rides),
                RideItemContentType(RideItemNoContentType, rides),
            ) { index -> content(this, index) }
        }
    }
}
