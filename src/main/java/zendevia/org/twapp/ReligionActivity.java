/*
 * Lets the user pick one of six religions laid out three to a view width in a horizontal scroll
 * view. selectedReligion is the shared state. A first tap on an item clears the old highlight
 * through clearSelected and highlights the new item through setSelected, and a second tap on the
 * highlighted item opens its description popup. The next button does nothing until an item is
 * chosen; after that it stores the number under "Religion" and shows the typo view. goNextScreen
 * then opens PaperCraftActivity. clearSelected must run before setSelected, because setSelected
 * overwrites the value that clearSelected reads to find the old views.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ReligionActivity extends BaseActivity {

    /**
     * -1 means nothing is chosen yet; values 1 to 6 match the religion_n and religion_banner_n
     * views and the "religion_desc_n" text keys.
     */
    private int selectedReligion = -1;

    private horizontalPageScroll religionScroll = null;

    private View.OnClickListener clickButton = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                case R.id.next_button:
                    // With no choice made, the tap is ignored and nothing is saved.
                    if (selectedReligion != -1) {
                        // save selected religion and move to next screen
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putInt("Religion", selectedReligion);
                        ed.commit();
                        try {
                            // A failed text lookup is swallowed, so the preference is stored but
                            // the typo view does not appear.
                            showTypoView(wordList.getString("ReligionTypeText"));
                        } catch (Exception e) {

                        }
                    }
                    break;
                case R.id.prev_item_button:
                    // Steps by item width, a third of the view: width 1080 gives 360, so scrollX
                    // 720 is item 2. With three items in view, the left one runs 0 to 3 (the view
                    // scrolls no further), and previous wraps from item 0 to item 3.
                    int pos = religionScroll.getScrollX() / (religionScroll.getWidth()/3);
                    if (pos == 0) {
                        pos = 3;
                    } else {
                        pos--;
                    }
                    // The step is the truncated third of the width: on width 1000 the step is 333,
                    // so item 3 sits at scrollX 999.
                    religionScroll.smoothScrollTo(pos*(religionScroll.getWidth()/3), 0);
                    break;
                case R.id.next_item_button:
                    // Next wraps from item 3 back to item 0, using the same third-width step.
                    int pos2 = religionScroll.getScrollX() / (religionScroll.getWidth()/3);
                    if (pos2 == 3) {
                        pos2 = 0;
                    } else {
                        pos2++;
                    }
                    religionScroll.smoothScrollTo(pos2*(religionScroll.getWidth()/3), 0);
                    break;
                case R.id.religion_1:
                    // The same two-tap pattern repeats for all six items: tapping the current
                    // choice shows its popup, and tapping any other moves the highlight to it.
                    if (selectedReligion == 1) {
                        showPopupDialog(1);
                    } else {
                        clearSelected();
                        setSelected(1);
                    }
                    break;
                case R.id.religion_2:
                    if (selectedReligion == 2) {
                        showPopupDialog(2);
                    } else {
                        clearSelected();
                        setSelected(2);
                    }
                    break;
                case R.id.religion_3:
                    if (selectedReligion == 3) {
                        showPopupDialog(3);
                    } else {
                        clearSelected();
                        setSelected(3);
                    }
                    break;
                case R.id.religion_4:
                    if (selectedReligion == 4) {
                        showPopupDialog(4);
                    } else {
                        clearSelected();
                        setSelected(4);
                    }
                    break;
                case R.id.religion_5:
                    if (selectedReligion == 5) {
                        showPopupDialog(5);
                    } else {
                        clearSelected();
                        setSelected(5);
                    }
                    break;
                case R.id.religion_6:
                    if (selectedReligion == 6) {
                        showPopupDialog(6);
                    } else {
                        clearSelected();
                        setSelected(6);
                    }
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

        setContentView(R.layout.activity_religion);
        baseSetup();
        ((ImageView) findViewById(R.id.title_text)).setImageResource(R.drawable.heading_11);
        findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_01).setVisibility(View.VISIBLE);

        // Unlike the paper-craft screen, this list has no QR scan button.
        int[] ids = { R.id.back_button, R.id.next_button, R.id.prev_item_button, R.id.next_item_button, R.id.religion_1, R.id.religion_2, R.id.religion_3, R.id.religion_4, R.id.religion_5, R.id.religion_6, R.id.close_dialog_button};
        assignOnClick(findViewById(android.R.id.content), ids, clickButton);

        religionScroll = ( horizontalPageScroll) findViewById(R.id.religion_scrollview);
        religionScroll.setSmoothScrollingEnabled(true);
        religionScroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() {
            @Override
            public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldX, int oldY) {
            }

            @Override
            public void onEndScroll(horizontalPageScroll scrollView) {
                // snap to the nearest item, three items per screen width
                int pos = scrollView.getScrollX() / (scrollView.getWidth()/3);
                if (scrollView.getScrollX() != pos*(scrollView.getWidth()/3)) {
                    // Rounds to the nearest item, using a sixth of the width as half an item: on
                    // width 1080 the step is 360, and scrollX 550 gives pos 1 and a remainder of
                    // 190, which exceeds 180, so the view snaps to 720.
                    if (scrollView.getScrollX() - pos*(scrollView.getWidth()/3) > scrollView.getWidth()/6) {
                        pos++;
                    }
                    scrollView.smoothScrollTo(pos*(scrollView.getWidth()/3), 0);

                }
            }
        });
    }

    private void showPopupDialog(int no) {
        try {
            ((TextView) findViewById(R.id.desc_text)).setText(wordList.getString("religion_desc_" + no));
        } catch (Exception e) {

        }
        findViewById(R.id.popup_desc).setVisibility(View.VISIBLE);
    }

    public void goNextScreen() {
        // The paper-craft screen comes next; it is started before the base goNextScreen runs.
        Intent it = new Intent(thisActivity, PaperCraftActivity.class);
        startActivityHere(it);
        super.goNextScreen();
    }

    private void clearSelected() {
        // Before the first choice there is no highlight to undo, so this whole block is skipped.
        if (selectedReligion != -1) {
            View r = null;
            ImageView ri = null;
            switch (selectedReligion) {
                case 1:
                    r = findViewById(R.id.religion_1);
                    ri = (ImageView) findViewById(R.id.religion_banner_1);
                    break;
                case 2:
                    r = findViewById(R.id.religion_2);
                    ri = (ImageView) findViewById(R.id.religion_banner_2);
                    break;
                case 3:
                    r = findViewById(R.id.religion_3);
                    ri = (ImageView) findViewById(R.id.religion_banner_3);
                    break;
                case 4:
                    r = findViewById(R.id.religion_4);
                    ri = (ImageView) findViewById(R.id.religion_banner_4);
                    break;
                case 5:
                    r = findViewById(R.id.religion_5);
                    ri = (ImageView) findViewById(R.id.religion_banner_5);
                    break;
                case 6:
                    r = findViewById(R.id.religion_6);
                    ri = (ImageView) findViewById(R.id.religion_banner_6);
                    break;
            }
            // This reverses setSelected: the item goes back through normalView and its banner
            // returns to name_caption.
            normalView(r);
            ri.setImageResource(R.drawable.name_caption);
        }
    }

    private void setSelected(int number) {
        // The selection is stored first, so the next tap on this item opens its popup instead of
        // selecting it again.
        selectedReligion = number;
        View r = null;
        ImageView ri = null;
        // Every caller passes 1 to 6; any other number would leave ri null, and the banner call
        // below would then throw NullPointerException.
        switch (number) {
            case 1:
                r = findViewById(R.id.religion_1);
                ri = (ImageView) findViewById(R.id.religion_banner_1);
                break;
            case 2:
                r = findViewById(R.id.religion_2);
                ri = (ImageView) findViewById(R.id.religion_banner_2);
                break;
            case 3:
                r = findViewById(R.id.religion_3);
                ri = (ImageView) findViewById(R.id.religion_banner_3);
                break;
            case 4:
                r = findViewById(R.id.religion_4);
                ri = (ImageView) findViewById(R.id.religion_banner_4);
                break;
            case 5:
                r = findViewById(R.id.religion_5);
                ri = (ImageView) findViewById(R.id.religion_banner_5);
                break;
            case 6:
                r = findViewById(R.id.religion_6);
                ri = (ImageView) findViewById(R.id.religion_banner_6);
                break;
        }
        // The chosen item is shown through enlargeView with the name_caption_2 banner;
        // clearSelected undoes both when another item is picked.
        enlargeView(r);
        ri.setImageResource(R.drawable.name_caption_2);
    }
}
