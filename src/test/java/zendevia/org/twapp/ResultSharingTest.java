/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the result picture built
 * from saved choices and of the sharing screen that sends it. setUp writes the choices to shared
 * preferences before any screen opens, and the expected drawables and texts follow from those
 * values. Sharing tests point the app at a server through the twapp.server system property. That
 * is either a local server process started for the test, which writes into a temporary folder, or
 * a free loopback port where nothing listens. Results from background threads are awaited with
 * waitFor, which keeps running the main looper so that work posted back, such as toasts, gets
 * handled.
 */
package zendevia.org.twapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zendevia.org.twapp.Screens.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultSharingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by startServer; tearDown destroys it, so each test that starts a server gets its
     * own process.
     */
    private Process server = null;

    @Before
    public void setUp() {
        allowMusic();
        // The item choices by key. For example, Hall 2 is expected to draw hall_2 and Box 4 box_4.
        // BannerText 41 is checked against the string banner_4_text_1, and Clothes 3 reappears as
        // the 3 in the line a print appends to prints.txt.
        prefs().edit().putInt("Character", 3).putInt("Hall", 2).putInt("BannerText", 41).putInt("Box", 4)
                .putInt("Clothes", 3).putInt("FrontDesk", 2).putInt("FlowerStand", 2).putInt("Religion", 5)
                .putInt("PaperCraft", 4).putInt("Memorial", 3).commit();
    }

    @After
    public void tearDown() {
        closeAll();
        // Cleared so a later test does not reach this test's server, or a dead port, through the
        // property.
        System.clearProperty("twapp.server");
        if (server != null)
            server.destroy();
    }

    /** Starts stubs/SharingServer.java on a free loopback port and points the app at it. */
    private void startServer(File storage) throws Exception {
        // Runs the server source with the same JVM as the tests, using its source launcher. The
        // relative path needs the project root as the working directory. Port "0" lets the system
        // choose a free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SharingServer.java", "0",
                storage.getPath()).redirectErrorStream(true).start();
        // readLine blocks until the process prints its first line, the base URL. Because stderr is
        // merged, a startup error would arrive here in its place.
        System.setProperty("twapp.server", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    /** Points the app at a loopback port where nothing listens. */
    private static void serverDown() throws Exception {
        // Binding port 0 yields a free port; the socket closes when the try ends, so the app's
        // connections to that port are expected to be refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("twapp.server", "http://127.0.0.1:" + free.getLocalPort() + "/mobile/");
        }
    }

    /** The result screen, then its next: the sharing screen, which uploads the picture as it opens. */
    private static SharingActivity sharing() throws Exception {
        ResultActivity result = open(ResultActivity.class);
        tap(result, R.id.next_button);
        return (SharingActivity) follow(result);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 20-second deadline: a result that never comes fails the test with "timed out" rather
        // than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to run. idle() then runs whatever they
            // posted to the main looper, since under Robolectric that looper only runs when the
            // test lets it.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertColor(int drawable, int pixel) {
        // Samples the placeholder drawable itself at the middle column, a quarter of the way down.
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // a point that every placeholder fills (a hall's opening for the photo lies lower)
        int expected = art.getPixel(art.getWidth() / 2, art.getHeight() / 4);
        // Each channel may differ by up to 7. For example, an expected red of 200 accepts 193 to
        // 207, which tolerates small colour shifts from scaling the art into the picture.
        assertTrue(Integer.toHexString(pixel) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(pixel)) < 8
                        && Math.abs(Color.green(expected) - Color.green(pixel)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 8);
    }

    /** A tap on the picture at (x, y) of the 960x540 result bitmap that it shows. */
    private static void tapPicture(ResultActivity result, float x, float y) {
        View picture = result.findViewById(R.id.result_image);
        // Maps bitmap coordinates to view coordinates. For a view 480 wide, x 475 becomes 475 ×
        // 480 / 960 = 237.5. Only ACTION_DOWN is sent, so the screen must react to the down event
        // alone.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                x * picture.getWidth() / 960, y * picture.getHeight() / 540, 0));
    }

    /** The sharing screen with the server down: its upload fails, and it says so. */
    private static SharingActivity sharingWithTheServerDown() throws Exception {
        serverDown();
        SharingActivity sharing = sharing();
        // The upload aimed at the dead port fails on a background thread, so its toast appears
        // only after some looper turns.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不能上傳，請檢查你的網絡連線。", ShadowToast.getTextOfLatestToast());
        // Cleared so that later waits for a toast are met only by new ones.
        ShadowToast.reset();
        return sharing;
    }

    @Test
    public void resultPictureHoldsTheChosenItemsAndIsWrittenAsJpeg() {
        ResultActivity result = open(ResultActivity.class);
        // The view's drawable is expected to be a BitmapDrawable holding the composed 960x540
        // picture; the pixel coordinates below are in that space.
        Bitmap picture = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.result_image)).getDrawable()).getBitmap();

        // Each point lies inside one item's area of the composed picture and is compared with that
        // item's own sample point.
        assertColor(R.drawable.hall_2, picture.getPixel(560, 60));
        assertColor(R.drawable.character_3, picture.getPixel(479, 222));
        assertColor(R.drawable.box_4, picture.getPixel(475, 335));
        assertColor(R.drawable.religion_5, picture.getPixel(670, 200));
        assertColor(R.drawable.flower_stand_2, picture.getPixel(236, 210));
        assertColor(R.drawable.fbar_3, picture.getPixel(100, 400));
        assertColor(R.drawable.frontdesk_2, picture.getPixel(850, 380));
        assertColor(R.drawable.paper_craft_4, picture.getPixel(636, 353));
        // hall 2's banner text, split over its two boxes near the top
        int dark = 0;
        // Scans x 400 to 559 and y 20 to 99, which is 160 × 80 = 12800 pixels. More than 50 with
        // red below 80 counts as banner text having been drawn.
        for (int x = 400; x < 560; x++)
            for (int y = 20; y < 100; y++)
                if (Color.red(picture.getPixel(x, y)) < 80)
                    dark++;
        assertTrue(dark > 50);

        // The result screen is expected to have written its JPEG to newPhotoFile(255). Decoding it
        // confirms the file is a readable image at full size.
        Bitmap saved = BitmapFactory.decodeFile(CommonUtil.newPhotoFile(255).getPath());
        assertEquals(960, saved.getWidth());
        assertEquals(540, saved.getHeight());
    }

    @Test
    public void tappingAnItemOpensItsImagesAndCloseClosesThem() throws Exception {
        ResultActivity result = open(ResultActivity.class);

        // The same bitmap point that was sampled for box_4 above, so the tap lands on the box.
        tapPicture(result, 475, 335);
        assertEquals(View.VISIBLE, result.findViewById(R.id.popup_enlarge).getVisibility());
        ViewGroup images = result.findViewById(R.id.images_container);
        // The box opens two images in order: the box's drawable, then the clothes' drawable, both
        // from the saved choices.
        assertEquals(2, images.getChildCount());
        assertEquals(R.drawable.box_4, shadowOf(((ImageView) images.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.clothes_3, shadowOf(((ImageView) images.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, result.findViewById(R.id.next_item_button).getVisibility());
        tap(result, R.id.close_dialog_button);
        assertEquals(View.GONE, result.findViewById(R.id.popup_enlarge).getVisibility());

        // the lower part of the picture: the front desk
        tapPicture(result, 850, 400);
        assertEquals(View.VISIBLE, result.findViewById(R.id.popup_enlarge).getVisibility());
        // images is the same container found earlier; the new tap has replaced its children.
        assertEquals(R.drawable.frontdesk_2, shadowOf(((ImageView) images.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // The point sampled for character_3. Tapping the character shows the hall preview, built
        // from the saved hall, character and banner, and hides the image list.
        tapPicture(result, 479, 222);
        hallView hall = result.findViewById(R.id.hall_preview);
        assertEquals(View.VISIBLE, hall.getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.images_scroll).getVisibility());
        assertEquals(2, hall.getHall());
        assertEquals(3, hall.getCharacter());
        assertEquals(word(result, "banner_4_text_1"), hall.getBannerText());
    }

    @Test
    public void mascotWalksAndShowsItsBubble() throws Exception {
        ResultActivity result = open(ResultActivity.class);
        View mascot = result.findViewById(R.id.mascot_helper);
        // The margin is read before the walk, so any later change shows movement.
        int start = ((RelativeLayout.LayoutParams) mascot.getLayoutParams()).leftMargin;

        tap(result, R.id.mascot_animate);
        assertEquals(View.VISIBLE, result.findViewById(R.id.mascot_bubble).getVisibility());
        // idleFor moves only the looper's clock. It runs the bubble's timed hiding, but the walk
        // is checked afterwards by waitFor in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, result.findViewById(R.id.mascot_bubble).getVisibility());

        // it sets off three seconds after the screen opens, a pixel each 50 ms
        waitFor(() -> ((RelativeLayout.LayoutParams) mascot.getLayoutParams()).leftMargin > start + 3);
    }

    @Test
    public void uploadThenPrintWithANameReachesTheServer() throws Exception {
        File storage = folder.newFolder();
        startServer(storage);
        SharingActivity sharing = sharing();
        // currImageKey is private and read by reflection. The wait expects it to start as an empty
        // string; if it were null, isEmpty would throw and fail the test.
        Field key = SharingActivity.class.getDeclaredField("currImageKey");
        key.setAccessible(true);
        waitFor(() -> {
            try {
                return !((String) key.get(sharing)).isEmpty();
            } catch (IllegalAccessException e) {
                // After setAccessible this cannot happen; it is rethrown unchecked because
                // BooleanSupplier cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
        String stored = (String) key.get(sharing);
        // The server stores the upload as key + ".jpg", and those bytes must match the local JPEG
        // exactly.
        assertArrayEquals(Files.readAllBytes(CommonUtil.newPhotoFile(255).toPath()),
                Files.readAllBytes(new File(storage, stored + ".jpg").toPath()));

        tap(sharing, R.id.print_button);
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.popup_input).getVisibility());
        ((EditText) sharing.findViewById(R.id.ed_user_name)).setText("陳大文");
        tap(sharing, R.id.submit_button);
        // The busy view shows as soon as submit is tapped, before any answer from the server.
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.busy_view).getVisibility());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("已經成功上傳，請與工作人員安排編印。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sharing.findViewById(R.id.popup_input).getVisibility());
        assertEquals(View.GONE, sharing.findViewById(R.id.busy_view).getVisibility());
        // One tab-separated line: the stored key, the clothes value 3 from setUp, and the typed
        // name.
        assertEquals(stored + "\t3\t陳大文\n", new String(Files.readAllBytes(new File(storage, "prints.txt").toPath()), "UTF-8"));

        // with the key but the server gone, a print fails and says so
        server.destroy();
        // Waiting for the process to end makes sure the next print meets a closed port, not a
        // server that is still shutting down.
        server.waitFor();
        // The success toast is still the latest; the wait below needs it gone.
        ShadowToast.reset();
        tap(sharing, R.id.print_button);
        ((EditText) sharing.findViewById(R.id.ed_user_name)).setText("陳大文");
        tap(sharing, R.id.submit_button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不能上傳，請檢查你的網絡連線。", ShadowToast.getTextOfLatestToast());
        // After a failure the name popup stays open, so the user can submit again.
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.popup_input).getVisibility());
    }

    @Test
    public void printWithAnEmptyNameIsRefused() throws Exception {
        SharingActivity sharing = sharingWithTheServerDown();
        tap(sharing, R.id.print_button);
        // Submitted without typing a name.
        tap(sharing, R.id.submit_button);

        // The refusal toast is already there without any wait, and the busy view never appears, so
        // no request was started.
        assertEquals("請輸入名稱，以便工作人員找尋", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sharing.findViewById(R.id.busy_view).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.popup_input).getVisibility());
    }

    @Test
    public void printWithTheServerDownShowsTheFailure() throws Exception {
        SharingActivity sharing = sharingWithTheServerDown();
        tap(sharing, R.id.print_button);
        ((EditText) sharing.findViewById(R.id.ed_user_name)).setText("陳大文");
        tap(sharing, R.id.submit_button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("不能上傳，請檢查你的網絡連線。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sharing.findViewById(R.id.busy_view).getVisibility());
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.popup_input).getVisibility());
    }

    @Test
    public void saveCopiesThePictureToPicturesAndAsksTheMediaScanner() throws Exception {
        SharingActivity sharing = sharingWithTheServerDown();
        tap(sharing, R.id.save_button);
        // Saving answers at once, with no wait: the copy and its toast complete within the tap.
        assertEquals("圖片已儲存", ShadowToast.getTextOfLatestToast());

        // The copy goes under Pictures/ZendeVia and is named after the app_name string.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ZendeVia/" + sharing.getString(R.string.app_name) + ".jpg");
        assertArrayEquals(Files.readAllBytes(CommonUtil.newPhotoFile(255).toPath()), Files.readAllBytes(copy.toPath()));
        // Uploads do not broadcast, so the first broadcast intent is the scan request for the
        // copy.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());

        // a copy that fails says so, and asks the scanner for nothing
        assertTrue(CommonUtil.newPhotoFile(255).delete());
        tap(sharing, R.id.save_button);
        assertEquals("圖片未能儲存", ShadowToast.getTextOfLatestToast());
        // Still the single broadcast from the first save: the failed copy asked for no scan.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(View.GONE, sharing.findViewById(R.id.busy_view).getVisibility());
    }

    @Test
    public void shareOpensTheChooserWithThePicture() throws Exception {
        SharingActivity sharing = sharingWithTheServerDown();
        tap(sharing, R.id.share_button);

        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a file URI of the local JPEG, not of the copy in Pictures.
        assertEquals(Uri.fromFile(CommonUtil.newPhotoFile(255)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backIsIgnoredAndNextEndsTheGameBackAtTheTitle() throws Exception {
        SharingActivity sharing = sharingWithTheServerDown();
        // Back is swallowed: the sharing screen is not finishing afterwards.
        sharing.onBackPressed();
        assertFalse(sharing.isFinishing());

        tap(sharing, R.id.next_button);
        GameEndActivity end = (GameEndActivity) follow(sharing);
        tap(end, R.id.next_button);
        Intent title = shadowOf(end).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), title.getComponent().getClassName());
        // CLEAR_TOP lets the title that is already running come to the front, with the screens
        // above it closed.
        assertTrue((title.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
