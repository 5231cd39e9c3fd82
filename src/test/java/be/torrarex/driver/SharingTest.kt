/*
 * Drives the app's location sharing end to end under Robolectric against the stub server. Helpers
 * grant permissions, hand the app's start request to a real LocationService and feed it GPS fixes.
 * Each test then checks the positions the stub recorded and the service's shared ride id. The
 * tests cover starting through a ride's departure step, stopping by hand, the server ending the
 * sharing, and a refused permission.
 */
package be.torrarex.driver

import android.Manifest
import android.app.Notification
import android.app.Service
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import be.torrarex.driver.location.LocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SharingTest : AppTest() {
    /**
     * A getter, so each read sees the positions the stub has stored so far; the stub appends one
     * object per accepted position post, tagged with its ride_id.
     */
    private val positions get() = stub.state.getJSONArray("positions")

    private fun allowEverything() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        // Also exempts the app from battery optimizations, so tests that call this start with
        // every permission and setting the sharing might ask for already given.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    /** Runs the service that the app asked Android to start. */
    private fun runStartedService(): Service {
        // Robolectric only records startService requests and does not run them. This waits with
        // peek, which leaves the request queued, then takes it with nextStartedService and runs
        // the service by hand with flags 0 and start id 1.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        return Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService)
            .create()
            .startCommand(0, 1)
            .get()
    }

    /**
     * Hands a GPS fix to the shadow location manager, which passes it on to the registered
     * location listeners.
     */
    private fun moveTo(lat: Double, lng: Double) =
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lng
            },
        )

    @Test
    fun departingSharesThePositionsUntilStopped() {
        allowEverything()
        showRide("r1")
        // "Leave" and "On the way" are the stub's English labels for the step that leads to
        // on_the_way and for that status.
        tap("Leave")
        waitFor(text(R.string.confirm_text_ask))
        click(text(R.string.dialog_continue))
        waitFor(text(R.string.detail_status, "On the way"))
        val service = runStartedService()
        assertEquals(
            text(R.string.notification_title),
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE),
        )
        waitFor(text(R.string.share_stop))
        moveTo(50.85, 4.35)
        // A position reaches the stub only after the service is running and has received the fix,
        // hence the wait rather than a direct check.
        waitUntil { positions.length() == 1 }
        assertEquals("r1", positions.getJSONObject(0).getString("ride_id"))
        assertEquals(50.85, positions.getJSONObject(0).getDouble("lat"), 1e-9)
        tap(text(R.string.share_stop))
        waitFor(text(R.string.share_start))
        // Stopping is checked on both sides: no ride is shared any more, and the app asked Android
        // to stop the service.
        assertNull(LocationService.sharedRideId.value)
        assertNotNull(shadowOf(app).nextStoppedService)
    }

    @Test
    fun rideNoLongerFollowedStopsTheSharing() {
        allowEverything()
        showRide("r2")
        tap(text(R.string.share_start))
        val service = runStartedService()
        assertEquals("r2", LocationService.sharedRideId.value)
        // The stub answers a position post either with followed false or with a 422 when the
        // ride's status is not trackable. Either answer is expected to end the sharing, with the
        // service clearing the shared ride and stopping itself.
        moveTo(50.46, 4.86)
        waitUntil { LocationService.sharedRideId.value == null }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun refusedPermissionShowsDeniedAndStartsNothing() {
        // No allowEverything here, so tapping share makes the activity ask for permissions, which
        // Robolectric records instead of showing.
        val scenario = signedIn()
        scrollTo("r3")
        tap(text(R.string.share_start))
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            // Answers the recorded request as if the user refused every permission in it.
            activity.onRequestPermissionsResult(
                request.requestCode,
                request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
            )
        }
        waitFor(text(R.string.denied_title))
        // A refusal must leave no service start request behind.
        assertNull(shadowOf(app).nextStartedService)
        click(text(R.string.dialog_cancel))
        waitFor(text(R.string.share_start))
    }
}
