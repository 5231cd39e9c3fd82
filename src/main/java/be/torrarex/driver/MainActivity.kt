/*
 * Shows the driver app's Compose UI, choosing between the login, rides and expense screens from
 * the main view model's signed-in flag and a saveable local flag. The main view model owns sign-in
 * and ride state. The expense view model is loaded each time its screen opens, and its sign-out
 * signal triggers a refresh of the main state. Returning to the app while signed in also
 * refreshes.
 */
package be.torrarex.driver

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()
    /**
     * Both view models are scoped to this activity, so their state outlives configuration changes
     * while the Compose tree is rebuilt.
     */
    private val expenseViewModel: ExpenseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent bars with the light style let content draw behind them, with dark system
        // icons.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        setContent {
            MaterialTheme {
                val state by viewModel.state.collectAsStateWithLifecycle()
                var showExpenses by rememberSaveable { mutableStateOf(false) }
                // showExpenses survives recreation, but it only applies while signed in. Sign-out
                // closes the expense screen, so the next sign-in opens the rides.
                if (state.signedIn && showExpenses) {
                    val expenseState by expenseViewModel.state.collectAsStateWithLifecycle()
                    // Back returns to the rides instead of leaving the activity.
                    BackHandler { showExpenses = false }
                    ExpenseScreen(
                        state = expenseState,
                        onSave = expenseViewModel::save,
                        onSavedSeen = expenseViewModel::savedMessageSeen,
                        onBack = { showExpenses = false },
                    )
                    // Déconnexion décidée dans l'écran des dépenses : remonter à la connexion
                    LaunchedEffect(expenseState.signedOut) {
                        // The main view model's state decides between rides and login, so it is
                        // refreshed rather than switching screens here.
                        if (expenseState.signedOut) viewModel.refresh()
                    }
                } else if (state.signedIn) {
                    RidesScreen(
                        state = state,
                        onRefresh = viewModel::refresh,
                        onAdvance = viewModel::advance,
                        onAddNote = viewModel::addNote,
                        onOpenExpenses = {
                            expenseViewModel.load()
                            showExpenses = true
                        },
                        onLogout = viewModel::logout,
                    )
                } else {
                    // This runs each time the login branch enters composition.
                    LaunchedEffect(Unit) { showExpenses = false }
                    LoginScreen(state = state, onLogin = viewModel::login)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Actualisation immédiate au retour sur l'application
        if (viewModel.state.value.signedIn) viewModel.refresh()
    }
}
