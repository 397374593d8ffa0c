/*
 * Tests the two screens that the home screen opens from its buttons: the premium offer and the
 * hardware report. The shared helper presses a home button and checks which screen was launched.
 * It then builds that screen from the very intent that was captured. The hardware test plants
 * battery and memory values in the system first. It then compares each line of text with the same
 * format resource filled with the expected values.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import aaaaaaaaa.cyber.asdcca.pingmaster.hardware.HardwareTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndHardwareTest {

    /** Opens the home screen, runs one of its button handlers and builds the screen it started. */
    private <T extends Activity> T openFromHome(Class<T> screen, boolean premium) {
        // The home screen is fully created and resumed, and the main looper is drained, so any
        // work it posted has run before a button handler is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (premium) {
            main.buyPro(null);
        } else {
            main.hardware_test(null);
        }
        // The handler only records the started intent; comparing its component class proves which
        // screen the button targets before that screen is built.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the captured intent rather than a fresh one, so any extras the
        // home screen attached reach it.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void premiumScreenSaysBillingIsUnavailableAndStoresNothing() {
        SubscriptionPremium premium = openFromHome(SubscriptionPremium.class, true);
        assertEquals(premium.getString(R.string.premium_offer), text(premium, R.id.premium_status));

        // Robolectric has no billing service to connect to, so pressing subscribe must end on the
        // billing_unavailable text.
        premium.findViewById(R.id.subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(premium.getString(R.string.billing_unavailable), text(premium, R.id.premium_status));
        // No "sub" key in the default preferences means the failed attempt recorded no
        // subscription, and the screen stays open.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(premium).contains("sub"));
        assertFalse(premium.isFinishing());
    }

    @Test
    public void hardwareScreenShowsWhatTheSystemReports() {
        // Level 21 on a scale of 50 is 21 * 100 / 50 = 42 percent, the value the battery line is
        // expected to show. The broadcast is sticky so a later registration can read it back.
        Intent batteryState = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(batteryState);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 * 2^30 = 3221225472 bytes of total memory, reported through the shadowed
        // ActivityManager.
        memoryInfo.totalMem = 3L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);

        HardwareTest hardware = openFromHome(HardwareTest.class, false);

        // Expected strings come from the same Build fields and resources, so these checks hold for
        // whichever SDK Robolectric runs.
        assertEquals(hardware.getString(R.string.hw_device, Build.MANUFACTURER, Build.MODEL), text(hardware, R.id.device));
        assertEquals(hardware.getString(R.string.hw_android, Build.VERSION.RELEASE, Build.VERSION.SDK_INT),
                text(hardware, R.id.android_version));
        assertEquals(hardware.getString(R.string.hw_cores, Runtime.getRuntime().availableProcessors()), text(hardware, R.id.cores));
        assertEquals(hardware.getString(R.string.hw_memory, Formatter.formatFileSize(hardware, 3L << 30)), text(hardware, R.id.memory));
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display size, the same source the expected screen line is
        // built from.
        hardware.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(hardware.getString(R.string.hw_screen, metrics.widthPixels, metrics.heightPixels), text(hardware, R.id.screen));
        assertEquals(hardware.getString(R.string.hw_battery, 42), text(hardware, R.id.battery));
    }
}
