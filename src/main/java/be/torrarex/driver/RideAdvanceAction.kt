/*
 * Binds a ride's id to the advance callback, giving the ride card a no-argument action.
 */
package be.torrarex.driver

import be.torrarex.driver.data.Ride

internal class RideAdvanceAction(
    private val onAdvance: (String) -> Unit,
    private val ride: Ride,
) : () -> Unit {
    override fun invoke() = onAdvance(ride.id)
}
