/*
 * Immutable snapshot of sign-in, loading, error text and the ride list.
 */
package be.torrarex.driver

import be.torrarex.driver.data.Ride

data class MainState(
    val signedIn: Boolean,
    val loading: Boolean = false,
    val error: String? = null,
    val rides: List<Ride> = emptyList(),
)
