/*
 * Presents six paper-craft pages in a horizontal scroll view, one page per view width, with a
 * caption above that follows the visible page. The previous and next item buttons step between
 * pages and wrap at both ends. A "TW-DL-PC-" QR code jumps straight to a page. Tapping an item
 * opens a description popup, which the close button hides. The next button stores the current page
 * and shows the typo view, and goNextScreen then opens MemorialActivity. Every click handler,
 * scroll callback and QR result divides by the scroll view's width, so they all depend on onCreate
 * having found that view.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PaperCraftActivity extends BaseActivity {

    private horizontalPageScroll paperCraftScroll = null;
    private TextView boxname = null;

    private View.OnClickListener clickButton = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                case R.id.next_button:
                    // save screen number and move to next screen
                    SharedPreferences.Editor ed = pref.edit();
                    // The page is scrollX divided by the view width, stored 1-based: scrollX 2160
                    // on width 1080 is page 2, saved as 3. During a smooth scroll the division
                    // truncates to the page not yet left.
                    ed.putInt("PaperCraft", (paperCraftScroll.getScrollX()/paperCraftScroll.getWidth() + 1));
                    ed.commit();
                    // If the text key is missing or the lookup fails, the exception is swallowed,
                    // so the typo view is not shown and the screen stays as it is.
                    try {
                        showTypoView(wordList.getString("paperCraftTypeText"));
                    } catch (Exception e) {

                    }
                    break;
                case R.id.prev_item_button:
                    // Previous wraps from the first page (0) to the last of the six (5).
                    int pos = paperCraftScroll.getScrollX() / paperCraftScroll.getWidth();
                    if (pos == 0) {
                        pos = 5;
                    } else {
                        pos--;
                    }
                    paperCraftScroll.smoothScrollTo(pos*paperCraftScroll.getWidth(), 0);
                    break;
                case R.id.next_item_button:
                    // Next wraps from page 5 back to 0. Mid-scroll positions truncate down, so
                    // pressing next partway through page 2 targets page 3.
                    int pos2 = paperCraftScroll.getScrollX() / paperCraftScroll.getWidth();
                    if (pos2 == 5) {
                        pos2 = 0;
                    } else {
                        pos2++;
                    }
                    paperCraftScroll.smoothScrollTo(pos2*paperCraftScroll.getWidth(), 0);
                    break;
                case R.id.qr_scan:
                    startScan();
                    break;
                case R.id.pc_1:
                    showPopupDialog(1);
                    break;
                case R.id.pc_2:
                    showPopupDialog(2);
                    break;
                case R.id.pc_3:
                    showPopupDialog(3);
                    break;
                case R.id.pc_4:
                    showPopupDialog(4);
                    break;
                case R.id.pc_5:
                    showPopupDialog(5);
                    break;
                case R.id.pc_6:
                    showPopupDialog(6);
                    break;
                case R.id.close_dialog_button:
                    findViewById(R.id.popup_desc).setVisibility(View.GONE);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_papercraft);
        baseSetup();
        ((ImageView) findViewById(R.id.title_text)).setImageResource(R.drawable.heading_08);
        findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);
        boxname = (TextView) findViewById(R.id.box_name);
        try {
            // The caption starts at the first page's text; on a failed lookup the layout's own
            // text stays.
            boxname.setText(wordList.getString("paper_craft_text_1"));
        } catch (Exception e) {

        }

        try {
            ((TextView) findViewById(R.id.pc_6_text)).setText(wordList.getString("paper_craft_desc_6"));
        } catch (Exception e) {

        }

        paperCraftScroll = ( horizontalPageScroll) findViewById(R.id.pc_scrollview);
        paperCraftScroll.setSmoothScrollingEnabled(true);
        paperCraftScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() {
            @Override
            public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldX, int oldY) {
                // While scrolling, the caption follows the truncated page: x 1500 on width 1080
                // gives pos 1 and the key "paper_craft_text_2".
                int pos = x / scrollView.getWidth();
                try {
                    boxname.setText(wordList.getString("paper_craft_text_" + (pos + 1)));
                } catch (Exception e) {

                }
            }

            @Override
            public void onEndScroll(horizontalPageScroll scrollView) {
                // snap to the nearest page
                int pos = scrollView.getScrollX() / scrollView.getWidth();
                // Rounds to the nearest page: on width 1080 at scrollX 1700, pos is 1 and the
                // remainder 620 exceeds 540, so pos becomes 2 and the view scrolls to 2160. A
                // remainder of exactly half the width stays on the lower page.
                if (scrollView.getScrollX() != pos*scrollView.getWidth()) {
                    if (scrollView.getScrollX() - pos*scrollView.getWidth() > scrollView.getWidth()/2) {
                        pos++;
                    }
                    scrollView.smoothScrollTo(pos*scrollView.getWidth(), 0);
                }
                try {
                    // The caption uses the snapped pos, so it shows the target page before the
                    // smooth scroll ends.
                    boxname.setText(wordList.getString("paper_craft_text_" + (pos + 1)));
                } catch (Exception e) {

                }
            }
        });

        // Each id here goes to clickButton; a new clickable view needs both an entry here and a
        // case in its switch.
        int[] ids = { R.id.back_button, R.id.next_button, R.id.prev_item_button, R.id.next_item_button, R.id.qr_scan, R.id.pc_1, R.id.pc_2, R.id.pc_3, R.id.pc_4, R.id.pc_5, R.id.pc_6, R.id.close_dialog_button};
        assignOnClick(findViewById(android.R.id.content), ids, clickButton);
    }

    @Override
    public void qrcodeResult(String result) {
        // Any result without this prefix is left to the base class's handling.
        if (result.startsWith("TW-DL-PC-")) {
            String number = result.substring(9);
            // A suffix that is not a decimal number makes parseInt throw NumberFormatException,
            // which this method does not catch.
            int pcNo = Integer.parseInt(number, 10) - 1;
            // Codes 1 to 6 reach pages 0 to 5: "TW-DL-PC-3" gives pcNo 2.
            // Other numbers leave the scroll where it is.
            if (pcNo >= 0 && pcNo <= 5) {
                paperCraftScroll.smoothScrollTo(pcNo*paperCraftScroll.getWidth(), 0);
            }
        } else {
            super.qrcodeResult(result);
        }
    }

    private void showPopupDialog(int no) {
        // The text comes from "paper_craft_desc_" plus the item number; if the lookup fails, the
        // popup still opens with whatever desc_text already holds.
        try {
            ((TextView) findViewById(R.id.desc_text)).setText(wordList.getString("paper_craft_desc_" + no));
        } catch (Exception e) {

        }
        findViewById(R.id.popup_desc).setVisibility(View.VISIBLE);
    }

    public void goNextScreen() {
        // The new activity is started before the base goNextScreen runs.
        Intent it = new Intent(thisActivity, MemorialActivity.class);
        startActivityHere(it);
        super.goNextScreen();
    }
}
