/*
 * Splash screen that fills a progress bar before opening MainActivity, or opens it at once when
 * the preference "sub" is true. The animation is a Runnable that reposts itself on a main-thread
 * Handler every 50 ms, raising progress on each step until it passes 100. It then starts
 * MainActivity and finishes. onDestroy removes every pending post, so leaving early ends the
 * chain.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Loading extends AppCompatActivity {



    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Context context;
    TextRoundCornerProgressBar progressBar;
    private float progress = 0;
    /**
     * Created with the activity on the main thread and bound to that thread's Looper, so the
     * progressBar updates it posts run on the UI thread.
     */
    private Handler handler = new Handler();
    FrameLayout ad_view_container;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_loading);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();


        context = getApplicationContext();


        progressBar = findViewById(R.id.bottomProgressBar);

        // With "sub" unset, the default false shows the animation; with it true the screen is
        // skipped.
        if(!sharedPreferences.getBoolean("sub", false))
        {
            startProgressAnimation();
        }
        else
        {
            Intent intent = new Intent(Loading.this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /** Leaving during the animation stops it, so the main screen does not open after all. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startProgressAnimation()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A step of 1.6666666 every 50 ms passes 100 after about 60 steps, roughly 3
                // seconds; the text shows the truncated int, so it can read 99% before the final
                // 100%.
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                    progressBar.setProgressText(((int) progress) + "%");
                    progress += 1.6666666f;

                    handler.postDelayed(this, 50);
                } else {

                    // Set to exactly 100 because the accumulated float has already gone past it.
                    progressBar.setProgress(100);
                    progressBar.setProgressText("100%");
                    Intent intent = new Intent(Loading.this, MainActivity.class);
                    startActivity(intent);
                    Loading.this.finish();

                }
            }
        }, 50);


    }

    /**
     * Same chain with a step of 2.5: the values 0, 2.5 and on up to 100 are shown, and 102.5 ends
     * it, so it takes 42 posts, about 2.1 seconds.
     */
    private void startProgressAnimation2()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                    progressBar.setProgressText(((int) progress) + "%");
                    progress += 2.5f;

                    handler.postDelayed(this, 50);
                } else {

                    progressBar.setProgress(100);
                    progressBar.setProgressText("100%");

                    Intent intent = new Intent(Loading.this, MainActivity.class);
                    startActivity(intent);
                    Loading.this.finish();
                }
            }
        }, 50);


    }
}
