/*
 * Shows the chosen character with seven outfits in a paging scroll view, keeps the outfit caption
 * in step with the page, and saves the chosen outfit under "Clothes" before moving on to the front
 * desk screen. The portrait comes from the "Character" preference saved earlier, mapped through
 * wordList to a drawable name. The page index is the scroll offset divided by the view width
 * throughout the scroll listener, the arrow buttons, the next button and the QR handler.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ClothesSelectActivity extends BaseActivity {
	private horizontalPageScroll clothesScroll = null;
	private TextView boxname = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clothes);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_09);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);

		// Defaults to 0 when unset, which gives the key character_0_image.
		int n = pref.getInt("Character", 0);
		try
		{
			String idn = wordList.getString("character_"+n+"_image");
			((ImageView)findViewById(R.id.char_image)).setImageResource(getResources().getIdentifier(idn, "drawable", getPackageName()));
		} catch (Exception e) {
		}
		// Fills clothes_7_text from clothes_7_name on its own; if that lookup throws, the view
		// keeps its layout text.
		try
		{
			((TextView)findViewById(R.id.clothes_7_text)).setText(wordList.getString("clothes_7_name"));
		} catch (Exception e) {
		}
		
		boxname = (TextView)findViewById(R.id.box_name);
		try {
			boxname.setText(wordList.getString("clothes_1_name"));
		} catch (Exception e) {
		}
		
		clothesScroll = (horizontalPageScroll)findViewById(R.id.clothes_scrollview);
		clothesScroll.setSmoothScrollingEnabled(true);
		clothesScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener(){

			@Override
			public void onScrollChanged(horizontalPageScroll scrollView, int x,
					int y, int oldX, int oldY) {
				// The page under the left edge picks the caption, so page 0 shows clothes_1_name.
				int i = x / scrollView.getWidth();
				try {
					boxname.setText(wordList.getString("clothes_"+(i+1)+"_name"));
				} catch (Exception e) {
				}
			}

			@Override
			public void onEndScroll(horizontalPageScroll scrollView) {
				// Rounds to the nearest page: with width 600 and scrollX 1000, i is 1 and the
				// remainder 400 exceeds 300, so the view snaps to page 2 at 1200 and shows
				// clothes_3_name. At scrollX 850 the remainder is 250, so it settles back on page
				// 1 at 600.
				int i = scrollView.getScrollX() / scrollView.getWidth();
				// snap to the nearest page
				if(scrollView.getScrollX() != i * scrollView.getWidth()) {
					if(scrollView.getScrollX() - (i * scrollView.getWidth()) > scrollView.getWidth() / 2) {
						i += 1;
					}
					scrollView.smoothScrollTo(i * scrollView.getWidth(), 0);
				}
				try {
					boxname.setText(wordList.getString("clothes_"+(i+1)+"_name"));
				} catch (Exception e) {
				}
			}
			
		});

		int[] ids = {R.id.back_button, R.id.next_button, R.id.prev_item_button, R.id.next_item_button, R.id.qr_scan};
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
				// Saves 1 to 7, so page 0 is stored as 1. commit finishes writing before the text
				// view is shown.
				ed.putInt("Clothes", clothesScroll.getScrollX() / clothesScroll.getWidth() + 1);
				ed.commit();
				try {
					showTypoView(wordList.getString("clothTypeText"));
				} catch(Exception e) {}
			}
			break;
			case R.id.prev_item_button:
			{
				int i = clothesScroll.getScrollX() / clothesScroll.getWidth();
				// There are seven pages, indices 0 to 6, so previous from the first page wraps to
				// 6.
				if(i == 0) i = 6; else i -= 1;
				clothesScroll.smoothScrollTo(i * clothesScroll.getWidth(), 0);
				break;
			}
			case R.id.next_item_button:
			{
				int i = clothesScroll.getScrollX() / clothesScroll.getWidth();
				// Next from page 6 wraps back to page 0.
				if(i == 6) i = 0; else i += 1;
				clothesScroll.smoothScrollTo(i * clothesScroll.getWidth(), 0);
				break;
			}
			case R.id.qr_scan:
				startScan();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void qrcodeResult(String result)
	{
		if(result.startsWith("TW-DL-DRESS-"))
		{
			// codes number the clothes from 1, pages from 0
			int n;
			// Strips the 12-character prefix, so "TW-DL-DRESS-7" gives n = 6, the last page.
			// Values outside 1 to 7 leave the view where it is.
			n = Integer.parseInt(result.substring(12), 10) - 1;
			if(n >= 0 && n <= 6) {
				clothesScroll.smoothScrollTo(n * clothesScroll.getWidth(), 0);
			}
		}
		else super.qrcodeResult(result);
	}
	
	@Override
	public void goNextScreen()
	{
		// Opens the front desk screen before handing on to the base class.
		Intent it = new Intent(thisActivity, FrontDeskActivity.class);
		startActivityHere(it);
		super.goNextScreen();
	}
}
