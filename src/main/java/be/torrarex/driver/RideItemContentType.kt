/*
 * Adapts a per-ride content type function to the index-based form, looking up the ride in items.
 */
package be.torrarex.driver

import be.torrarex.driver.data.Ride

class RideItemContentType(
    private val contentType: (Ride) -> Any?,
    private val items: List<Ride>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
