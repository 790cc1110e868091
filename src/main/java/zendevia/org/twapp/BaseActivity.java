package zendevia.org.twapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of every screen. baseSetup, called right after setContentView, fills the shared fields
 * and joins the parts of the shared layout (base_frame): the menu, the typing overlay and the
 * busy indicator. Resuming a screen plays the music, unless the player chose to quit.
 */
public class BaseActivity extends Activity {

    public Activity thisActivity = null;
    public SharedPreferences pref = null;
    public JSONObject wordList = null;

    private static final int TYPE_DELAY = 60;

    private Handler typoHandler = new Handler(Looper.getMainLooper());
    private String typoText = "";
    private int typoShown = 0;

    // types the next character of typoText into the overlay
    private Runnable typeNext = new Runnable() {
        public void run() {
            if (typoShown < typoText.length()) {
                typoShown++;
                ((TextView) findViewById(R.id.typo_text)).setText(typoText.substring(0, typoShown));
                typoHandler.postDelayed(this, TYPE_DELAY);
            }
        }
    };

    private View.OnClickListener baseClick = new View.OnClickListener() {
        public void onClick(View v) {
            View menu = findViewById(R.id.main_menu);
            switch (v.getId()) {
            case R.id.menu_button:
                menu.setVisibility(View.VISIBLE);
                break;
            case R.id.main_menu:
                // a tap outside the menu panel closes it
                menu.setVisibility(View.GONE);
                break;
            case R.id.menu_events_button:
                menu.setVisibility(View.GONE);
                startActivityHere(new Intent(thisActivity, EventsIntroActivity.class));
                break;
            case R.id.menu_contact_button:
                menu.setVisibility(View.GONE);
                startActivityHere(new Intent(thisActivity, ContactUsActivity.class));
                break;
            case R.id.menu_quit_button:
                // every screen below finishes as it resumes; MainActivity clears this on create
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("quitAll", true);
                ed.commit();
                finish();
                break;
            case R.id.typo_view:
                // the first tap shows the whole text, the next one moves on
                if (typoShown < typoText.length()) {
                    typoHandler.removeCallbacks(typeNext);
                    typoShown = typoText.length();
                    ((TextView) findViewById(R.id.typo_text)).setText(typoText);
                } else {
                    goNextScreen();
                }
                break;
            }
        }
    };

    protected void baseSetup() {
        thisActivity = this;
        pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            wordList = new JSONObject(CommonUtil.readRawTextFile(this, R.raw.words));
        } catch (JSONException e) {
            wordList = new JSONObject();
        }

        int[] ids = {R.id.menu_button, R.id.main_menu, R.id.menu_events_button, R.id.menu_contact_button,
                R.id.menu_quit_button, R.id.typo_view};
        assignOnClick(findViewById(android.R.id.content), ids, baseClick);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The shared layout carries back and next for every screen; a screen that joins neither
        // does not show it.
        int[] ids = {R.id.back_button, R.id.next_button};
        for (int id : ids) {
            View v = findViewById(id);
            if (!v.hasOnClickListeners())
                v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pref.getBoolean("quitAll", false))
            finish();
        else
            ((TwApplication) getApplication()).startMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TwApplication) getApplication()).stopMusic();
    }

    public void startActivityHere(Intent intent) {
        startActivity(intent);
    }

    public void assignOnClick(View root, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            root.findViewById(id).setOnClickListener(listener);
        }
    }

    public void showTypoView(String text) {
        typoHandler.removeCallbacks(typeNext);
        typoText = text;
        typoShown = 0;
        ((TextView) findViewById(R.id.typo_text)).setText("");
        findViewById(R.id.typo_view).setVisibility(View.VISIBLE);
        typoHandler.post(typeNext);
    }

    /** Screens start their next screen here, then call this to hide the typing overlay. */
    public void goNextScreen() {
        typoHandler.removeCallbacks(typeNext);
        findViewById(R.id.typo_view).setVisibility(View.GONE);
    }

    private ResizeAnimation resize(View v, float factor) {
        ResizeAnimation resizeAnimation = new ResizeAnimation(v, factor);
        resizeAnimation.setDuration(500);
        v.startAnimation(resizeAnimation);
        return resizeAnimation;
    }

    public void enlargeView(View v) {
        resize(v, 1.5f);
    }

    public void normalView(View v) {
        resize(v, 2.0f / 3.0f);
    }

    /** Enlarges the view, then brings it back to its size. */
    public void enlargeNormalView(final View v) {
        resize(v, 1.5f).setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                normalView(v);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /** Asks the scanner app for a QR code; its result comes back to qrcodeResult. */
    public void startScan() {
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan == null)
            super.onActivityResult(requestCode, resultCode, data);
        else if (scan.getContents() != null)
            qrcodeResult(scan.getContents());
    }

    /** Screens take their own codes and pass the rest here. */
    public void qrcodeResult(String result) {
        Toast.makeText(this, "這個QR碼不適用於此頁面", Toast.LENGTH_LONG).show();
    }

    public void showBusy() {
        findViewById(R.id.busy_view).setVisibility(View.VISIBLE);
    }

    public void hideBusy() {
        findViewById(R.id.busy_view).setVisibility(View.GONE);
    }

    public Typeface getFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/mi.otf");
    }

    /** Form POST of "name=value" items; returns the reply body, or "" on failure. */
    public String doPost(String url, List<String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (String param : params) {
                int eq = param.indexOf('=');
                if (body.length() > 0)
                    body.append('&');
                body.append(param, 0, eq + 1).append(URLEncoder.encode(param.substring(eq + 1), "UTF-8"));
            }
            return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * multipart/form-data POST: each "name=value" item as a field and data as the JPEG file field
     * fileField; returns the reply body, or "" on failure.
     */
    public String doPostUpload(String url, List<String> params, String fileField, byte[] data) {
        try {
            String boundary = "----twapp" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String param : params) {
                int eq = param.indexOf('=');
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.substring(0, eq)
                        + "\"\r\n\r\n" + param.substring(eq + 1) + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"image.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            return "";
        }
    }

    private String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return CommonUtil.readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
