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
     * Sharing one instance is fine because stringResource looks up the text each time a lambda is
     * composed, so it follows the current locale rather than the text at creation.
     */
    object MainActivityKt {
        /**
         * The RowScope receiver fixes these to slots typed RowScope.() -> Unit, such as Material 3
         * button content. Moving one to a plain slot needs a new lambda.
         */
        val lambdaNeg660031619: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_refresh))
        }

        val lambdaNeg214494308: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_logout))
        }

        val lambda1174397140: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.rides_expenses))
        }

        val lambdaNeg622947762: @Composable RowScope.() -> Unit = @Composable {
            Text(stringResource(R.string.dialog_continue))
        }

        /**
         * With no receiver, these fit slots typed () -> Unit, such as text field labels and
         * placeholders.
         */
        val lambda276597078: @Composable () -> Unit = @Composable { Text(stringResource(R.string.login_email)) }
        val lambda1065131583: @Composable () -> Unit = @Composable { Text(stringResource(R.string.login_password)) }
        val lambda159712237: @Composable () -> Unit = @Composable { Text(stringResource(R.string.note_label)) }
        val lambda244797120: @Composable () -> Unit = @Composable { Text(stringResource(R.string.note_hint)) }
        val lambda681333335: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.note_add)) }
        val lambdaNeg1516397709: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.go_pickup)) }
        val lambda681535900: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.go_dropoff)) }
        val lambdaNeg2066427704: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.share_stop)) }
        val lambda2043853089: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.share_start)) }
    }
}
