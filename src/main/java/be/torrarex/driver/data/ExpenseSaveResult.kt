package be.torrarex.driver.data

/** Issue d'une saisie. */
sealed interface ExpenseSaveResult {
    /** Enregistrée. */
    data class Saved(val amountCents: Int) : ExpenseSaveResult

    /**
     * Le serveur a refusé ce qu'on lui a envoyé.
     */
    data class Refused(val message: String?) : ExpenseSaveResult

    data object Unauthorized : ExpenseSaveResult

    /**
     * Unlike Refused, no message from the server comes with it.
     */
    data object Failure : ExpenseSaveResult
}
