package be.torrarex.driver.data

import android.content.Context

/**
 * Le jeton du/de la chauffeur/euse, gardé sur l'appareil. Chaque lecture passe par les
 * préférences partagées, si bien que toutes les sessions de l'appli voient le même jeton.
 */
class Session(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(TOKEN, null)
        set(value) = prefs.edit().putString(TOKEN, value).apply()

    val isSignedIn: Boolean get() = token != null

    fun clear() = prefs.edit().remove(TOKEN).apply()

    private companion object {
        const val TOKEN = "token"
    }
}
