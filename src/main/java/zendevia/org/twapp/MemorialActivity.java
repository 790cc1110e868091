/*
 * Lets the user browse three memorial options as pages of a horizontalPageScroll, labelling each
 * with its "bar_text_N" string. On Next it saves the 1-based page as "Memorial" and goes straight
 * to ResultActivity. Prev and Next wrap around the three pages, and the scroll listener keeps the
 * label in step and snaps a released drag to the nearest page.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class MemorialActivity extends BaseActivity {

	private horizontalPageScroll memScroll = null;
	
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
                // Example: scrollX 1440 with width 720 is page index 2, saved as 3.
                ed.putInt("Memorial", memScroll.getScrollX()/memScroll.getWidth()+1);
                ed.commit();
                
                showBusy();
                
                // onClick already runs on the UI thread, so runOnUiThread runs this at once:
                // garbage collection is requested, ResultActivity is started, and the busy
                // indicator shown above is hidden again.
                runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.gc();
						
						Intent it = new Intent(thisActivity,ResultActivity.class);
						startActivityHere(it);
						
						hideBusy();
					}
				});
                
        		break;
        	case R.id.prev_item_button:
        		int idx00 = memScroll.getScrollX()/memScroll.getWidth();
        		// Prev on page 0 wraps to the last page, index 2; Next below wraps from index 2
        		// back to 0.
        		if(idx00==0) idx00=2;
        		else idx00--;
        		
        		memScroll.smoothScrollTo(idx00*memScroll.getWidth(), 0);
        		break;
        	case R.id.next_item_button:
        		int idx01 = memScroll.getScrollX()/memScroll.getWidth();
        		if(idx01==2) idx01=0;
        		else idx01++;
        		
        		memScroll.smoothScrollTo(idx01*memScroll.getWidth(), 0);
        		break;
        	}
    	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial);
		
		baseSetup();
		
		((ImageView)(findViewById(R.id.title_text))).setImageResource(R.drawable.heading_07);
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
			boxname.setText(wordList.getString("bar_text_1"));
		} 
		catch (Exception e) 
		{
		}
		
		memScroll = (horizontalPageScroll)findViewById(R.id.memorial_scrollview);	
		memScroll.setSmoothScrollingEnabled(true);
		memScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() 
		{	
			@Override
			public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldx, int oldy) 
			{
				// Integer division maps any position inside a page to that page's label key; index
				// 0 reads "bar_text_1".
				int index = (x/scrollView.getWidth());
				
				try 
				{
					boxname.setText(wordList.getString("bar_text_"+(index+1)));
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
				// Off a page edge, a remainder over half a width moves to the next page. Example:
				// width 720 and scrollX 900 give index 1 and remainder 180, which is not more than
				// 360, so the view snaps back to 720.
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
					boxname.setText(wordList.getString("bar_text_"+(index+1)));
				} 
				catch (Exception e) 
				{
				}
			}
		});
	}
}
