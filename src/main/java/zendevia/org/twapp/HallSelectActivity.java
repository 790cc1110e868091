/*
 * Presents five halls as pages of a horizontalPageScroll, with Prev and Next buttons that wrap
 * around and a label showing "hall_N_name" for the current page. On Next it saves the 1-based page
 * as "Hall" before showing the "hallTypeText" text. The scroll listener updates the label while
 * scrolling and snaps a released drag to the nearest page. Each hall view also receives the app
 * font and the character stored earlier under "Character". goNextScreen opens BannerTextActivity.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class HallSelectActivity extends BaseActivity {
	
	private horizontalPageScroll hallScroll = null;
	
	private TextView boxname = null;
	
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
        		SharedPreferences.Editor ed = pref.edit();
                // The page comes from the scroll position: scrollX 2400 with width 800 is index 3,
                // saved as 4.
                ed.putInt("Hall", hallScroll.getScrollX()/hallScroll.getWidth()+1);
                ed.commit();     
				
				try
        		{
        			showTypoView(wordList.getString("hallTypeText"));
        		}
        		catch(Exception e)
        		{
        		}
				
        		break;
        	case R.id.prev_item_button:
        		int idx00 = hallScroll.getScrollX()/hallScroll.getWidth();
        		// Prev on page 0 wraps to the last page, index 4.
        		if(idx00==0) idx00=4;
        		else idx00--;
        		
        		hallScroll.smoothScrollTo(idx00*hallScroll.getWidth(), 0);
        		break;
        	case R.id.next_item_button:
        		int idx01 = hallScroll.getScrollX()/hallScroll.getWidth();
        		// Next on page 4 wraps back to page 0.
        		if(idx01==4) idx01=0;
        		else idx01++;
        		
        		hallScroll.smoothScrollTo(idx01*hallScroll.getWidth(), 0);
        		break;
        	}
    	}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall_select);
		
		baseSetup();
		
		((ImageView)(findViewById(R.id.title_text))).setImageResource(R.drawable.heading_03);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);
		
        int idArry[] =
        {
 			R.id.back_button,
 			R.id.next_button,
 			R.id.prev_item_button,
 			R.id.next_item_button,
 		};
         
     	assignOnClick
     	(
     			findViewById(android.R.id.content),
     			idArry,
     			clickButton
     	);
     	
		
		boxname = (TextView)findViewById(R.id.box_name);
		
		try 
		{
			boxname.setText(wordList.getString("hall_1_name"));
		} 
		catch (Exception e) 
		{
		}
     	
		hallScroll = (horizontalPageScroll)findViewById(R.id.box_scrollview);	
		hallScroll.setSmoothScrollingEnabled(true);
		hallScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() 
		{	
			@Override
			public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldx, int oldy) 
			{
				int index = (x/scrollView.getWidth());
				
				try 
				{
					boxname.setText(wordList.getString("hall_"+(index+1)+"_name"));
				} 
				catch (Exception e) 
				{
				}
			}
			@Override
			public void onEndScroll(horizontalPageScroll scrollView) 
			{
				// snap to the nearest page
				int index = (scrollView.getScrollX()/scrollView.getWidth());
				// Rounds to the nearest page only when off a page edge. Example: width 800 and
				// scrollX 1300 give index 1 and remainder 500 > 400, so the index becomes 2 and
				// the view scrolls to 1600.
				if(scrollView.getScrollX()!=(index * scrollView.getWidth()))
				{
					if((scrollView.getScrollX()-(index * scrollView.getWidth()))>(scrollView.getWidth()/2))
					{
						index++;
					}
					scrollView.smoothScrollTo(index * scrollView.getWidth(), 0);
				}
				
				try 
				{
					boxname.setText(wordList.getString("hall_"+(index+1)+"_name"));
				} 
				catch (Exception e) 
				{
				}
			}
		});

	    // Character defaults to 0 when none was stored. Every child of hall_container is cast to
	    // hallView, so the layout must hold only hallView children there.
	    int character = pref.getInt("Character",0);
        ViewGroup vg = (ViewGroup) findViewById(R.id.hall_container);
        for ( int i=0; i<vg.getChildCount(); i++ ) {
            ((hallView) vg.getChildAt(i)).setFont(getFont());
            ((hallView) vg.getChildAt(i)).setCharacter(character);
        }
	}

	@Override
	public void goNextScreen()
	{
		Intent it = new Intent(thisActivity,BannerTextActivity.class);
		startActivityHere(it);
		
		super.goNextScreen();
	}
}
