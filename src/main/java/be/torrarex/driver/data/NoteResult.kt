/*
 * Four outcomes: a ride, a refusal with a nullable message, unauthorized, or a plain failure.
 */
package be.torrarex.driver.data

sealed interface NoteResult {
    data class Success(val ride: Ride) : NoteResult
    data class Refused(val message: String?) : NoteResult
    data object Unauthorized : NoteResult
    data object Failure : NoteResult
}
