package be.torrarex.driver

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RidesTest : AppTest() {
    private fun first(text: String) = compose.onAllNodesWithText(text).onFirst()

    @Test
    fun listShowsWhatEachRideHolds() {
        showRide("r1")
        waitFor("TRX-1001 · Shuttle Nord")
        waitFor(text(R.string.ride_time, "08:30"))
        waitFor(app.resources.getQuantityString(R.plurals.detail_stops, 1, 1))
        waitFor(text(R.string.detail_flight, "SN3101"))
        waitFor(text(R.string.detail_drivers, "Alex Martin (1-ABC-123), ?"))
        scrollTo("r2")
        waitFor("TRX-1002 · Navette Sud")
        // r2 (and r3 beside it) hold neither a PMR need nor a phone: no line, no call button.
        compose.onAllNodesWithText(text(R.string.detail_pmr, ""), substring = true).assertCountEquals(0)
        compose.onAllNodesWithText(text(R.string.call_customer)).assertCountEquals(0)
    }

    @Test
    fun advanceAsksFirstThenShowsTheNewStatus() {
        showRide("r3")
        tap("Arrived")
        waitFor(text(R.string.confirm_text, "TRX-1003", "Arrived"))
        click(text(R.string.dialog_cancel))
        waitFor(text(R.string.detail_status, "On the way"))
        assertEquals("on_the_way", ride("r3").getString("status"))
        tap("Arrived")
        click(text(R.string.dialog_continue))
        waitFor(text(R.string.detail_status, "On site"))
    }

    @Test
    fun noteIsSavedOrRefusedWhenBlank() {
        showRide("r1")
        first(text(R.string.note_label)).performScrollTo().performTextInput("Porte B")
        tap(text(R.string.note_add))
        waitFor("Sonner deux fois\nPorte B")
        // The field empties once the note is saved.
        compose.onAllNodesWithText("Porte B").assertCountEquals(0)
        tap(text(R.string.note_add))
        waitFor("La note est vide.")
    }

    @Test
    fun navigationAndCallOpenTheRidesLinks() {
        showRide("r1")
        val started = shadowOf(app)
        tap(text(R.string.go_pickup))
        assertEquals(ride("r1").getString("pickup_address"), started.nextStartedActivity.data!!.getQueryParameter("query"))
        tap(text(R.string.go_stop, 1))
        assertEquals("Avenue Louise 120, Bruxelles", started.nextStartedActivity.data!!.getQueryParameter("query"))
        tap(text(R.string.call_customer))
        val dial = started.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+32470123456", dial.dataString)
    }

    @Test
    fun offlineCallsShowTheirErrors() {
        showRide("r3")
        goOffline()
        click(text(R.string.rides_refresh))
        waitFor(text(R.string.error_load_rides) + " (ConnectException")
        tap("Arrived")
        click(text(R.string.dialog_continue))
        waitFor(text(R.string.error_advance))
        tap(text(R.string.note_add))
        waitFor(text(R.string.error_note_offline))
    }
}
