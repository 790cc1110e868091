/*
 * Robolectric tests that drive the game's screens through helpers statically imported from
 * Screens, checking what each screen shows and what it saves in shared preferences. Each test
 * opens a screen, taps views, calls frames with a span in milliseconds so that resizes and page
 * scrolls can finish, and then reads the scroll offset, shown texts, drawables and saved ints.
 * follow returns the activity a screen started. The last test walks the whole path from
 * MainActivity to ResultActivity and checks all ten saved choices together.
 */
package zendevia.org.twapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zendevia.org.twapp.Screens.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamePathTest {

    @Before
    public void setUp() {
        allowMusic();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Returns the resource id that an ImageView's drawable was created from, as recorded by
     * Robolectric's shadow, so art can be compared by id rather than by pixels.
     */
    private static int drawableOf(BaseActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void characterTapHighlightsEnlargesThenSavesAndIntroducesThem() throws Exception {
        CharacterSelectActivity select = open(CharacterSelectActivity.class);
        ViewGroup tile = select.findViewById(R.id.character_02);
        ImageView caption = (ImageView) tile.getChildAt(tile.getChildCount() - 1);
        int width = tile.getLayoutParams().width;
        int[] widest = {0};
        // The listener records the widest width the tile reaches during layout, because by the end
        // of the animation the tile is back to its first size.
        tile.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> widest[0] = Math.max(widest[0], r - l));

        tap(select, R.id.character_02);
        assertEquals(R.drawable.name_caption_2, shadowOf(caption.getDrawable()).getCreatedFromResId());
        frames(select, 1100);
        // A factor of 1.5 gives width*3/2 at its widest. normalView's 2/3 then brings it back to
        // width, since 1.5 times 2/3 is 1, and 1100 ms covers the two 500 ms resizes run back to
        // back.
        assertEquals(width * 3 / 2, widest[0]);
        assertEquals(width, tile.getWidth());
        // The tile with the id ending 02 saves 3, so character tiles are numbered from zero while
        // the saved choice counts from one.
        assertEquals(3, prefs().getInt("Character", 0));

        CharacterIntroActivity intro = (CharacterIntroActivity) follow(select);
        assertEquals(word(intro, "character_3_name"), text(intro, R.id.char_name_text));
        assertEquals(word(intro, "character_3_text"), text(intro, R.id.char_intro_text));
        assertEquals(R.drawable.character_3, drawableOf(intro, R.id.char_image));
        assertEquals(R.drawable.char_flower_3, drawableOf(intro, R.id.char_flower));
        assertEquals(R.drawable.char_back_3, drawableOf(intro, R.id.char_background));
    }

    @Test
    public void pagedScreenWrapsAroundNamesThePageAndSavesIt() throws Exception {
        BoxSelectActivity box = open(BoxSelectActivity.class);
        horizontalPageScroll scroll = box.findViewById(R.id.box_scrollview);
        int w = scroll.getWidth();

        tap(box, R.id.prev_item_button);
        frames(box, 500);
        // Going back from the first of six pages wraps to the last one, which is 5 page widths in,
        // and the name follows as box_6.
        assertEquals(5 * w, scroll.getScrollX());
        assertEquals(word(box, "box_6_name"), text(box, R.id.box_name));
        tap(box, R.id.next_item_button);
        frames(box, 500);
        // Going forward from the last page wraps back to offset 0.
        assertEquals(0, scroll.getScrollX());
        tap(box, R.id.next_item_button);
        frames(box, 500);
        assertEquals(w, scroll.getScrollX());
        assertEquals(word(box, "box_2_name"), text(box, R.id.box_name));

        tap(box, R.id.next_button);
        // Page 2 is showing, at offset w, so next saves Box 2.
        assertEquals(2, prefs().getInt("Box", 0));
    }

    @Test
    public void religionArrowsStepACardAndWrapAtTheLastFullView() throws Exception {
        ReligionActivity religion = open(ReligionActivity.class);
        horizontalPageScroll scroll = religion.findViewById(R.id.religion_scrollview);
        int card = scroll.getWidth() / 3;

        // six cards, three in view: the view's left card runs 0 to 3
        tap(religion, R.id.prev_item_button);
        frames(religion, 500);
        // With three cards in view, the left card can only run from 0 to 3. Going back from 0
        // therefore wraps to 3*card, the last position where the view is full, not to card 5.
        assertEquals(3 * card, scroll.getScrollX());
        tap(religion, R.id.next_item_button);
        frames(religion, 500);
        assertEquals(0, scroll.getScrollX());
        tap(religion, R.id.next_item_button);
        frames(religion, 500);
        assertEquals(card, scroll.getScrollX());
    }

    @Test
    public void swipeSnapsToTheNearestPage() throws Exception {
        MemorialActivity memorial = open(MemorialActivity.class);
        horizontalPageScroll scroll = memorial.findViewById(R.id.memorial_scrollview);
        int w = scroll.getWidth();

        scroll.scrollTo(w + w / 2 + 10, 0);
        frames(memorial, 600);
        // 10 px past the middle of page 2 snaps forward to page 3 at 2w, and the name shown
        // becomes bar_text_3.
        assertEquals(2 * w, scroll.getScrollX());
        assertEquals(word(memorial, "bar_text_3"), text(memorial, R.id.box_name));

        scroll.scrollTo(w + w / 2 - 10, 0);
        frames(memorial, 600);
        // 10 px short of that middle snaps back to page 2 at w.
        assertEquals(w, scroll.getScrollX());
        assertEquals(word(memorial, "bar_text_2"), text(memorial, R.id.box_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hallPageDrawsTheHallWithTheChosenCharacter() {
        // The character is saved before the screen opens, so the hall pages draw character 4 when
        // they are built.
        prefs().edit().putInt("Character", 4).commit();
        HallSelectActivity hall = open(HallSelectActivity.class);
        View page = ((ViewGroup) hall.findViewById(R.id.hall_container)).getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));

        RectF photo = CommonUtil.getPhotoFrame(1);
        // The photo frame's centre is in 1920x1080 coordinates and is scaled to the page's real
        // size. Its colour is compared with the pixel at (2,2) of the character art.
        assertEquals(colorOf(R.drawable.character_4), drawn.getPixel(
                (int) (photo.centerX() * page.getWidth() / 1920), (int) (photo.centerY() * page.getHeight() / 1080)));
        // The corner pixel (10,10) lies outside the photo, so it shows the hall_1 background.
        assertEquals(colorOf(R.drawable.hall_1), drawn.getPixel(10, 10));

        // hall 2 splits its banner over two boxes, a text shorter than four characters too
        hallView two = (hallView) ((ViewGroup) hall.findViewById(R.id.hall_container)).getChildAt(1);
        // The two-character text is shorter than four characters but must still be drawn across
        // hall 2's tilted boxes.
        two.setBannerText("追思");
        two.draw(new Canvas(drawn));
        RectF box = CommonUtil.getBannerTextHall2Frame(0);
        int dark = 0;
        // This counts pure black pixels in the columns of the first tilted box, from the top of
        // the page down to that box's bottom edge. More than 20 shows that text was drawn there.
        for (int x = (int) (box.left * page.getWidth() / 1920); x < box.right * page.getWidth() / 1920; x++)
            for (int y = 0; y < box.bottom * page.getHeight() / 1080; y++)
                if (drawn.getPixel(x, y) == 0xff000000)
                    dark++;
        assertTrue(dark > 20);
    }

    static int colorOf(int drawable) {
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Only one pixel of the art is sampled, at (2,2). The checks above rely on that pixel
        // matching the colour drawn at the point they test.
        return art.getPixel(2, 2);
    }

    /** The list row of banner group g's pair. */
    private static View bannerPair(BannerTextActivity banner, int g) {
        ListView list = banner.findViewById(R.id.banner_list);
        int row = 0;
        // The loop scans adapter positions until it finds the row whose pair belongs to group g.
        // It would run past the end of the list if no such group exists.
        while (((bannerItem) list.getItemAtPosition(row)).mainBannerID != g)
            row++;
        // The adapter position is turned into a child index by subtracting the first visible
        // position, so the row must be on screen, or getChildAt returns null.
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    @Test
    public void bannerSideTapSelectsAndNextSavesGroupTimesTenPlusSide() throws Exception {
        BannerTextActivity banner = open(BannerTextActivity.class);
        // Next before any tap saves nothing, because selectedBanner is still 0.
        tap(banner, R.id.next_button);
        assertFalse(prefs().contains("BannerText"));

        View pair = bannerPair(banner, 2);
        assertEquals(word(banner, "banner_2_text_2"), ((TextView) pair.findViewById(R.id.right_text_name)).getText().toString());
        pair.findViewById(R.id.right_text_container).performClick();
        tap(banner, R.id.next_button);
        // Group 2 right side gives 2*10+2 = 22.
        assertEquals(22, prefs().getInt("BannerText", 0));
        // After saving, next shows the typing overlay instead of leaving the screen straight away.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.typo_view).getVisibility());

        // The first tap completes the typing, and the second tap calls goNextScreen, which starts
        // BoxSelectActivity.
        tap(banner, R.id.typo_view);
        tap(banner, R.id.typo_view);
        assertTrue(follow(banner) instanceof BoxSelectActivity);
    }

    @Test
    public void flowerStandAndReligionCardAreChosenByTapping() throws Exception {
        FlowerSelectActivity flower = open(FlowerSelectActivity.class);
        tap(flower, R.id.next_button);
        assertFalse(prefs().contains("FlowerStand"));
        tap(flower, R.id.flower_stand_02);
        // A selected flower stand shows the highlighted caption. Flower stand ids count from one,
        // so tapping 02 saves 2.
        assertEquals(R.drawable.name_caption_2, drawableOf(flower, R.id.flower_stand_02_banner));
        tap(flower, R.id.next_button);
        assertEquals(2, prefs().getInt("FlowerStand", 0));

        ReligionActivity religion = open(ReligionActivity.class);
        tap(religion, R.id.religion_3);
        assertEquals(R.drawable.name_caption_2, drawableOf(religion, R.id.religion_banner_3));
        // The first tap on a card only selects it; tapping the selected card again opens its
        // description.
        assertEquals(View.GONE, religion.findViewById(R.id.popup_desc).getVisibility());
        tap(religion, R.id.religion_3);
        assertEquals(View.VISIBLE, religion.findViewById(R.id.popup_desc).getVisibility());
        assertEquals(word(religion, "religion_desc_3"), text(religion, R.id.desc_text));
        tap(religion, R.id.close_dialog_button);
        tap(religion, R.id.religion_5);
        // Choosing card 5 puts card 3's caption back to the plain one, so only one card is
        // highlighted at a time.
        assertEquals(R.drawable.name_caption, drawableOf(religion, R.id.religion_banner_3));
        tap(religion, R.id.next_button);
        assertEquals(5, prefs().getInt("Religion", 0));
    }

    @Test
    public void descriptionPopupsOpenAndClose() throws Exception {
        BoxSelectActivity box = open(BoxSelectActivity.class);
        tap(box, R.id.box_4);
        assertEquals(View.VISIBLE, box.findViewById(R.id.popup_desc).getVisibility());
        assertEquals(word(box, "box_4_desc"), text(box, R.id.desc_text));
        tap(box, R.id.close_dialog_button);
        assertEquals(View.GONE, box.findViewById(R.id.popup_desc).getVisibility());

        PaperCraftActivity craft = open(PaperCraftActivity.class);
        // Each paper-craft page shows its description text on the page even before its popup is
        // opened.
        assertEquals(word(craft, "paper_craft_desc_6"), text(craft, R.id.pc_6_text));
        tap(craft, R.id.pc_2);
        assertEquals(View.VISIBLE, craft.findViewById(R.id.popup_desc).getVisibility());
        assertEquals(word(craft, "paper_craft_desc_2"), text(craft, R.id.desc_text));
        tap(craft, R.id.close_dialog_button);
        assertEquals(View.GONE, craft.findViewById(R.id.popup_desc).getVisibility());
    }

    @Test
    public void scannedCodeMovesToItsPageAndAnotherScreensCodeIsRefused() {
        BoxSelectActivity box = open(BoxSelectActivity.class);
        horizontalPageScroll boxes = box.findViewById(R.id.box_scrollview);
        scan(box, "TW-DL-BOX-3");
        frames(box, 500);
        // BOX-3 moves to the third page, at 2 widths.
        assertEquals(2 * boxes.getWidth(), boxes.getScrollX());
        scan(box, "TW-DL-DRESS-2");
        frames(box, 500);
        // A dress code on the box screen leaves the page where it was, and the toast shown comes
        // from BaseActivity.qrcodeResult.
        assertEquals(2 * boxes.getWidth(), boxes.getScrollX());
        assertEquals("這個QR碼不適用於此頁面", ShadowToast.getTextOfLatestToast());

        ClothesSelectActivity clothes = open(ClothesSelectActivity.class);
        horizontalPageScroll dresses = clothes.findViewById(R.id.clothes_scrollview);
        scan(clothes, "TW-DL-DRESS-7");
        frames(clothes, 500);
        // DRESS-7 lands on the seventh dress page, at 6 widths.
        assertEquals(6 * dresses.getWidth(), dresses.getScrollX());

        PaperCraftActivity craft = open(PaperCraftActivity.class);
        horizontalPageScroll crafts = craft.findViewById(R.id.pc_scrollview);
        scan(craft, "TW-DL-PC-3");
        frames(craft, 500);
        assertEquals(2 * crafts.getWidth(), crafts.getScrollX());
        scan(craft, "TW-DL-PC-1");
        frames(craft, 500);
        // PC-1 scrolls back to the first page, at offset 0.
        assertEquals(0, crafts.getScrollX());
    }

    @Test
    public void typingTextTypesOutThenATapShowsAllAndTheNextGoesOn() throws Exception {
        FrontDeskActivity desk = open(FrontDeskActivity.class);
        tap(desk, R.id.next_button);
        String full = word(desk, "frontDeskTypeText");
        frames(desk, 200);
        String typed = text(desk, R.id.typo_text);
        // At one character per 60 ms, 200 ms types only a short prefix of the text, so what is
        // shown is non-empty, shorter than the full text, and a prefix of it.
        assertTrue(typed.length() > 0 && typed.length() < full.length() && full.startsWith(typed));

        tap(desk, R.id.typo_view);
        assertEquals(full, text(desk, R.id.typo_text));
        // The tap that completes the typing must not start the next screen.
        assertNull(shadowOf(desk).getNextStartedActivity());
        tap(desk, R.id.typo_view);
        // The second tap hides the overlay through BaseActivity.goNextScreen, and the desk screen
        // starts FlowerSelectActivity.
        assertEquals(View.GONE, desk.findViewById(R.id.typo_view).getVisibility());
        assertTrue(follow(desk) instanceof FlowerSelectActivity);
    }

    @Test
    public void fullPassEndsOnResultWithEveryChoiceSaved() throws Exception {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.next_button);
        GameIntroActivity intro = (GameIntroActivity) follow(main);
        tap(intro, R.id.game_start_button);
        CharacterSelectActivity select = (CharacterSelectActivity) follow(intro);
        tap(select, R.id.character_03);
        frames(select, 1100);
        // The character tile ending 03 saves 4. nextAndTypeThrough moves from the intro screen to
        // the hall screen.
        HallSelectActivity hall = (HallSelectActivity) nextAndTypeThrough(follow(select));

        tap(hall, R.id.next_item_button);
        frames(hall, 500);
        // Two steps forward from hall 1 end on hall 3.
        tap(hall, R.id.next_item_button);
        frames(hall, 500);
        BannerTextActivity banner = (BannerTextActivity) nextAndTypeThrough(hall);
        // Group 1 left side saves 1*10+1 = 11.
        bannerPair(banner, 1).findViewById(R.id.left_text_container).performClick();
        BoxSelectActivity box = (BoxSelectActivity) nextAndTypeThrough(banner);

        tap(box, R.id.next_item_button);
        frames(box, 500);
        ClothesSelectActivity clothes = (ClothesSelectActivity) nextAndTypeThrough(box);
        // Going back from the first dress wraps to the last one, which is why Clothes ends as 7.
        tap(clothes, R.id.prev_item_button);
        frames(clothes, 500);
        FrontDeskActivity desk = (FrontDeskActivity) nextAndTypeThrough(clothes);
        tap(desk, R.id.next_item_button);
        frames(desk, 500);
        FlowerSelectActivity flower = (FlowerSelectActivity) nextAndTypeThrough(desk);
        tap(flower, R.id.flower_stand_01);
        ReligionActivity religion = (ReligionActivity) nextAndTypeThrough(flower);
        tap(religion, R.id.religion_6);
        PaperCraftActivity craft = (PaperCraftActivity) nextAndTypeThrough(religion);
        // Going back from the first paper craft wraps to the sixth.
        tap(craft, R.id.prev_item_button);
        frames(craft, 500);
        MemorialActivity memorial = (MemorialActivity) nextAndTypeThrough(craft);
        tap(memorial, R.id.next_item_button);
        frames(memorial, 500);
        tap(memorial, R.id.next_button);
        assertTrue(follow(memorial) instanceof ResultActivity);

        // These are the codes produced by the taps above: Character 4 from tile 03, Hall 3,
        // BannerText 11, and pages or wraps for the rest.
        assertEquals(4, prefs().getInt("Character", 0));
        assertEquals(3, prefs().getInt("Hall", 0));
        assertEquals(11, prefs().getInt("BannerText", 0));
        assertEquals(2, prefs().getInt("Box", 0));
        assertEquals(7, prefs().getInt("Clothes", 0));
        assertEquals(2, prefs().getInt("FrontDesk", 0));
        assertEquals(1, prefs().getInt("FlowerStand", 0));
        assertEquals(6, prefs().getInt("Religion", 0));
        assertEquals(6, prefs().getInt("PaperCraft", 0));
        assertEquals(2, prefs().getInt("Memorial", 0));
    }
}
