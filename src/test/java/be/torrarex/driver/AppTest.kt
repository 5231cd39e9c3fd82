package be.torrarex.driver

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import be.torrarex.driver.location.LocationService
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.DriverApiStub

/** Starts the Driver API stand-in for each test and launches MainActivity against it. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var stub: DriverApiStub
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun startStub() {
        // AndroidX's view-model factory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
        stub = DriverApiStub(File("stubs/seed.json"))
        System.setProperty("driver.api.url", stub.url)
    }

    @After
    fun stopStub() {
        scenarios.forEach { it.close() }
        LocationService.stop(app)
        stub.stop()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Points the app at a port where nothing listens. */
    fun goOffline() = System.setProperty("driver.api.url", "http://127.0.0.1:1/api/v1/driver/")

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the main looper until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still not so after 5 s" }
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)

    fun signIn(password: String = "secret"): ActivityScenario<MainActivity> = launch().also { logIn(password) }

    /** Fills the login screen that shows and submits it. */
    fun logIn(password: String = "secret") {
        type(text(R.string.login_email), " driver@example.be")
        type(text(R.string.login_password), password)
        click(text(R.string.login_button))
    }

    /** Signs in and waits for the rides. */
    fun signedIn(): ActivityScenario<MainActivity> = signIn().also { waitFor("TRX-1001") }

    /** Signs in and scrolls the list to the ride. */
    fun showRide(id: String) {
        signedIn()
        scrollTo(id)
    }

    fun scrollTo(id: String) = compose.onNode(hasScrollToKeyAction()).performScrollToKey(id)

    /** Clicks the first node with the text, scrolled into view. */
    fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    /** Revokes every token of the seed account on the server. */
    fun revokeTokens() {
        stub.state.getJSONArray("accounts").getJSONObject(0).put("tokens", JSONArray())
    }

    fun ride(id: String) = stub.state.getJSONArray("rides").let { rides ->
        (0 until rides.length()).map { rides.getJSONObject(it) }.first { it.getString("id") == id }
    }
}
