/*
 * Lets the user pick one of two flower stands and, on Next, stores the choice under "FlowerStand"
 * before showing the "flowerStandTypeText" text. A stand tap goes through clearSelected, which
 * restores the previous stand, and then setSelected, which enlarges the new stand, swaps its
 * caption banner and sets the animating flag that a short-lived thread clears. goNextScreen opens
 * ReligionActivity.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class FlowerSelectActivity extends BaseActivity {
	
	// which flower stand selected
	private int selectedFlower = -1;
	// in Animate or not; cleared by a background thread, so volatile
	private volatile boolean animating = false;
	
	private OnClickListener clickButton = new OnClickListener()
	{
        public void onClick(View v)
    	{
        	switch(v.getId())
        	{
        	case R.id.back_button:
        		finish();
        		break;
        	case R.id.next_button:
        		// With no selection the click is ignored, so nothing is saved and no text appears.
        		// If the text lookup throws, the exception is swallowed after the choice has
        		// already been committed.
        		if(selectedFlower != -1)
        		{
        			SharedPreferences.Editor ed = pref.edit();
					ed.putInt("FlowerStand", selectedFlower);
					ed.commit();
					
					try
					{
						showTypoView(wordList.getString("flowerStandTypeText"));
					}
					catch(Exception e)
					{
					}
        		}
        		break;
        	case R.id.flower_stand_01:
        		// Taps made while the previous enlarge is still running are dropped; tapping the
        		// already selected stand restores it and then enlarges it again.
        		if(!animating)
        		{
	        		clearSelected();
	        		setSelected(1);
        		}
        		break;
        	case R.id.flower_stand_02:
        		if(!animating)
        		{
	        		clearSelected();
	        		setSelected(2);
        		}
        		break;
        	}
    	}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower);
		
		baseSetup();
		
		((ImageView)(findViewById(R.id.title_text))).setImageResource(R.drawable.heading_05);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);	
		
        int idArry[] =
        {
 			R.id.back_button,
 			R.id.next_button,
 			R.id.flower_stand_01,
 			R.id.flower_stand_02,
 		};
         
     	assignOnClick
     	(
     			findViewById(android.R.id.content),
     			idArry,
     			clickButton
     	);
	}
	
	private void clearSelected()
	{
		// With no selection there is nothing to restore; otherwise the previous stand's banner
		// goes back to name_caption and its view is passed to normalView.
		if(selectedFlower != -1)
		{
			View v = (selectedFlower==1)?
					findViewById(R.id.flower_stand_01):
					findViewById(R.id.flower_stand_02);
			
			((ImageView)((selectedFlower==1)?
					findViewById(R.id.flower_stand_01_banner):
						findViewById(R.id.flower_stand_02_banner))).
					setImageResource(R.drawable.name_caption);
			
			normalView(v);
		}
	}
	
	private void setSelected(int n)
	{		
		animating = true;
		
		selectedFlower = n;
		View v = (selectedFlower==1)?
				findViewById(R.id.flower_stand_01):
				findViewById(R.id.flower_stand_02);

		((ImageView)((selectedFlower==1)?
				findViewById(R.id.flower_stand_01_banner):
					findViewById(R.id.flower_stand_02_banner))).
					setImageResource(R.drawable.name_caption_2);

		enlargeView(v);
		
		// block further selection until the enlarge animation has had time to run
		(new Thread(new Runnable(){
			@Override
			public void run()
			{
				try
				{
					// An interrupted sleep is ignored and the flag is still cleared, so the
					// selection lock always ends.
					Thread.sleep(500);
				}
				catch(Exception e)
				{
				}
				
				animating = false;
			}
		})).start();
	}

	@Override
	public void goNextScreen()
	{
		// The next activity is started before super.goNextScreen runs.
		Intent it = new Intent(thisActivity,ReligionActivity.class);
		startActivityHere(it);
		
		super.goNextScreen();
	}
}
