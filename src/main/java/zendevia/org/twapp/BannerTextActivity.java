/*
 * Builds the banner-text list from the word list and lets the player pick one side of one pair,
 * then saves that pick and moves on to box selection. onCreate turns each numbered group into an
 * optional header row plus one pair row. The adapter's getView gives each row's two halves a
 * selectBanner listener that carries the code group*10+side. A tap stores that code in
 * selectedBanner and in the adapter's highlight. Next writes the code, then starts the typing
 * overlay, and BaseActivity's overlay tap later calls goNextScreen.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner texts in groups of two, some under a header. A tap on a side selects it; next saves
 * "BannerText" as group*10+side (1 left, 2 right).
 */
public class BannerTextActivity extends BaseActivity {

	// 0 until a side is tapped
	private int selectedBanner = 0;
	private bannerListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_text);
		baseSetup();
		((ImageView)findViewById(R.id.title_text)).setImageResource(R.drawable.heading_04);
		findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
		findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);

		// Groups run banner_1_... upward; a group's header is optional.
		List<bannerItem> items = new ArrayList<bannerItem>();
		try
		{
			// The loop stops at the first group number without a text_1 entry, so a gap in the
			// numbering hides every later group. A group with text_1 but no text_2 throws, and the
			// catch keeps only the rows added before it.
			for (int g = 1; wordList.has("banner_"+g+"_text_1"); g++) {
				if (wordList.has("banner_"+g+"_header")) {
					bannerItem header = new bannerItem();
					header.headerItem = true;
					header.headerText = wordList.getString("banner_"+g+"_header");
					items.add(header);
				}
				bannerItem pair = new bannerItem();
				pair.mainBannerID = g;
				pair.leftText = wordList.getString("banner_"+g+"_text_1");
				pair.rightText = wordList.getString("banner_"+g+"_text_2");
				pair.bannerResID = R.drawable.banner_board;
				items.add(pair);
			}
		} catch (Exception e) {
		}

		adapter = new bannerListAdapter(thisActivity, R.layout.banner_list_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The code works as in this example: group 3 gives 30, so the left half selects 31
				// and the right half selects 32.
				final int code = getItem(position).mainBannerID * 10;
				// The listeners are set again on every getView, so a recycled row always carries
				// the code of the position it now shows.
				row.findViewById(R.id.left_text_container).setOnClickListener(new selectBanner(code + 1));
				row.findViewById(R.id.right_text_container).setOnClickListener(new selectBanner(code + 2));
				return row;
			}
		};
		adapter.setFont(getFont());
		((ListView)findViewById(R.id.banner_list)).setAdapter(adapter);

		int[] ids = {R.id.back_button, R.id.next_button};
		assignOnClick(findViewById(android.R.id.content), ids, clickButton);
	}

	private class selectBanner implements View.OnClickListener {
		private int bannerID;

		public selectBanner(int id)
		{
			bannerID = id;
		}

		public void onClick(View v) {
			// Storing the code and then redrawing every row moves the highlight to the tapped half
			// and clears it from the previous one.
			selectedBanner = bannerID;
			adapter.setBannerSelected(bannerID);
			adapter.notifyDataSetChanged();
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
				// Next does nothing until a banner text has been picked.
				if (selectedBanner != 0)
				{
					SharedPreferences.Editor ed = pref.edit();
					ed.putInt("BannerText", selectedBanner);
					// commit writes synchronously, so "BannerText" is saved before the typing
					// overlay appears.
					ed.commit();
					try
					{
						// If "bannerTypeText" is missing, the exception is swallowed: the choice
						// stays saved, but no overlay is shown.
						showTypoView(wordList.getString("bannerTypeText"));
					} catch(Exception e) {}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void goNextScreen()
	{
		// The next screen is started before super.goNextScreen hides the overlay, which is the
		// order BaseActivity asks for.
		Intent it = new Intent(thisActivity, BoxSelectActivity.class);
		startActivityHere(it);
		super.goNextScreen();
	}
}
