package zendevia.org.twapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Art lookups, hall geometry (in 1920x1080 coordinates) and file helpers shared by the screens.
 */
public class CommonUtil {

    private static final int[] HALLS = {
            R.drawable.hall_1, R.drawable.hall_2, R.drawable.hall_3, R.drawable.hall_4, R.drawable.hall_5 };
    private static final int[] CHARACTERS = {
            R.drawable.character_1, R.drawable.character_2, R.drawable.character_3,
            R.drawable.character_4, R.drawable.character_5 };

    // where each hall's art leaves room for the photo, hall 1 first
    private static final RectF[] PHOTO_FRAMES = {
            new RectF(840, 340, 1080, 640),
            new RectF(840, 380, 1080, 680),
            new RectF(820, 320, 1100, 660),
            new RectF(860, 360, 1060, 610),
            new RectF(840, 300, 1080, 600) };

    // hall 2 splits its banner text across these two tilted boxes
    private static final RectF[] HALL2_BANNER_FRAMES = {
            new RectF(808.07f, 165.22f, 808.07f + 154.57f, 165.22f + 76.88f),
            new RectF(960.32f, 8.11f, 960.32f + 154.57f, 8.11f + 76.88f) };

    // the banner above the photo, hall 1 first; hall 2 uses its two tilted boxes instead
    private static final RectF[] BANNER_FRAMES = {
            new RectF(660, 150, 1260, 280),
            HALL2_BANNER_FRAMES[0],
            new RectF(620, 130, 1300, 260),
            new RectF(700, 170, 1220, 300),
            new RectF(660, 110, 1260, 240) };

    /** Drawable of hall 1 to 5, or 0 when none is chosen. */
    public static int getHallResID(int hall) {
        return (hall >= 1 && hall <= HALLS.length) ? HALLS[hall - 1] : 0;
    }

    /** Drawable of character 1 to 5, or 0 when none is chosen. */
    public static int getCharacterResID(int character) {
        return (character >= 1 && character <= CHARACTERS.length) ? CHARACTERS[character - 1] : 0;
    }

    public static RectF getPhotoFrame(int hall) {
        return new RectF(PHOTO_FRAMES[hall - 1]);
    }

    public static RectF getBannerTextFrame(int hall) {
        return new RectF(BANNER_FRAMES[hall - 1]);
    }

    public static RectF getBannerTextHall2Frame(int i) {
        return new RectF(HALL2_BANNER_FRAMES[i]);
    }

    /** The raw resource as UTF-8 text, or "" when it cannot be read. */
    public static String readRawTextFile(Context context, int rawId) {
        try {
            return readText(context.getResources().openRawResource(rawId));
        } catch (IOException e) {
            return "";
        }
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The drawable decoded and scaled to w x h. */
    public static Bitmap loadBitmapResource(Resources res, int id, int w, int h) {
        Bitmap bm = BitmapFactory.decodeResource(res, id);
        Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
        if (scaled != bm)
            bm.recycle();
        return scaled;
    }

    /** The file of result photo n, in the app's folder on external storage. */
    public static File newPhotoFile(long n) {
        File folder = new File(Environment.getExternalStorageDirectory(), "ZendeVia");
        if (!folder.exists())
            folder.mkdirs();
        return new File(folder, "photo_" + n + ".jpg");
    }
}
