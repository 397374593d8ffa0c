/*
 * onCreate fills six text views from system sources: Build constants, the runtime,
 * ActivityManager's memory info, the default display's real metrics and the last battery
 * broadcast. Each source sits in its own try, so a failing one leaves only its own line as the
 * layout set it. The values are read once; nothing refreshes them while the screen stays open.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster.hardware;

import aaaaaaaaa.cyber.asdcca.pingmaster.R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists this device's hardware as the system reports it, read once when the screen opens.
 */
public class HardwareTest extends AppCompatActivity {

    TextView device, androidVersion, cores, memory, screen, battery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardware_test);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a lookup fails, the later setText on that null view throws inside its own group and
        // only that line is left blank.
        try {
            device = findViewById(R.id.device);
            androidVersion = findViewById(R.id.android_version);
            cores = findViewById(R.id.cores);
            memory = findViewById(R.id.memory);
            screen = findViewById(R.id.screen);
            battery = findViewById(R.id.battery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            device.setText(getString(R.string.hw_device, Build.MANUFACTURER, Build.MODEL));
            androidVersion.setText(getString(R.string.hw_android, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
            // Counts the processors available to the virtual machine, which can be fewer than the
            // device has.
            cores.setText(getString(R.string.hw_cores, Runtime.getRuntime().availableProcessors()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // totalMem is the RAM the kernel can reach; formatFileSize turns it into locale units,
            // for example "3.67 GB".
            memory.setText(getString(R.string.hw_memory, Formatter.formatFileSize(this, memoryInfo.totalMem)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include the system bars, so a 1080 x 2400 screen reports 2400 even if
            // apps see less height.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screen.setText(getString(R.string.hw_screen, metrics.widthPixels, metrics.heightPixels));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The battery state is a sticky broadcast: registering no receiver returns its last value.
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // -1 marks both a missing broadcast and a missing extra, so both end in the unknown
            // text.
            int level = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A positive scale prevents dividing by zero; integer division gives level 45 of 100
            // as 45, and 3 of 4 as 75.
            if (level >= 0 && scale > 0) {
                battery.setText(getString(R.string.hw_battery, level * 100 / scale));
            } else {
                battery.setText(R.string.hw_battery_unknown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the layout's back button and does the same as the action bar's up arrow.
     */
    public void go_back(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
