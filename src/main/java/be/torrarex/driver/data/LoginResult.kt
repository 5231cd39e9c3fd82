/*
 * Login outcome: a token on success, or a possibly null failure message.
 */
package be.torrarex.driver.data

sealed interface LoginResult {
    data class Success(val token: String) : LoginResult
    data class Failure(val message: String?) : LoginResult
}
