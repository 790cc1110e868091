/*
 * Start screen that clears the "quitAll" preference when created, plays the mascot's frame
 * animation while visible, and opens GameIntroActivity from the Next button.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class MainActivity extends BaseActivity {

    private ImageView mascot = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		baseSetup();

		SharedPreferences.Editor ed = pref.edit();
        // Removing the key and committing resets that flag each time this screen is created.
        ed.remove("quitAll");
        ed.commit();

        mascot = (ImageView) findViewById(R.id.mascot_icon);
        // mascot_icon must hold an AnimationDrawable for this cast to succeed.
        AnimationDrawable ad = (AnimationDrawable) mascot.getDrawable();
        if ( !ad.isRunning() ) {
            ad.start();
        }

		findViewById(R.id.next_button).setOnClickListener(
		new OnClickListener() {
			public void onClick(View v) {
                // The animation is stopped before leaving; onPause would also stop it, and
                // onResume restarts it when the user returns.
                AnimationDrawable ad = (AnimationDrawable) mascot.getDrawable();
                if ( ad.isRunning() ) {
                    ad.stop();
                }
                Intent intent = new Intent(thisActivity, GameIntroActivity.class);
                startActivityHere(intent);
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        AnimationDrawable ad = (AnimationDrawable) mascot.getDrawable();
        if ( !ad.isRunning() ) {
            ad.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnimationDrawable ad = (AnimationDrawable) mascot.getDrawable();
        if ( ad.isRunning() ) {
            ad.stop();
        }
    }
}
