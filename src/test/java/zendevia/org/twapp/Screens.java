package zendevia.org.twapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the host's parts (media, display frames, the scanner app) and moving between screens. */
class Screens {

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Robolectric's MediaPlayer plays only sources its stand-in knows; it forgets them after each test. */
    static void allowMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys what the test opened, which ends the result screen's walking thread. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    /** Opens the screen that a started, as the system would. */
    static Activity follow(Activity a) throws ClassNotFoundException {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull("no screen started", started);
        return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /**
     * Lets ms pass as a display would: the looper runs (Robolectric steps view animations there)
     * and, every 16 ms, each view advances its scrolling as a drawn frame lets it.
     */
    static void frames(Activity a, long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScrolls(a.getWindow().getDecorView());
        }
    }

    private static void computeScrolls(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                computeScrolls(((ViewGroup) v).getChildAt(i));
        }
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Next, then the typing overlay's two taps (show all, go on), then the screen it starts. */
    static Activity nextAndTypeThrough(Activity a) throws ClassNotFoundException {
        tap(a, R.id.next_button);
        tap(a, R.id.typo_view);
        tap(a, R.id.typo_view);
        return follow(a);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String word(BaseActivity a, String key) throws Exception {
        return a.wordList.getString(key);
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The scanner app, installed, reads code: its result intent comes back to the screen. */
    static void scan(Activity a, String code) {
        Intent scanner = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.google.zxing.client.android";
        app.activityInfo.name = "CaptureActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(scanner, app);
        tap(a, R.id.qr_scan);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }
}
