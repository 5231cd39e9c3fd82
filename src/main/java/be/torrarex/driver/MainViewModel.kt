package be.torrarex.driver

import android.app.Application
import android.os.Build

import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import be.torrarex.driver.data.AdvanceResult
import be.torrarex.driver.data.DriverApi
import be.torrarex.driver.data.LoginResult
import be.torrarex.driver.data.NoteResult
import be.torrarex.driver.data.RidesResult
import be.torrarex.driver.data.Session
import be.torrarex.driver.location.LocationService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Le cerveau de l'appli. Il parle au serveur via [api], garde le jeton dans [session], et
 * expose un état observable.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val session = Session(application)
    private val api = DriverApi(session)

    /**
     * Starts from the stored session, so a saved token opens the app already signed in.
     */
    private val _state = MutableStateFlow(MainState(signedIn = session.isSignedIn))
    val state: StateFlow<MainState> = _state.asStateFlow()

    init {
        // Déjà connecté(e) d'une précédente session : on tire tout de suite la liste fraîche.
        if (session.isSignedIn) refresh()
    }

    /** Connecte le/la chauffeur/euse, puis charge ses courses. */
    fun login(email: String, password: String) {
        // Set before launching so the screen shows progress and drops the old error at once.
        _state.value = _state.value.copy(loading = true, error = null)
        // L'appel réseau suspend (sans geler l'interface) ; on le lance donc dans une coroutine
        // liée au cycle de vie du ViewModel.
        viewModelScope.launch {
            // On nomme l'appareil : "Fabricant Modèle".
            val device = "${Build.MANUFACTURER} ${Build.MODEL}"
            // Only the email is trimmed; the password is sent exactly as typed.
            when (val result = api.login(email.trim(), password, device)) {
                is LoginResult.Success -> {
                    session.token = result.token
                    // A fresh state drops the old error and any rides from a previous account;
                    // refresh then sets loading again.
                    _state.value = MainState(signedIn = true)
                    refresh()
                }
                is LoginResult.Failure -> {
                    // The server's own message wins; without one, a connection failure is assumed.
                    _state.value = _state.value.copy(loading = false, error = result.message ?: text(R.string.error_no_connection))
                }
            }
        }
    }

    /** Charge les courses du jour. Session refusée → on se déconnecte localement. */
    fun refresh() {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = api.rides()) {
                is RidesResult.Success -> {
                    _state.value = _state.value.copy(loading = false, rides = result.rides)
                }
                // signOutLocally replaces the whole state, which also clears loading.
                RidesResult.Unauthorized -> signOutLocally()
                is RidesResult.Failure -> {
                    _state.value = _state.value.copy(
                        loading = false,
                        error = text(R.string.error_load_rides) + " (${result.detail})",
                    )
                }
            }
        }
    }

    /**
     * Fait avancer une course d'un cran, puis remplace la course dans la liste. Si la course
     * n'est plus suivie alors que sa position est partagée, on coupe le partage.
     */
    fun advance(rideId: String) {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = api.advance(rideId)) {
                is AdvanceResult.Success -> {
                    // Sharing stops only when it belongs to this very ride; sharing for another
                    // ride keeps running.
                    if (!result.ride.trackable && LocationService.sharedRideId.value == rideId) {
                        LocationService.stop(getApplication())
                    }
                    // Other rides are left untouched; an id missing from the list adds nothing.
                    _state.value = _state.value.copy(
                        loading = false,
                        rides = _state.value.rides.map { if (it.id == rideId) result.ride else it },
                    )
                }
                AdvanceResult.Unauthorized -> signOutLocally()
                AdvanceResult.Failure -> {
                    _state.value = _state.value.copy(loading = false, error = text(R.string.error_advance))
                }
            }
        }
    }

    /**
     * Enregistre une note sur la course. [onDone] prévient l'écran du résultat (`true` si la note
     * est enregistrée), pour qu'il referme ou garde le formulaire.
     */
    fun addNote(rideId: String, note: String, onDone: (Boolean) -> Unit) {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = api.addNote(rideId, note)) {
                is NoteResult.Success -> {
                    _state.value = _state.value.copy(
                        loading = false,
                        rides = _state.value.rides.map { if (it.id == rideId) result.ride else it },
                    )
                    onDone(true)
                }
                is NoteResult.Refused -> {
                    _state.value = _state.value.copy(loading = false, error = result.message ?: text(R.string.error_note_refused))
                    onDone(false)
                }
                // onDone is not called here; the screen gets the signed-out state instead.
                NoteResult.Unauthorized -> signOutLocally()
                NoteResult.Failure -> {
                    _state.value = _state.value.copy(loading = false, error = text(R.string.error_note_offline))
                    onDone(false)
                }
            }
        }
    }

    /** Se déconnecte : on coupe le partage de position, on prévient le serveur, puis on oublie la session et la liste. */
    fun logout() {
        // Stopped before the request, so sharing ends even if the server call fails or hangs.
        LocationService.stop(getApplication())
        viewModelScope.launch {
            // Its result is ignored: the local sign-out happens whatever the server answers.
            api.logout()
            signOutLocally()
        }
    }

    /** La chaîne de strings.xml dans la langue du téléphone. */
    private fun text(@StringRes id: Int): String = getApplication<Application>().getString(id)

    private fun signOutLocally() {
        // The stored token is already gone by the time observers see the signed-out state.
        session.clear()
        _state.value = MainState(signedIn = false)
    }
}
