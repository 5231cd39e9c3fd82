/*
 * Adapts a per-ride key function to the index-based form, looking up the ride in items.
 */
package be.torrarex.driver

import be.torrarex.driver.data.Ride

class RideItemKey(
    private val key: (Ride) -> Any,
    private val items: List<Ride>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
