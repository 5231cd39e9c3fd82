/*
 * Outcome of loading expense options: the options, a 401, or any other failure.
 */
package be.torrarex.driver.data

sealed interface ExpenseOptionsResult {
    data class Success(val options: ExpenseOptions) : ExpenseOptionsResult

    data object Unauthorized : ExpenseOptionsResult

    data object Failure : ExpenseOptionsResult
}
