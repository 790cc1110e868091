/*
 * Shows an events page with an animated front-desk figure, as the contact screen does, and a
 * transparent WebView filled with HTML read from the raw resource event through
 * CommonUtil.readRawTextFile. The animation starts in onCreate and onResume and stops in onPause.
 */
package zendevia.org.twapp;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class EventsIntroActivity extends BaseActivity {
	private ImageView fd_char;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_intro);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_14);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_02).setVisibility(View.GONE);
		findViewById(R.id.left_ribbon).setVisibility(View.GONE);

		fd_char = (ImageView)findViewById(R.id.fd_character);
		AnimationDrawable ani = (AnimationDrawable)fd_char.getDrawable();
		if(!ani.isRunning()) ani.start();
		
		// onCreate already runs on the UI thread, so runOnUiThread executes this block at once
		// rather than posting it for later.
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// The back button is the only button wired on this screen, and it closes the
				// activity.
				findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
					}
					
				});

				try
				{
					WebView wv = (WebView)findViewById(R.id.intro_text);
					WebSettings webSettings = wv.getSettings();
					webSettings.setJavaScriptEnabled(true);
			        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			        webSettings.setLoadsImagesAutomatically(true);
			        webSettings.setDomStorageEnabled(true);
			        webSettings.setAppCacheEnabled(true);
					webSettings.setDefaultTextEncodingName("utf-8");
			        webSettings.setGeolocationEnabled(false);
			        wv.setBackgroundColor(Color.TRANSPARENT);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
					// Reads the whole raw file as text and loads it inline. If reading or loading
					// throws, the WebView stays without content and the rest of setup is
					// unaffected.
					wv.loadData(CommonUtil.readRawTextFile(thisActivity, R.raw.event), "text/html; charset=utf-8", "utf-8");
				} catch (Exception e) {
				}
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the figure when the screen comes back to the foreground.
		AnimationDrawable ani = (AnimationDrawable)fd_char.getDrawable();
		if(!ani.isRunning()) ani.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the animation while paused; onResume starts it again.
		AnimationDrawable ani = (AnimationDrawable)fd_char.getDrawable();
		if(ani.isRunning()) ani.stop();
	}
}
