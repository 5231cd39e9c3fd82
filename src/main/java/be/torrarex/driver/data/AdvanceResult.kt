package be.torrarex.driver.data

/**
 * Issue du passage d'une course à son étape suivante.
 */
sealed interface AdvanceResult {
    /**
     * Étape enregistrée — la course mise à jour.
     */
    data class Success(val ride: Ride) : AdvanceResult

    /** La demande a échoué (réseau, service). */
    data object Failure : AdvanceResult

    /**
     * Kept apart from Failure: the request was not authorised, not failed.
     */
    data object Unauthorized : AdvanceResult
}
