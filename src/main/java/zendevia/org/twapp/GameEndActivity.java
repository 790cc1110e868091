/*
 * Final screen that plays the desk character's frame animation while visible. On Next it returns
 * to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so that when MainActivity is already in the task,
 * the screens above it are closed.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class GameEndActivity extends BaseActivity {

    private ImageView fd_char;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameend);

		baseSetup();

        fd_char = (ImageView) findViewById(R.id.fd_character);

		findViewById(R.id.next_button).setOnClickListener(
        new OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(thisActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityHere(intent);
            }
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        // The fd_character drawable must be an AnimationDrawable or this cast throws; the
        // isRunning check avoids restarting an animation that is already running.
        AnimationDrawable ani = (AnimationDrawable) fd_char.getDrawable();
        if ( !ani.isRunning() ) {
            ani.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnimationDrawable ani = (AnimationDrawable) fd_char.getDrawable();
        // Stopping on pause keeps the animation from running while the screen is hidden.
        if ( ani.isRunning() ) {
            ani.stop();
        }
    }

}
