/*
 * Lets the user page through six boxes in a horizontally paging scroll view, keeps a caption in
 * step with the page under view, and saves the chosen box before moving on to clothes selection.
 * The scroll listener, the previous and next buttons and QR results all move the same view by
 * multiples of its width, so the page index is always the scroll offset divided by the width.
 * Tapping a box tile fills a shared popup with that box's description, and the close button hides
 * it again. The next button stores "Box" in preferences and then shows a text view.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BoxSelectActivity extends BaseActivity {
	
	private horizontalPageScroll boxScroll = null;
	private TextView boxname = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_10);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);
		boxname = (TextView)findViewById(R.id.box_name);
		// Captions come from wordList by key; if the lookup throws, the caption keeps its current
		// text instead of stopping setup.
		try {
			boxname.setText(wordList.getString("box_1_name"));
		} catch (Exception e) {
		}
		
		boxScroll = (horizontalPageScroll)findViewById(R.id.box_scrollview);
		boxScroll.setSmoothScrollingEnabled(true);
		boxScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener(){

			@Override
			public void onScrollChanged(horizontalPageScroll scrollView, int x,
					int y, int oldX, int oldY) {
				// Integer division gives the page whose left edge is at or before x, so the
				// caption switches as soon as a page boundary is crossed; pages count from 0 while
				// caption keys count from 1.
				int i = x / scrollView.getWidth();
				try {
					boxname.setText(wordList.getString("box_"+(i+1)+"_name"));
				} catch (Exception e) {
				}
			}

			@Override
			public void onEndScroll(horizontalPageScroll scrollView) {
				// Rounds to the nearest page: with width 480 and scrollX 730, i is 1 and the
				// remainder 250 exceeds 240, so the view snaps to page 2 at 960 and shows
				// box_3_name. An offset already on a page edge skips the scroll.
				int i = scrollView.getScrollX() / scrollView.getWidth();
				// snap to the nearest page
				if(scrollView.getScrollX() != i * scrollView.getWidth()) {
					if(scrollView.getScrollX() - (i * scrollView.getWidth()) > scrollView.getWidth() / 2) {
						i += 1;
					}
					scrollView.smoothScrollTo(i * scrollView.getWidth(), 0);
				}
				try {
					boxname.setText(wordList.getString("box_"+(i+1)+"_name"));
				} catch (Exception e) {
				}
			}
			
		});

		int[] ids = {R.id.back_button, R.id.next_button, R.id.prev_item_button, R.id.next_item_button, R.id.qr_scan, R.id.close_dialog_button,
				R.id.box_1, R.id.box_2, R.id.box_3, R.id.box_4, R.id.box_5, R.id.box_6};
		assignOnClick(findViewById(android.R.id.content), ids, clickButton);
	}
	
	private View.OnClickListener clickButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.next_button:
			{
				SharedPreferences.Editor ed = pref.edit();
				// Stores the 1-based box number, so page 2 is saved as 3.
				ed.putInt("Box", boxScroll.getScrollX() / boxScroll.getWidth() + 1);
				ed.commit();
				try
				{
					showTypoView(wordList.getString("boxSelectTypeText"));
				} catch(Exception e) {}
			}
			break;
			case R.id.box_1:
				 showPopupDialog(1);
				 break;
			case R.id.box_2:
				 showPopupDialog(2);
				 break;
			case R.id.box_3:
				 showPopupDialog(3);
				 break;
			case R.id.box_4:
				 showPopupDialog(4);
				 break;
			case R.id.box_5:
				 showPopupDialog(5);
				 break;
			case R.id.box_6:
				 showPopupDialog(6);
				 break;
			case R.id.prev_item_button:
			{
				int i = boxScroll.getScrollX() / boxScroll.getWidth();
				// Wraps around the six pages, so previous from the first page goes to page 5, the
				// last.
				if(i == 0) i = 5; else i -= 1;
				boxScroll.smoothScrollTo(i * boxScroll.getWidth(), 0);
				break;
			}
			case R.id.next_item_button:
			{
				int i = boxScroll.getScrollX() / boxScroll.getWidth();
				// Next from page 5 wraps back to page 0.
				if(i == 5) i = 0; else i += 1;
				boxScroll.smoothScrollTo(i * boxScroll.getWidth(), 0);
				break;
			}
			case R.id.qr_scan:
				 Log.v("HERE","Click");
				 startScan();
				 break;
			case R.id.close_dialog_button:
				findViewById(R.id.popup_desc).setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	public void qrcodeResult(String result)
	{
		if(result.startsWith("TW-DL-BOX-"))
		{
			// codes number the boxes from 1, pages from 0
			int n;
			// Strips the 10-character prefix, so "TW-DL-BOX-3" gives n = 2 and scrolls to page 2.
			// Values outside 1 to 6 are ignored, and a suffix that is not a decimal number makes
			// parseInt throw.
			n = Integer.parseInt(result.substring(10), 10) - 1;
			if(n >= 0 && n <= 5) {
				boxScroll.smoothScrollTo(n * boxScroll.getWidth(), 0);
			}
		}
		else super.qrcodeResult(result);
	}
	
	private void showPopupDialog(int n)
	{
		// Fills the popup with box_n_desc, keeping the previous text if the lookup throws, and
		// shows the popup either way.
		try {
			((TextView)findViewById(R.id.desc_text)).setText(wordList.getString("box_"+n+"_desc"));
		} catch (Exception e) {}
		findViewById(R.id.popup_desc).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void goNextScreen()
	{
		// Opens clothes selection before handing on to the base class.
		Intent it = new Intent(thisActivity, ClothesSelectActivity.class);
		startActivityHere(it);
		super.goNextScreen();
	}
}
