/*
 * Keeps three Compose boolean states in step with notification, heads-up and exact-alarm
 * permissions for the reminders sheet. A lifecycle observer re-reads all three flags on every
 * resume. It fires a success callback when exact alarms change from not allowed to allowed.
 * Actions that need notifications run at once when allowed; otherwise the action is parked in a
 * pending state, the permission dialog is launched, and the result handler runs it on grant and
 * then clears it.
 */
package com.example.ui.components

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.domain.model.CustomPushReminder
import com.example.domain.model.ScheduledReminderConfig
import com.example.domain.notifications.NoorNotificationHelper

private fun getHasNotificationPermission(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setHasNotificationPermission(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCanShowHeadsUp(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCanShowHeadsUp(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCanScheduleExactAlarms(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setCanScheduleExactAlarms(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Registers a lifecycle observer that refreshes the permission flags and removes it on dispose.
private fun DisposableEffectScope.observePermissionsOnResume(
    owner: LifecycleOwner,
    context: Context,
    onScheduleExactAlarmSuccess: () -> Unit,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>
): DisposableEffectResult {
    // Every lifecycle event is forwarded; only ON_RESUME does any work, and that check happens in
    // onPermissionsLifecycleEvent.
    val observer = LifecycleEventObserver { source, event ->
        onPermissionsLifecycleEvent(
            context,
            onScheduleExactAlarmSuccess,
            hasNotifications,
            canHeadsUp,
            exactAlarmsEnabled,
            source,
            event
        )
    }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops it from writing to these states after the effect
    // leaves composition or restarts with a new owner.
    return onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

private fun onPermissionsLifecycleEvent(
    context: Context,
    onScheduleExactAlarmSuccess: () -> Unit,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
    observerOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    if (event == Lifecycle.Event.ON_RESUME) {
        // Refresh every permission flag whenever the user returns.
        setHasNotificationPermission(hasNotifications, NoorNotificationHelper.hasNotificationPermission(context))
        setCanShowHeadsUp(canHeadsUp, NoorNotificationHelper.canShowHeadsUp(context))

        // The fresh value is read before the stored flag is overwritten, so the old and new values
        // can be compared.
        val nowReady = NoorNotificationHelper.canScheduleExactAlarms(context)
        // Fires only on a false to true change: stored false with nowReady true calls the callback
        // once, while true with true, or false with false, does not.
        if (!getCanScheduleExactAlarms(exactAlarmsEnabled) && nowReady) {
            // User just granted: finish whatever they were initiating.
            onScheduleExactAlarmSuccess()
        }

        // This must follow the comparison; writing the flag first would make the stored value
        // equal nowReady and the callback could never fire.
        setCanScheduleExactAlarms(exactAlarmsEnabled, nowReady)
    }
}

private fun getPendingPermissionAction(state: MutableState<(() -> Unit)?>): (() -> Unit)? {
    return state.value
}

private fun getScheduledReminderConfig(state: MutableState<ScheduledReminderConfig>): ScheduledReminderConfig {
    return state.value
}

private fun getShowCustomReminderEditor(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setShowCustomReminderEditor(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEditingCustomReminder(state: MutableState<CustomPushReminder>): CustomPushReminder {
    return state.value
}

private fun onNotificationPermissionResult(
    context: Context,
    hasNotifications: MutableState<Boolean>,
    canHeadsUp: MutableState<Boolean>,
    pendingNotificationRetry: MutableState<(() -> Unit)?>,
    granted: Boolean
) {
    // The flag is written on denial too, so a refusal shows as false right away.
    setHasNotificationPermission(hasNotifications, granted)

    if (granted) {
        // Make sure the channel exists before the pending action runs.
        NoorNotificationHelper.ensureChannel(context)
        setCanShowHeadsUp(canHeadsUp, NoorNotificationHelper.canShowHeadsUp(context))
        // The parked action runs only on grant, after the channel and heads-up flag are updated.
        getPendingPermissionAction(pendingNotificationRetry)?.invoke()
    }

    // Cleared on both paths, so a denied action is dropped and cannot run after a later result.
    setPendingPermissionAction(pendingNotificationRetry, null)
}

/** Run [action] now if we have POST_NOTIFICATIONS, otherwise ask the user and retry on grant. */
private fun runWithNotificationPermission(
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    hasNotifications: MutableState<Boolean>,
    pendingNotificationRetry: MutableState<(() -> Unit)?>,
    action: () -> Unit
) {
    // Below API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so the action runs
    // whatever the flag holds.
    if (getHasNotificationPermission(hasNotifications) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        action()
    } else {
        // The action is stored before launching, so the result handler can find it; a second call
        // before the result replaces the earlier action.
        setPendingPermissionAction(pendingNotificationRetry, action)
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
