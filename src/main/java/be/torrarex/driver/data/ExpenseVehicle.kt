package be.torrarex.driver.data

/**
 * Un véhicule sur lequel le chauffeur peut saisir une dépense.
 */
data class ExpenseVehicle(
    val id: Int,
    val plate: String,
    val description: String?,
    val companyId: Int,
    val company: String,
) {
    /**
     * Forme courte : la plaque, suivie de la description si elle existe.
     */
    val label: String
        get() = if (description.isNullOrBlank()) plate else "$plate · $description"
}
