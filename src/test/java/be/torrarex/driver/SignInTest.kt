/*
 * Checks sign-in, reuse of a stored session, sign-out and failed calls against the stub server. It
 * reads the first account's token list in the stub's state to see what the server issued or
 * revoked, and Session(app).token to see what the app kept.
 */
package be.torrarex.driver

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import be.torrarex.driver.data.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignInTest : AppTest() {
    /**
     * The stub appends a new random token here on each login and removes the matching one on
     * sign-out.
     */
    private val tokens get() = stub.state.getJSONArray("accounts").getJSONObject(0).getJSONArray("tokens")

    @Test
    fun signInStoresTheTokenAndShowsTheRides() {
        signedIn()
        assertEquals(tokens.getString(0), Session(app).token)
    }

    @Test
    fun storedTokenOpensTheRidesAndResumingReloadsThem() {
        val first = signedIn()
        first.close()
        val again = launch()
        waitFor("TRX-1001")
        compose.onAllNodesWithText(text(R.string.login_button)).assertCountEquals(0)
        // Changes the ride directly in the stub's state, so only a fresh load from the server can
        // show the new status.
        ride("r1").put("status", "on_site")
        // Going down to CREATED and back to RESUMED runs the activity's resume path again.
        again.moveToState(Lifecycle.State.CREATED)
        again.moveToState(Lifecycle.State.RESUMED)
        waitFor(text(R.string.detail_status, "On site"))
    }

    @Test
    fun signOutStopsTellsTheServerAndForgetsTheToken() {
        signedIn()
        click(text(R.string.rides_logout))
        waitFor(text(R.string.login_button))
        assertNull(Session(app).token)
        // Proves the sign-out reached the server, which dropped the token.
        assertEquals(0, tokens.length())
    }

    @Test
    fun refusedOrUnreachableSignInShowsWhy() {
        signIn(password = "wrong")
        // This is the stub's refusal message for bad credentials, shown as the server sent it.
        waitFor("Ces identifiants ne correspondent à aucun compte.")
        assertNull(Session(app).token)
        goOffline()
        click(text(R.string.login_button))
        waitFor(text(R.string.error_no_connection))
    }

    @Test
    fun unauthorizedCallSignsOutLocally() {
        signedIn()
        // Every later call now gets the stub's 401 answer.
        revokeTokens()
        click(text(R.string.rides_refresh))
        waitFor(text(R.string.login_button))
        assertNull(Session(app).token)
    }
}
