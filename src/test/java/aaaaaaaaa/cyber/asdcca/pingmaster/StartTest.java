/*
 * Tests what the launcher entry does on first and later launches. The helper resolves the launcher
 * activity from the manifest through the package manager. It builds that activity with the same
 * main intent and drains the main looper. On a first launch, the consent page must show real text,
 * and agreeing must store consent and open onboarding. Once consent is stored, the start must hand
 * over to the loading screen and finish.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start: the manifest's launcher activity as the host launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving from the manifest means the test follows whichever activity is declared as
        // launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first walk collecting non-empty texts; a view that is not shown is skipped with its
     * whole subtree.
     */
    private static void shownTexts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void firstLaunchShowsConsentPageAndAgreeLeadsToOnboarding() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof PrivacyPage);
        View start = activity.findViewById(R.id.layout_start);
        assertEquals(View.VISIBLE, start.getVisibility());

        List<String> texts = new ArrayList<>();
        shownTexts(activity.getWindow().getDecorView(), texts);
        // Printing the shown texts lets a failing run display what the page held.
        for (String text : texts) System.out.println(text);
        // More than one shown text means the page has content beyond a single label.
        assertTrue(texts.size() > 1);

        // The agree control is found by tag. performClick returns true only when a click listener
        // ran.
        assertTrue(start.findViewWithTag("agree").performClick());
        assertEquals(Onboarding1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Agreeing stores "consentgood", the flag that later launches check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("consentgood", false));
    }

    @Test
    public void launchAfterConsentGoesToLoading() throws Exception {
        // Stored consent makes the start skip the consent page, forward to Loading and finish.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("consentgood", true).apply();
        Activity activity = launch();
        assertEquals(Loading.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
