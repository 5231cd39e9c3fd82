/*
 * Driver assigned to a ride; label adds the plate in parentheses when one is present.
 */
package be.torrarex.driver.data

data class RideDriver(val name: String, val plate: String?) {
    val label: String get() = if (plate == null) name else "$name ($plate)"
}
