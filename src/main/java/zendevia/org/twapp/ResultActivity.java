/*
 * Builds a 960x540 picture from the user's saved choices, shows it, saves it as a JPEG, and opens
 * an enlarged popup when one of its parts is tapped. createResultBitmap draws the parts in layers
 * and adds each tappable part's rectangle to rectFList. The touch listener finds a tapped
 * rectangle by its list index, and showPopupDialog uses that index to pick what to show. A
 * background thread walks the mascot view left and right, and the lifecycle methods pause or stop
 * it through the shared flags. Button clicks are ignored while the main menu container's parent is
 * visible.
 */
package zendevia.org.twapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends BaseActivity {
    private ImageView mascot_b;
    private View mascot_helper;

    /**
     * Loop flag for the mascot thread. It is cleared only in onDestroy, and the loop ends at its
     * next check.
     */
    private boolean bRunning = true;
    /**
     * Set by onPause and cleared by onResume. While it is true the mascot thread keeps ticking but
     * does not move the mascot.
     */
    private boolean bPaused = false;
    /**
     * Walking direction: 1 grows the left margin, -1 shrinks it. Only the mascot thread flips it,
     * at either bound.
     */
    private int direction = 1;

    /**
     * Assigned inside the runnable in onCreate. The page buttons and showPopupDialog read it, so
     * they depend on that runnable having run.
     */
    private horizontalPageScroll image_scroll;
    /**
     * Tappable regions in 960x540 bitmap coordinates. A region's index is the case number
     * showPopupDialog uses, so the order of the add calls in createResultBitmap matters.
     */
    private List<RectF> rectFList = new ArrayList<RectF>();
    private View.OnClickListener clickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks count only while the menu container's parent is GONE or INVISIBLE, so the
            // menu blocks the buttons underneath it.
            View view = findViewById(R.id.main_menu_container);
            View ll = (View) view.getParent();
            if (ll.getVisibility() != View.VISIBLE) {
                switch (v.getId()) {
                    case R.id.back_button:
                        finish();
                        break;
                    case R.id.next_button:
                        Intent it = new Intent(thisActivity, SharingActivity.class);
                        startActivityHere(it);
                        break;
                    case R.id.prev_item_button: {
                        // The page index is the scroll offset divided by the page width, using
                        // integer division. From page 0 it wraps to page 1, so this assumes two
                        // pages. Example: with width 800 and scrollX 800, i is 1 and becomes 0,
                        // and the view scrolls to x 0.
                        int i = image_scroll.getScrollX() / image_scroll.getWidth();
                        if (i == 0) {
                            i = 1;
                        } else {
                            i--;
                        }
                        image_scroll.smoothScrollTo(image_scroll.getWidth() * i, 0);
                        break;
                    }
                    case R.id.next_item_button: {
                        // The mirror of the previous case: from page 1 it wraps to page 0,
                        // otherwise it moves one page forward. With width 800 and scrollX 0, the
                        // view scrolls to 800.
                        int i = image_scroll.getScrollX() / image_scroll.getWidth();
                        if (i == 1) {
                            i = 0;
                        } else {
                            i++;
                        }
                        image_scroll.smoothScrollTo(image_scroll.getWidth() * i, 0);
                        break;
                    }
                    case R.id.mascot_animate:
                        // The bubble opens only if it is hidden, and it hides itself 10000 ms
                        // later. A tap while it is showing neither restarts the timer nor closes
                        // it.
                        if (findViewById(R.id.mascot_bubble).getVisibility() == View.GONE) {
                            findViewById(R.id.mascot_bubble).setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.mascot_bubble).setVisibility(View.GONE);
                                }
                            }, 10000);
                        }
                        break;
                    case R.id.close_dialog_button:
                        findViewById(R.id.popup_enlarge).setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        baseSetup();

        ((ImageView) findViewById(R.id.title_text)).setImageResource(R.drawable.heading_12);
        findViewById(R.id.right_ribbon_00).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_01).setVisibility(View.GONE);
        findViewById(R.id.right_ribbon_02).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.top_title_panel)).setImageResource(R.drawable.red_top_title);

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once rather
        // than queuing it. The views and the listeners are bound before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mascot_helper = findViewById(R.id.mascot_helper);
                mascot_b = (ImageView)findViewById(R.id.mascot_b);

                int[] ids = {R.id.back_button, R.id.next_button, R.id.prev_item_button, R.id.next_item_button, R.id.close_dialog_button, R.id.mascot_animate};
                assignOnClick(findViewById(android.R.id.content), ids, clickButton);

                // Every path returns false, so the view does not take the ACTION_DOWN. Android
                // then sends it no later events from the same gesture, and only the down event is
                // ever handled.
                findViewById(R.id.result_image).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Map the touch point into the coordinate space of the result bitmap
                            float rx = event.getX() * 960 / view.getWidth();
                            // Example: on a view 480 px wide, a tap at x 240 gives rx 480, the
                            // middle of the bitmap.
                            float ry = event.getY() * 540 / view.getHeight();

                            // The scan runs from the last region to the first, so a part drawn
                            // later and on top wins. A tap at (400, 300) lies in both the hall
                            // region 0 and the box region 1 (319..631 by 264..407). It opens index
                            // 1.
                            for (int s = rectFList.size() - 1; s >= 0; s--) {
                                RectF r = rectFList.get(s);
                                // The positive right and bottom tests skip the empty (0, 0, 0, 0)
                                // placeholder added when there is no paper craft. Without them a
                                // tap at the top-left corner would match index 6.
                                if (r.right > 0 && r.bottom > 0 && r.left <= rx && rx <= r.right && r.top <= ry && ry <= r.bottom) {
                                    showPopupDialog(s);
                                    return false;
                                }
                            }
                            return false;
                        }
                        return false;
                    }
                });

                image_scroll = (horizontalPageScroll)findViewById(R.id.images_scroll);
                image_scroll.setSmoothScrollingEnabled(true);
                image_scroll.setOnScrollListener(new horizontalPageScroll.OnScrollListener() {
                    @Override
                    public void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldx, int oldy) {

                    }

                    @Override
                    public void onEndScroll(horizontalPageScroll scrollView) {
                        // When a scroll ends between pages, this snaps to the nearer page.
                        // Example: with width 800 and scrollX 1250, i is 1 and the offset of 450
                        // is more than 400, so i becomes 2 and the view scrolls to 1600. An offset
                        // of 300 snaps back to 800.
                        int i = scrollView.getScrollX() / scrollView.getWidth();

                        if (scrollView.getScrollX() != (scrollView.getWidth() * i)) {

                            if ((scrollView.getScrollX() - (scrollView.getWidth() * i)) > (scrollView.getWidth() / 2)) {
                                i++;
                            }

                            scrollView.smoothScrollTo(scrollView.getWidth() * i, 0);
                        }
                    }
                });

                // walk_b is the animation used while direction is 1, which matches the starting
                // value. The cast requires the drawable to be an AnimationDrawable.
                mascot_b.setImageResource(R.drawable.mascot_walk_b);
                AnimationDrawable ad = (AnimationDrawable) mascot_b.getDrawable();
                if (!ad.isRunning()) ad.start();

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first move waits 3 seconds. An interrupt only ends the wait
                            // early.
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }

                        while (bRunning) {
                            // Each 50 ms tick moves the mascot one pixel, about 20 pixels per
                            // second.
                            try { Thread.sleep(50); } catch (Exception e) { }

                            // Movement needs the menu container's parent to be exactly GONE. An
                            // INVISIBLE parent stops the walking even though clicks still count.
                            if (!bPaused && ((View)findViewById(R.id.main_menu_container).getParent()).getVisibility() == View.GONE) {
                                if (direction == 1) {
                                    // The right bound is the parent's width minus 96 dp. Example:
                                    // at density 2 with a parent 1920 px wide, the mascot turns
                                    // when its right edge reaches 1728.
                                    if ((mascot_helper.getLeft() + mascot_helper.getWidth()) < (((View)mascot_helper.getParent()).getWidth() - 96 * getResources().getDisplayMetrics().density)) {
                                        // The layout values are read on this thread, but each
                                        // change is posted to the UI thread, because views may
                                        // only be changed there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) mascot_helper.getLayoutParams();
                                                a.leftMargin++;
                                                mascot_helper.setLayoutParams(a);
                                            }
                                        });
                                    } else {
                                        // The direction flips at once on this thread, while the
                                        // swap of the animation waits in the UI queue. The next
                                        // tick already moves the mascot the other way.
                                        direction = -1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The old animation is stopped before
                                                // setImageResource replaces the drawable. Then
                                                // walk_a, the animation for direction -1, is
                                                // started.
                                                AnimationDrawable ad = (AnimationDrawable)mascot_b.getDrawable();
                                                if (ad.isRunning()) ad.stop();

                                                mascot_b.setImageResource(R.drawable.mascot_walk_a);
                                                ad = (AnimationDrawable) mascot_b.getDrawable();
                                                if (!ad.isRunning()) ad.start();
                                            }
                                        });
                                    }
                                } else {
                                    // The left bound is 96 dp from the parent's left. At density 2
                                    // the mascot turns back when its left edge reaches 192 px or
                                    // less.
                                    if (mascot_helper.getLeft() > (96 * getResources().getDisplayMetrics().density)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                RelativeLayout.LayoutParams a = (RelativeLayout.LayoutParams) mascot_helper.getLayoutParams();
                                                a.leftMargin--;
                                                mascot_helper.setLayoutParams(a);
                                            }
                                        });
                                    } else {
                                        direction = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnimationDrawable ad = (AnimationDrawable)mascot_b.getDrawable();
                                                if (ad.isRunning()) ad.stop();

                                                mascot_b.setImageResource(R.drawable.mascot_walk_b);
                                                ad = (AnimationDrawable) mascot_b.getDrawable();
                                                if (!ad.isRunning()) ad.start();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                })).start();

                // The picture is built and saved on the UI thread, after the mascot thread has
                // started.
                runOnUiThread(new createBitmapToFile());
            }
        });
    }

    /**
     * Draws the bitmap centred on the rectangle's centre, keeping the bitmap's aspect ratio, and
     * returns where it landed. A landscape bitmap keeps the rectangle's height and derives its
     * width. A square or portrait bitmap keeps the width and derives its height. The result can
     * spill past the rectangle or fall short of it. Example: a 128x128 bitmap in 649..767 by
     * 135..347 keeps width 118, gets height 118, and spans y 182..300 around centre 241.
     */
    private RectF drawBitmapCover(Canvas c, Bitmap bm, RectF rectf, Paint p) {
        float w = rectf.right - rectf.left;
        float h = rectf.bottom - rectf.top;
        float x = rectf.left + w / 2;
        float y = rectf.top + h / 2;

        if (bm.getWidth() > bm.getHeight()) {
            // Example: a 960x540 bitmap in 105..853 by 29..421 gets w = 960*392/540, about 696.9.
            // It spans x from about 130.6 to 827.4 around centre 479.
            w = bm.getWidth() * h / bm.getHeight();
        } else {
            h = bm.getHeight() * w / bm.getWidth();
        }

        RectF targetRect = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), targetRect, p);

        // Callers store this rectangle in rectFList, so the tap region is the area actually drawn,
        // not the rectangle passed in.
        return targetRect;
    }

    /**
     * This fits the bitmap inside the rectangle. A bitmap wider than the rectangle in proportion
     * keeps the rectangle's width and derives its height, otherwise it keeps the height. For
     * example, a 128x48 bitmap in 319..631 by 264..407 gets h = 48*312/128 = 117, so it spans
     * 277..394 around centre y 335.5.
     */
    private RectF drawBitmapFit(Canvas c, Bitmap bm, RectF rectf, Paint p) {
        float w = rectf.right - rectf.left;
        float h = rectf.bottom - rectf.top;
        float x = rectf.left + w / 2;
        float y = rectf.top + h / 2;

        if (bm.getWidth() * h > bm.getHeight() * w) {
            h = bm.getHeight() * w / bm.getWidth();
        } else {
            w = bm.getWidth() * h / bm.getHeight();
        }

        RectF targetRect = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), targetRect, p);

        return targetRect;
    }

    /**
     * The layers are painted in order: three full-canvas backgrounds, then the optional character
     * photo, hall and banner text, then the box, religion item, flower stand, memorial, front desk
     * and paper craft. Each later layer paints over the earlier ones. The touch mapping in
     * onCreate assumes this 960x540 size.
     */
    private Bitmap createResultBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setTypeface(getFont());
        p.setColor(Color.BLACK);
        // Text size is in bitmap pixels. CENTER alignment makes the x passed to drawText the
        // middle of the text.
        p.setTextSize(24);

        Bitmap bm = CommonUtil.loadBitmapResource(getResources(), R.drawable.gray_background, 960, 540);
        // Each background is stretched over the whole canvas and recycled right after drawing, so
        // its pixels are released before the next one loads.
        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, 960, 540), p);
        bm.recycle();
        bm = CommonUtil.loadBitmapResource(getResources(), R.drawable.paper_panel, 960, 540);
        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, 960, 540), p);
        bm.recycle();
        bm = CommonUtil.loadBitmapResource(getResources(), R.drawable.watercolor_back, 960, 540);
        canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, 960, 540), p);
        bm.recycle();

        // Any exception here silently ends the remaining layers. The picture drawn so far is still
        // returned, and rectFList keeps only the entries added before the failure.
        try {
            int hall = pref.getInt("Hall", 0);
            int character = pref.getInt("Character", 0);

            // A hall resource id of 0 skips the character, the hall image and the banner, and also
            // skips the index-0 region, so every later region moves down one index.
            int hallRes = CommonUtil.getHallResID(hall);
            if (hallRes!=0) {
                if (character!=0) {
                    int characterRes = CommonUtil.getCharacterResID(character);
                    // The frame is in 1920x1080 units. It is scaled by 748/1920 and 393/1080 and
                    // shifted to the hall area at (105, 29). Example: a frame left of 960 maps to
                    // 105 + 374 = 479.
                    RectF rect = CommonUtil.getPhotoFrame(hall);
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(Color.WHITE);
                    if (characterRes!=0) {
                        // The white backing reaches 10 px past the photo area on the left, top and
                        // bottom, and 20 px past it on the right.
                        canvas.drawRect(new RectF(95 + rect.left * 748 / 1920, 19 + rect.top * 393 / 1080, 125 + rect.right * 748 / 1920, 39 + rect.bottom * 393 / 1080), p);
                        // The character is drawn before the hall image, so the hall is painted on
                        // top of it.
                        bm = BitmapFactory.decodeResource(getResources(), characterRes);
                        drawBitmapFit(canvas, bm, new RectF(105 + rect.left * 748 / 1920, 29 + rect.top * 393 / 1080, 105 + rect.right * 748 / 1920, 29 + rect.bottom * 393 / 1080), p);
                        bm.recycle();
                    }
                }

                bm = CommonUtil.loadBitmapResource(getResources(), hallRes, 960, 540);
                // The hall takes index 0, which showPopupDialog opens as the hall preview.
                rectFList.add(drawBitmapCover(canvas, bm, new RectF(105, 29, 853, 421), p));
                bm.recycle();

                int idx = pref.getInt("BannerText", 0);
                // The saved index packs two numbers: the tens digit picks the banner and the units
                // digit picks its text. Example: 23 reads the key banner_2_text_3.
                String s = wordList.getString("banner_" + (idx / 10) + "_text_" + (idx % 10));
                p.setColor(Color.BLACK);
                if(hall == 2) {
                    RectF bf = CommonUtil.getBannerTextHall2Frame(0);

                    canvas.save();
                    // The canvas turns about its origin, not about the text. save and restore keep
                    // each tilt to its own drawText, and the differing offsets place each half
                    // after the turn.
                    canvas.rotate(-4.5f);
                    RectF rect = new RectF(105 + bf.left * 748 / 1920, 22 + bf.top*393/1080, 105 + bf.right * 748 / 1920, 22 + bf.bottom * 393 / 1080);
                    // Hall 2 splits the banner into two 2-character halves, each drawn with its
                    // own tilt; a shorter text leaves the second half short or empty.
                    canvas.drawText(s.substring(0,Math.min(2, s.length())), (int)(rect.left+rect.right)/2, (int)(rect.top+rect.bottom)/2, p);
                    canvas.restore();

                    bf = CommonUtil.getBannerTextHall2Frame(1);
                    canvas.save();
                    canvas.rotate(5.5f);
                    rect = new RectF(102 + bf.left * 748 / 1920, 21 + bf.top*393/1080, 102 + bf.right * 748 / 1920, 21 + bf.bottom * 393 / 1080);
                    // Only characters 2 and 3 are drawn here, so a text longer than four
                    // characters loses the rest. Example: ABCDE draws AB and CD.
                    canvas.drawText(s.substring(Math.min(2, s.length()),Math.min(4, s.length())), (int)(rect.left+rect.right)/2, (int)(rect.top+rect.bottom)/2, p);
                    canvas.restore();
                } else {
                    RectF bf = CommonUtil.getBannerTextFrame(hall);

                    RectF rect = new RectF(103 + bf.left * 748 / 1920, 29 + bf.top*393/1080, 103 + bf.right * 748 / 1920, 29 + bf.bottom * 393 / 1080);
                    // drawText uses y as the baseline, so the text sits just above the frame's
                    // vertical centre.
                    canvas.drawText(s, (int)(rect.left+rect.right)/2, (int)(rect.top+rect.bottom)/2, p);
                }
            }

            // The box resource name is built from the saved number directly, while the other parts
            // look up their names in wordList.
            String s = "box_" + pref.getInt("Box", 0);
            bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()));
            drawBitmapFit(canvas, bm, new RectF(319, 264, 631, 407), p);
            // The box region is the full given rectangle, not the fitted area returned by
            // drawBitmapFit. It takes index 1.
            rectFList.add(new RectF(319, 264, 631, 407));
            bm.recycle();

            s = wordList.getString("religion_" + pref.getInt("Religion", 0));
            bm = CommonUtil.loadBitmapResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()), 128, 128);
            rectFList.add(drawBitmapCover(canvas, bm, new RectF(649, 135, 767, 347), p));
            bm.recycle();

            s = "flower_stand_" + pref.getInt("FlowerStand", 0);
            bm = CommonUtil.loadBitmapResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()), 128, 128);
            rectFList.add(drawBitmapCover(canvas, bm, new RectF(178, 160, 295, 344), p));
            bm.recycle();

            // The picture uses the fbar_ entry for the memorial, while showPopupDialog case 4
            // shows the bar_ entry for the same saved value.
            s = wordList.getString("fbar_" + pref.getInt("Memorial", 0));
            bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()));
            rectFList.add(drawBitmapCover(canvas, bm, new RectF(47, 226, 307, 466), p));
            bm.recycle();

            s = wordList.getString("frontdesk_" + pref.getInt("FrontDesk", 0));
            bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()));
            rectFList.add(drawBitmapCover(canvas, bm, new RectF(699, 216, 906, 418), p));
            bm.recycle();

            int paperIdx = pref.getInt("PaperCraft", 0);
            // Only values 1 to 6 draw a paper craft. Any other value adds an empty rectangle,
            // which keeps index 6 in place for the touch listener to skip.
            if (paperIdx > 0 && paperIdx <= 6) {
                s = wordList.getString("paper_craft_" + paperIdx);
                bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(s, "drawable", getPackageName()));
                rectFList.add(drawBitmapCover(canvas, bm, new RectF(571, 288, 701, 418), p));
                bm.recycle();
            } else {
                rectFList.add(new RectF(0, 0, 0, 0));
            }
        } catch (Exception e) {}

        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the mascot thread move again on its next tick.
        bPaused = false;

        AnimationDrawable ad = (AnimationDrawable) mascot_b.getDrawable();
        // The null check covers a cleared drawable.
        if (ad != null && !ad.isRunning()) ad.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The thread keeps ticking while paused, but makes no layout changes.
        bPaused = true;

        AnimationDrawable ad = (AnimationDrawable) mascot_b.getDrawable();
        if (ad != null && ad.isRunning()) ad.stop();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the mascot loop exits within about one 50 ms tick and
        // posts no further moves.
        bRunning = false;

        super.onDestroy();
    }

    /**
     * Fills the popup for one tapped region. Index 0 shows the hall preview view. Indexes 1 to 6
     * add full-size image pages to the horizontal scroller. The popup becomes visible at the end,
     * except when case 6 returns early.
     */
    private void showPopupDialog(int id) {
        LinearLayout root = (LinearLayout)findViewById(R.id.images_container);
        hallView hv = (hallView) findViewById(R.id.hall_preview);

        if (root.getChildCount() > 0) {
            // Pages from an earlier popup are removed before this one is built.
            root.removeAllViews();
        }

        ImageView iv = null;
        LinearLayout.LayoutParams lp = null;

        if (id != 0) {
            // A scroller that has not been measured yet, before the first popup, reports width 0.
            // Then the page size is the content area less 48 dp at each side and 24 dp at top and
            // bottom. Example: at density 2, 1920x1080 gives 1728x984.
            if (image_scroll.getMeasuredWidth() == 0) {
                View mainView = findViewById(android.R.id.content);
                int y = (int) (24 * getResources().getDisplayMetrics().density);
                int x = (int) (48 * getResources().getDisplayMetrics().density);
                lp = new LinearLayout.LayoutParams(mainView.getMeasuredWidth() - x * 2, mainView.getMeasuredHeight() - y * 2);
            } else {
                lp = new LinearLayout.LayoutParams(image_scroll.getMeasuredWidth(), image_scroll.getMeasuredHeight());
            }

            iv = new ImageView(thisActivity);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // By default the scroller shows and the hall preview hides. Case 0 reverses this.
        image_scroll.setVisibility(View.VISIBLE);
        hv.setVisibility(View.GONE);

        switch (id) {
            case 0: {
                image_scroll.setVisibility(View.GONE);
                hv.setVisibility(View.VISIBLE);

                hv.setHall(pref.getInt("Hall", 0));
                hv.setCharacter(pref.getInt("Character", 0));

                try {
                    int idx = pref.getInt("BannerText", 0);
                    String s = wordList.getString("banner_" + (idx / 10) + "_text_" + (idx % 10));
                    hv.setBannerText(s);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    String s = "box_" + pref.getInt("Box", 0);
                    iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                } catch (Exception e) {}
                // The page is added even if the image lookup failed, and it then shows nothing.
                root.addView(iv, lp);

                try {
                    int idx = pref.getInt("Clothes", 0);
                    // A second page, the clothes image, is added only for indexes below 7. It is
                    // the only case that can produce two pages.
                    if (idx < 7) {
                        iv = new ImageView(thisActivity);
                        String s = wordList.getString("clothes_" + idx);
                        iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                        root.addView(iv, lp);
                    }
                } catch (Exception e) {}
                break;
            }
            case 2: {
                try {
                    String s = wordList.getString("religion_" + pref.getInt("Religion", 0));
                    iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                } catch (Exception e) {}
                root.addView(iv, lp);
                break;
            }

            case 3: {
                try {
                    String s = "flower_stand_" + pref.getInt("FlowerStand", 0);
                    iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                } catch (Exception e) {}
                root.addView(iv, lp);
                break;
            }
            case 4: {
                try {
                    String s = wordList.getString("bar_" + pref.getInt("Memorial", 0));
                    iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                } catch (Exception e) {}
                root.addView(iv, lp);
                break;
            }
            case 5: {
                try {
                    String s = wordList.getString("frontdesk_" + pref.getInt("FrontDesk", 0));
                    iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                } catch (Exception e) {}
                root.addView(iv, lp);
                break;
            }
            case 6: {
                try {
                    int paperIdx = pref.getInt("PaperCraft", 0);
                    if (paperIdx > 0 && paperIdx <= 6) {
                        String s = wordList.getString("paper_craft_" + paperIdx);
                        iv.setImageResource(getResources().getIdentifier(s, "drawable", getPackageName()));
                    } else {
                        // With no paper craft the method returns before showing the popup. By then
                        // the old pages are already cleared and the scroller's visibility is
                        // already set.
                        return;
                    }
                } catch (Exception e) {}
                root.addView(iv, lp);
                break;
            }
        }

        // The arrows appear only with more than one page, which matches the two-page wrap in the
        // click handler.
        if (root.getChildCount() > 1) {
            findViewById(R.id.prev_item_button).setVisibility(View.VISIBLE);
            findViewById(R.id.next_item_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.prev_item_button).setVisibility(View.GONE);
            findViewById(R.id.next_item_button).setVisibility(View.GONE);
        }

        findViewById(R.id.popup_enlarge).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the picture, puts it in the result view, then saves it to a new photo file. It runs
     * on the UI thread through runOnUiThread.
     */
    private class createBitmapToFile implements Runnable {
        @Override
        public void run() {
            Bitmap b = createResultBitmap();
            ((ImageView)findViewById(R.id.result_image)).setImageBitmap(b);

            File f = CommonUtil.newPhotoFile(255L);

            try {
                FileOutputStream fos = new FileOutputStream(f);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 90 in memory first, then written in
                // one call. A failure is told to the user and leaves the on-screen image unchanged.
                b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                byte[] bytes = bos.toByteArray();

                fos.write(bytes);
                fos.close();
            } catch(Exception e) {
                Toast.makeText(thisActivity, "圖片未能儲存", Toast.LENGTH_LONG).show();
            }
        }
    }
}
