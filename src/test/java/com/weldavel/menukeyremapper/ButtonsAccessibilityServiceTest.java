/*
 * Robolectric tests feed synthetic Menu key events to one service instance and check which global
 * actions its shadow recorded. Settings reach the service either by clicking through
 * SettingsActivity or by committing straight to "AppSettings". The recorded action list is never
 * cleared within a test, so each check also sees every action from earlier presses.
 */
package com.weldavel.menukeyremapper;

import static android.accessibilityservice.AccessibilityService.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.os.Looper;
import android.view.KeyEvent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ButtonsAccessibilityServiceTest {

    private final ButtonsAccessibilityService service = Robolectric.setupService(ButtonsAccessibilityService.class);

    /**
     * Sends a down event plus a repeat, holds for heldMillis, releases, then waits out the rest of
     * one second so a pending action can fire. A heldMillis above 1000 makes the second sleep
     * throw, and every event must go unconsumed.
     */
    private List<Integer> pressMenu(long heldMillis) throws InterruptedException {
        for (int repeat : new int[] {0, 1}) assertFalse(service.onKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, KEYCODE_MENU, repeat)));
        Thread.sleep(heldMillis);
        assertFalse(service.onKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_MENU)));
        Thread.sleep(1000 - heldMillis);
        return shadowOf(service).getGlobalActionsPerformed();
    }

    private void setSettings(boolean isEnabled, String actionTypeString) {
        service.getSharedPreferences("AppSettings", MODE_PRIVATE).edit()
                .putBoolean("isEnabled", isEnabled).putString("actionTypeString", actionTypeString).commit();
    }

    @Test
    public void settingsScreenSwitchesOnAndPicksTheAction() throws Exception {
        var list = Robolectric.setupActivity(SettingsActivity.class).getListView();
        // Row 0 is the switch and row 1 opens the action list; dialog item 2 is "Recent Apps",
        // hence GLOBAL_ACTION_RECENTS.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(GLOBAL_ACTION_RECENTS), pressMenu(1000));
    }

    @Test
    public void connectRequestsKeyEvents() throws Exception {
        var info = new AccessibilityServiceInfo();
        // The stub connection hands out info, so the flags the service sets while connecting can
        // be read back once the main looper has run.
        IAccessibilityServiceClient.Stub.asInterface(service.onBind(null)).init(
                new IAccessibilityServiceConnection.Default() {
                    @Override public AccessibilityServiceInfo getServiceInfo() { return info; }
                }, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS, info.flags);
    }

    @Test
    public void longPressPerformsThePickedActionOnly() throws Exception {
        for (String actionTypeString : new String[] {"Notifications", "Quick Settings", "Recent Apps", "Power Options"}) {
            setSettings(true, actionTypeString);
            pressMenu(1000);
        }
        // An empty string matches no entry, so this fifth press adds nothing and the list holds
        // only the four earlier actions, in order.
        setSettings(true, "");
        assertEquals(List.of(GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_RECENTS,
                GLOBAL_ACTION_POWER_DIALOG), pressMenu(1000));
    }

    @Test
    public void shortPressPerformsNothing() throws Exception {
        setSettings(true, "Notifications");
        assertEquals(List.of(), pressMenu(0));
    }

    @Test
    public void switchedOffPerformsNothing() throws Exception {
        setSettings(false, "Notifications");
        assertEquals(List.of(), pressMenu(1000));
    }
}
