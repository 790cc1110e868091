/*
 * Intro screen that hides all ribbons, shows the "intro_text" string, plays the desk character's
 * frame animation and opens CharacterSelectActivity from the start button. The animation is
 * started in onCreate and checked again in onResume, where the isRunning guard keeps a second
 * start from restarting it; onPause stops it.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class GameIntroActivity extends BaseActivity {

    private ImageView fd_char = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_intro);

		baseSetup();
        ((ImageView)(findViewById(R.id.title_text))).setImageResource(R.drawable.heading_01);
        findViewById(R.id.left_ribbon).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);

        fd_char = (ImageView) findViewById(R.id.fd_character);

        // The layout's fd_character image must hold an AnimationDrawable; any other drawable makes
        // this cast throw.
        AnimationDrawable ani = (AnimationDrawable) fd_char.getDrawable();
        if ( !ani.isRunning() ) {
            ani.start();
        }

        // If the lookup throws, the intro text view keeps whatever text its layout set.
        try
        {
        	((TextView) findViewById(R.id.intro_text)).setText(wordList.getString("intro_text"));
        }
        catch(Exception e)
        {
        }

		findViewById(R.id.game_start_button).setOnClickListener(
			new OnClickListener()
			{
			public void onClick(View v) {
    			Intent it = new Intent(thisActivity,CharacterSelectActivity.class);
    			startActivityHere(it);
		    }
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        AnimationDrawable ani = (AnimationDrawable) fd_char.getDrawable();
        if ( !ani.isRunning() ) {
            ani.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnimationDrawable ani = (AnimationDrawable) fd_char.getDrawable();
        if ( ani.isRunning() ) {
            ani.stop();
        }
    }

}
