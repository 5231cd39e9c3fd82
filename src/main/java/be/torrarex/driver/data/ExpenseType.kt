package be.torrarex.driver.data

/**
 * Un poste tarifaire de la société du véhicule.
 *
 * `hasQuantity` indique si le poste se saisit avec une quantité.
 */
data class ExpenseType(
    val id: Int,
    val name: String,
    val companyId: Int,
    val hasQuantity: Boolean,
)
