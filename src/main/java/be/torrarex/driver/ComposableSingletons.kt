/*
 * Stateless composable lambdas that each draw one localized Text, for button content and
 * text-field labels or hints. Every lambda resolves its string resource when it composes, so the
 * shown text follows the current configuration even though the lambda instance never changes.
 * Those with a RowScope receiver fit slots typed like Material 3 button content; the plain ones
 * fit slots that take a bare composable.
 */
package be.torrarex.driver

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Composable lambdas that don't capture runtime values.
 * Holding them here means a single instance is shared across all
 * composition sites.
 */
internal object ComposableSingletons {

    /**
     * Callers reach each lambda through both object names, for example
     * ComposableSingletons.MainActivityKt.refreshText.
     */
    object MainActivityKt {
        /**
         * The RowScope receiver goes unused in the body; it only gives the lambda the type a
         * RowScope slot requires.
         */
        val refreshText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_refresh))
        }

        val logoutText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_logout))
        }

        val expensesText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_expenses))
        }

        val continueText: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.dialog_continue))
        }

        /**
         * These four lambdas take no receiver, so they cannot be passed where a RowScope lambda is
         * required.
         */
        val emailText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.login_email)) }
        val passwordText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.login_password)) }
        val noteLabelText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.note_label)) }
        val noteHintText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.note_hint)) }
        /**
         * From here the RowScope form is used again.
         */
        val addNoteText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.note_add)) }
        val goPickupText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.go_pickup)) }
        val goDropoffText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.go_dropoff)) }
        val stopSharingText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.share_stop)) }
        val startSharingText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.share_start)) }
    }
}
