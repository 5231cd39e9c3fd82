/*
 * Walks the user through location permission, background location and battery exemption before
 * position sharing starts, as a small state machine kept in Compose state. nextStep scans the enum
 * in declaration order and skips steps already passed or already granted, so the enum order is the
 * walking order. Each step either launches a system request or shows a dialog, and each result
 * callback passes the step just finished back into nextStep. A null step calls onReady, while
 * refusing fine location leads to Denied, which can only close.
 */
package be.torrarex.driver

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat

/** Les étapes de la demande de permissions. */
private enum class PermissionStep { Foreground, Background, Battery, Denied }

/** Fine location, asked with coarse location and, where the platform has it, notifications. */
private val FOREGROUND_PERMISSIONS = listOfNotNull(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.POST_NOTIFICATIONS.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU },
).toTypedArray()

/** Whether [step] still needs the user; steps already granted are skipped. Denied is never walked to. */
private fun needs(context: Context, step: PermissionStep): Boolean = when (step) {
    // Only fine location decides this step; coarse location and notifications are asked alongside
    // but never checked.
    PermissionStep.Foreground -> !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    // Below API 29 there is no separate background permission, so the step never applies there.
    PermissionStep.Background -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        !granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    // Needed until the system reports this package as exempt from battery optimization.
    PermissionStep.Battery -> !context.getSystemService(PowerManager::class.java)!!
        .isIgnoringBatteryOptimizations(context.packageName)
    // Denied is entered only from the foreground callback, so the scan must never pick it.
    PermissionStep.Denied -> false
}

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** The first step after [done] that still needs the user, or null when sharing may start. */
private fun nextStep(context: Context, done: PermissionStep?): PermissionStep? =
    PermissionStep.entries.firstOrNull { (done == null || it > done) && needs(context, it) }

/**
 * Walks the permission steps before position sharing: [onReady] once they end, [onClose] when a
 * refusal stops them.
 */
@Composable
internal fun SharePermissions(onReady: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    // Computed once when the composable enters composition; for example, with fine location
    // granted on API 29+ but no background grant, this starts at Background.
    var step by remember { mutableStateOf(nextStep(context, null)) }
    val foreground = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // A missing key reads as null, so anything but an explicit true counts as a refusal.
        step = if (it[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            nextStep(context, PermissionStep.Foreground)
        } else {
            PermissionStep.Denied
        }
    }
    // Background location and the battery exemption are optional: a refusal moves on as later does.
    val background = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The grant result is ignored; the scan moves past Background either way.
        step = nextStep(context, PermissionStep.Background)
    }
    val battery = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Battery is the last walkable step, so this always yields null and sharing starts whether
        // or not the exemption was given.
        step = nextStep(context, PermissionStep.Battery)
    }
    when (step) {
        // Keyed on Unit, so onReady fires once when this branch enters composition, not on every
        // recomposition.
        null -> LaunchedEffect(Unit) { onReady() }
        // The request launches once on entering this branch, and its callback moves the step on.
        PermissionStep.Foreground -> LaunchedEffect(Unit) { foreground.launch(FOREGROUND_PERMISSIONS) }
        PermissionStep.Background -> StepDialog(
            R.string.background_title,
            R.string.background_text,
            onContinue = { background.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION) },
            onLater = { step = nextStep(context, PermissionStep.Background) },
        )
        // Continue opens the system exemption prompt for this package, and Later skips straight
        // past the step.
        PermissionStep.Battery -> StepDialog(
            R.string.battery_title,
            R.string.battery_text,
            onContinue = {
                battery.launch(
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}")),
                )
            },
            onLater = { step = nextStep(context, PermissionStep.Battery) },
        )
        // There is no retry from here: dismissing and cancelling both end the walk through
        // onClose.
        PermissionStep.Denied -> AlertDialog(
            onDismissRequest = onClose,
            title = { Text(stringResource(R.string.denied_title)) },
            text = { Text(stringResource(R.string.denied_text)) },
            confirmButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.dialog_cancel)) } },
        )
    }
}

/**
 * Shared dialog for the optional steps; dismissing it outside the buttons behaves like Later.
 */
@Composable
private fun StepDialog(@StringRes title: Int, @StringRes text: Int, onContinue: () -> Unit, onLater: () -> Unit) {
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text(stringResource(title)) },
        text = { Text(stringResource(text)) },
        confirmButton = { TextButton(onClick = onContinue, content = ComposableSingletons.MainActivityKt.continueText) },
        dismissButton = { TextButton(onClick = onLater) { Text(stringResource(R.string.dialog_later)) } },
    )
}
