/*
 * Offers five character tiles. A tap highlights the tile's caption, calls enlargeNormalView on it,
 * and one second later saves the choice under "Character" and opens the character introduction.
 * The pendingNext field ties the click handler to the delayed runnable: it is set when a tap is
 * accepted and cleared when the runnable runs.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CharacterSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_select);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_02);
		findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);
		
		int[] ids = {R.id.back_button, R.id.character_00, R.id.character_01, R.id.character_02, R.id.character_03, R.id.character_04};
		assignOnClick(findViewById(android.R.id.content), ids, clickButton);
	}
	
	// the tile whose choice is waiting to be saved; further taps wait for it
	private goNext pendingNext = null;

	private View.OnClickListener clickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.character_00:
			case R.id.character_01:
			case R.id.character_02:
			case R.id.character_03:
			case R.id.character_04:
				// Taps on tiles are ignored until the pending choice has run, so one selection is
				// saved per wait.
				if (pendingNext != null)
					break;
				changeRibbon((ViewGroup)v, true);
				enlargeNormalView(v);
				pendingNext = new goNext(v);
				// The Handler is created on the UI thread here, so the runnable also runs on that
				// thread after 1000 ms.
				new Handler().postDelayed(pendingNext, 1000);
				break;
			default:
				break;
			}
		}
	};

	private class goNext implements Runnable {
		private View thisView;
		
		public goNext(View v)
		{
			thisView = v;
		}
		
		public void run() {
			// Cleared first so the tiles accept taps again if the user comes back to this screen.
			pendingNext = null;
			changeRibbon((ViewGroup)thisView, false);
			SharedPreferences.Editor ed = pref.edit();
			// Tiles 00 to 04 map to 1 to 5; the intro screen reads this number back to build its
			// keys.
			switch (thisView.getId()) {
			case R.id.character_00:
				ed.putInt("Character", 1);
				break;
			case R.id.character_01:
				ed.putInt("Character", 2);
				break;
			case R.id.character_02:
				ed.putInt("Character", 3);
				break;
			case R.id.character_03:
				ed.putInt("Character", 4);
				break;
			case R.id.character_04:
				ed.putInt("Character", 5);
				break;
			}
			ed.commit();

			Intent it = new Intent(thisActivity, CharacterIntroActivity.class);
			startActivityHere(it);
		}
		
	}
	
	// highlights or resets the last ImageView child (the name caption)
	private void changeRibbon(ViewGroup view, boolean hl)
	{
		int n = view.getChildCount();
		// If the group has no ImageView child, nothing is changed.
		while(n-- > 0) {
			if(view.getChildAt(n) instanceof ImageView) {
				ImageView v = (ImageView)view.getChildAt(n);
				if(hl)
					v.setImageResource(R.drawable.name_caption_2);
				else
					v.setImageResource(R.drawable.name_caption);
				break;
			}
		}
	}
}
