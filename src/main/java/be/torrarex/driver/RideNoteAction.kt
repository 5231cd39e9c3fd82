/*
 * Binds a ride's id to the note callback, so the caller supplies only the note text and a Boolean
 * completion callback.
 */
package be.torrarex.driver

import be.torrarex.driver.data.Ride

internal class RideNoteAction(
    private val onNote: (String, String, (Boolean) -> Unit) -> Unit,
    private val ride: Ride,
) : (String, (Boolean) -> Unit) -> Unit {
    override fun invoke(
        note: String,
        done: (Boolean) -> Unit,
    ) = onNote(ride.id, note, done)
}
