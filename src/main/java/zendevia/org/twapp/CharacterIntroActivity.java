/*
 * Shows an introduction for the character saved under "Character", loading its flower, background
 * and portrait images and its name and text from wordList keys built from that number. The image
 * keys hold drawable names that are turned into resource ids at run time. The next button shows
 * the game-intro text, and goNextScreen opens hall selection.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CharacterIntroActivity extends BaseActivity {
	private ImageView charFlower, charImage, charBackground;
	private TextView nameText, introText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_intro);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_02);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);
		
		int[] ids = {R.id.back_button, R.id.next_button};
		assignOnClick(findViewById(android.R.id.content), ids, clickButton);
		
		charFlower = (ImageView)findViewById(R.id.char_flower);
		charBackground = (ImageView)findViewById(R.id.char_background);
		charImage = (ImageView)findViewById(R.id.char_image);
		nameText = (TextView)findViewById(R.id.char_name_text);
		introText = (TextView)findViewById(R.id.char_intro_text);
		// Defaults to 0 when no character has been saved, which builds keys such as
		// flower_0_image.
		int n = pref.getInt("Character", 0);
		// All five lookups share one try, so the first one that throws leaves the remaining views
		// untouched.
		try
		{
			String idn = wordList.getString("flower_"+n+"_image");
			// getIdentifier turns a drawable name stored in wordList into its generated resource
			// id.
			charFlower.setImageResource(getResources().getIdentifier(idn, "drawable", getPackageName()));
			idn = wordList.getString("back_"+n+"_image");
			charBackground.setImageResource(getResources().getIdentifier(idn, "drawable", getPackageName()));
			idn = wordList.getString("character_"+n+"_image");
			charImage.setImageResource(getResources().getIdentifier(idn, "drawable", getPackageName()));
			idn = wordList.getString("character_"+n+"_name");
			nameText.setText(idn);
			idn = wordList.getString("character_"+n+"_text");
			introText.setText(idn);
		} catch (Exception e) {
		}
	}
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.next_button:
			{
				try
				{
					showTypoView(wordList.getString("gameIntroTypeText"));
				} catch(Exception e) {}
			}
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void goNextScreen()
	{
		// Opens hall selection before handing on to the base class.
		Intent it = new Intent(thisActivity, HallSelectActivity.class);
		startActivityHere(it);
		super.goNextScreen();
	}
}
