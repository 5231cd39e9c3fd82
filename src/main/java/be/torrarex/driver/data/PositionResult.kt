package be.torrarex.driver.data

/**
 * Résultat de l'envoi de la position chauffeur.
 */
enum class PositionResult {
    Followed,
    NotFollowed,
    RideOver,
    /**
     * Unauthorized is a separate value from Failed, so a caller can tell the two outcomes apart.
     */
    Unauthorized,
    Failed,
}
