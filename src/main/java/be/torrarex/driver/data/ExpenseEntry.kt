package be.torrarex.driver.data

/**
 * Ce que le chauffeur saisit pour une dépense de véhicule.
 */
data class ExpenseEntry(
    val vehicleId: Int,
    val typeId: Int,
    /** Date de l'achat. */
    val spentOn: String,
    val quantity: Double?,
    val unitPrice: Double?,
    val amount: Double?,
    val odometerKm: Int?,
    val notes: String?,
)
