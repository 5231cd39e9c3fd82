/*
 * Intermediate stop of a ride: address, optional details, and a maps link.
 */
package be.torrarex.driver.data

data class RideStop(
    val address: String,
    val details: String?,
    val mapsUrl: String,
)
