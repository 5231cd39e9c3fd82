package be.torrarex.driver.data

/**
 * Un frais de l'historique.
 */
data class RecentExpense(
    val spentOn: String,
    val plate: String,
    val type: String,
    val amountCents: Int,
)
