package be.torrarex.driver.data

/**
 * Issue d'une demande d'acompte.
 */
sealed interface AdvanceResult {
    /**
     * Demande enregistrée — la course avec l'acompte demandé.
     */
    data class Success(val ride: Ride) : AdvanceResult

    /** La demande a échoué (réseau, service). */
    data object Failure : AdvanceResult

    /**
     * Kept apart from Failure: the request was not authorised, not failed.
     */
    data object Unauthorized : AdvanceResult
}
