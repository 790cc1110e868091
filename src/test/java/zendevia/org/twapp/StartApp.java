/*
 * Launches the app as the launcher would, then draws its first screen to target/start-screen.png.
 * The package manager gives the launch intent, and Robolectric builds that activity to resumed.
 * Native graphics let its decor view be drawn into a real ARGB bitmap. The test asserts nothing;
 * it fails only when a step throws.
 */
package zendevia.org.twapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric hosts the app; this launches it as the launcher would and
 * saves a picture of the first screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Same media info as Screens.allowMusic; it must be registered before the activity is
        // built so the music player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("zendevia.org.twapp");
        // If the manifest declares no launcher activity, the launch intent is null and this line
        // throws.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(screen, launch).setup().get();

        View window = first.getWindow().getDecorView();
        // Uses the decor view's size after layout; a zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder, so it must already exist.
        File out = new File("target/start-screen.png");
        try (FileOutputStream png = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Started " + screen.getSimpleName() + "; its screen is in " + out.getAbsolutePath());
    }
}
