/*
 * Shows an about page with three parts: an animated front-desk figure, an HTML introduction from
 * the wordList entry org_intro_html shown in a transparent WebView, and buttons that open the
 * organisation's website and two social pages through view intents. The figure's AnimationDrawable
 * is started in onCreate and onResume and stopped in onPause, so it does not keep running while
 * the screen is paused.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class ContactUsActivity extends BaseActivity {
	private ImageView fd_char;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_13);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_02).setVisibility(View.GONE);
		findViewById(R.id.left_ribbon).setVisibility(View.GONE);

		fd_char = (ImageView)findViewById(R.id.fd_character);
		// The cast expects the layout to give fd_character an animation-list drawable; the
		// isRunning check avoids restarting it.
		AnimationDrawable ani = (AnimationDrawable)fd_char.getDrawable();
		if(!ani.isRunning()) ani.start();
		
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
			// setLayerType exists only from API 11, which is why the version check is needed
			// before asking for software rendering.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// loadData takes the HTML inline. If the lookup or any setting throws, the WebView is
			// left without content and the buttons are still wired below.
			wv.loadData(wordList.getString("org_intro_html"), "text/html; charset=utf-8", "utf-8");
		} catch (Exception e) {
		}

		int[] ids = {R.id.website_button, R.id.facebook_button, R.id.youtube_button, R.id.back_button};
		assignOnClick(findViewById(android.R.id.content), ids, clickButton);
	}
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it;
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.website_button:
				// ACTION_VIEW with a web address lets the system choose a browser or app;
				// startActivity throws if nothing can handle it.
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.charity.example/"));
				startActivity(it);
				break;
			case R.id.facebook_button:
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
				startActivity(it);
				break;
			case R.id.youtube_button:
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID"));
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};
	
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
		// Stops the animation while the screen is paused; onResume starts it again.
		AnimationDrawable ani = (AnimationDrawable)fd_char.getDrawable();
		if(ani.isRunning()) ani.stop();
	}
}
