/*
 * Shows two front desk designs as pages of a horizontalPageScroll, labels the current page with
 * its "frontdesk_N_name" text, and on Next stores the chosen page number under "FrontDesk" before
 * showing the "frontDeskTypeText" text. The page index is derived from the scroll position divided
 * by the view width, both in the buttons and in the scroll listener; this keeps the label in step
 * and snaps a released drag to the nearest page. goNextScreen opens FlowerSelectActivity.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class FrontDeskActivity extends BaseActivity {

	
	private horizontalPageScroll frontdeskScroll = null;
	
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
                // The stored value is 1-based: scrollX 720 with width 720 is page index 1, saved
                // as 2.
                ed.putInt("FrontDesk", frontdeskScroll.getScrollX()/frontdeskScroll.getWidth()+1);
                ed.commit();    
                
                try
        		{
        			showTypoView(wordList.getString("frontDeskTypeText"));
        		}
        		catch(Exception e)
        		{
        		}
        		
        		break;
        	case R.id.prev_item_button:
        		int idx00 = frontdeskScroll.getScrollX()/frontdeskScroll.getWidth();
        		// Wraps between the two pages: on page 0, Prev goes to page 1; otherwise it goes
        		// one page back.
        		if(idx00==0) idx00=1;
        		else idx00--;
        		
        		frontdeskScroll.smoothScrollTo(idx00*frontdeskScroll.getWidth(), 0);
        		break;
        	case R.id.next_item_button:
        		int idx01 = frontdeskScroll.getScrollX()/frontdeskScroll.getWidth();
        		// On the last page (index 1), Next wraps to page 0.
        		if(idx01==1) idx01=0;
        		else idx01++;
        		
        		frontdeskScroll.smoothScrollTo(idx01*frontdeskScroll.getWidth(), 0);
        		break;
        	}
    	}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frontdesk);
		baseSetup();
		
		((ImageView)(findViewById(R.id.title_text))).setImageResource(R.drawable.heading_06);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);
		
		boxname = (TextView)findViewById(R.id.box_name);
		
		try 
		{
			boxname.setText(wordList.getString("frontdesk_1_name"));
		} 
		catch (Exception e) 
		{
		}
		
		frontdeskScroll = (horizontalPageScroll)findViewById(R.id.frontdesk_scrollview);
		frontdeskScroll.setSmoothScrollingEnabled(true);
		frontdeskScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() 
		{	
			@Override
			public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldx, int oldy)
			{
				// Updates the label on every scroll step; integer division means a half-way
				// position still shows the left page's name.
				int index = (x/scrollView.getWidth());
				
				try 
				{
					boxname.setText(wordList.getString("frontdesk_"+(index+1)+"_name"));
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
				// Snaps only when not exactly on a page edge, and a remainder past half a width
				// rounds up. Example: width 600 and scrollX 1000 give index 1 and remainder 400 >
				// 300, so the index becomes 2 and the view scrolls to 1200.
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
					// The label uses the target index, so it shows the page being snapped to
					// before the smooth scroll finishes.
					boxname.setText(wordList.getString("frontdesk_"+(index+1)+"_name"));
				} 
				catch (Exception e) 
				{
				}
			}
		});
		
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
	}
	@Override
	public void goNextScreen()
	{
		Intent it = new Intent(thisActivity,FlowerSelectActivity.class);
		startActivityHere(it);
		
		super.goNextScreen();
	}
}
