package be.torrarex.driver.data

/**
 * Outcome of loading today's rides; Unauthorized is kept apart from Failure.
 */
sealed interface RidesResult {
    data class Success(val rides: List<Ride>) : RidesResult
    data object Unauthorized : RidesResult
    /** The detail says what failed (HTTP status, network or JSON error). */
    data class Failure(val detail: String) : RidesResult
}
