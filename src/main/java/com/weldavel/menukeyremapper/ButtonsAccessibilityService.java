/*
 * Turns a long press of the Menu key into a system action chosen in settings. Once connected, the
 * service asks for key-event filtering so that key presses reach onKeyEvent. When enabled, a Menu
 * key down starts a 500 ms timer that runs the action named by "actionTypeString", and the
 * matching key up cancels that timer.
 */
package com.weldavel.menukeyremapper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonsAccessibilityService extends AccessibilityService {

    private final String TAG = "menukeyremapper";
    private TimerTask singlePressTimerTask;
    private TimerTask longPressTimerTask;
    private Timer singlePressTimer;
    private Timer longPressTimer;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Assigning the flag replaces any flags set before. Without it, onKeyEvent would get no key
     * presses. The null check skips the update when no service info is available.
     */
    private void updateServiceInfo() {
        AccessibilityServiceInfo info;
        info = getServiceInfo();
        if (info != null) {
            info.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            setServiceInfo(info);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        updateServiceInfo();
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Settings are reread on every event, so a change takes effect on the next press. Missing
        // values default to disabled and an empty action.
        SharedPreferences sharedPreferences = getSharedPreferences("AppSettings", MODE_PRIVATE);
        Boolean isEnabled = sharedPreferences.getBoolean("isEnabled", false);
        String actionTypeString = sharedPreferences.getString("actionTypeString", "");
        if (isEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the first down event starts a timer. Auto-repeat events from holding the
                // key are ignored, so timers do not stack.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                    // Start the long-press timer; releasing the key before it fires cancels it
                    longPressTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "onKeyEvent long click KEYCODE_MENU");
                            try {
                                //Action to perform when button 1 is long pressed here
                                if(actionTypeString.equals("Notifications")) {
                                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                                } else if(actionTypeString.equals("Quick Settings")) {
                                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                                } else if(actionTypeString.equals("Recent Apps")) {
                                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                                } else if(actionTypeString.equals("Power Options")) {
                                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    longPressTimer = new Timer();
                    // Releasing the key after 300 ms cancels the task before it runs. Holding it
                    // for 500 ms or more fires it.
                    longPressTimer.schedule(longPressTimerTask, 500);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer.purge();
                        longPressTimer = null;
                    }
                }
            }

            return super.onKeyEvent(event);
        } else {
            // The event is not consumed and passes on unchanged.
            return false;
        }
    }
}
