package be.torrarex.driver.data

/** Ce que l'écran dépenses sait montrer d'emblée. */
data class ExpenseOptions(
    val vehicles: List<ExpenseVehicle>,
    val types: List<ExpenseType>,
    val recent: List<RecentExpense>,
)
