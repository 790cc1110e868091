/*
 * Robolectric tests of the menu that several screens share, and of the background music. Each test
 * opens screens through the Screens helpers and taps views by id. It then reads what Robolectric
 * recorded: started intents, a WebView's loaded data, finishing flags and the media player's
 * state. setUp registers media info so the music player can start. tearDown destroys the screens
 * opened through open, so none of them carry over into the next test.
 */
package zendevia.org.twapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zendevia.org.twapp.Screens.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        allowMusic();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void menuOpensATapOutsideClosesItAndMeanwhileResultIgnoresTaps() {
        ResultActivity result = open(ResultActivity.class);
        View menu = result.findViewById(R.id.main_menu);
        assertEquals(View.GONE, menu.getVisibility());

        tap(result, R.id.menu_button);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(result, R.id.next_button);
        // While the menu is shown, a tap on next must start nothing, so no started intent is
        // recorded.
        assertNull(shadowOf(result).getNextStartedActivity());

        // The menu view itself takes this tap; hitting it, and not one of its buttons, is what
        // closes the menu.
        tap(result, R.id.main_menu);
        assertEquals(View.GONE, menu.getVisibility());
        tap(result, R.id.next_button);
        // getNextStartedActivity removes the intent it returns, and the earlier tap recorded none,
        // so this reads the start from the second tap on next.
        assertEquals(SharingActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsShowsTheEventsPageAndBackReturns() throws Exception {
        BoxSelectActivity box = open(BoxSelectActivity.class);
        tap(box, R.id.menu_button);
        tap(box, R.id.menu_events_button);
        assertEquals(View.GONE, box.findViewById(R.id.main_menu).getVisibility());

        EventsIntroActivity events = (EventsIntroActivity) follow(box);
        WebView page = events.findViewById(R.id.intro_text);
        // Only the heading is checked with contains, so the rest of the events page can change
        // without breaking the test.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>活動介紹</h2>"));
        tap(events, R.id.back_button);
        assertTrue(events.isFinishing());
    }

    @Test
    public void contactUsShowsTheOrganisationAndItsLinksOpen() throws Exception {
        GameIntroActivity intro = open(GameIntroActivity.class);
        tap(intro, R.id.menu_button);
        tap(intro, R.id.menu_contact_button);
        ContactUsActivity contact = (ContactUsActivity) follow(intro);
        WebView page = contact.findViewById(R.id.intro_text);
        assertEquals(word(contact, "org_intro_html"), shadowOf(page).getLastLoadData().data);

        // buttons and links are paired by index. Each tap records one ACTION_VIEW intent, which is
        // read and removed before the next tap.
        int[] buttons = {R.id.website_button, R.id.facebook_button, R.id.youtube_button};
        String[] links = {"http://www.charity.example/", "https://www.facebook.com/examplepage",
                "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID"};
        for (int i = 0; i < buttons.length; i++) {
            tap(contact, buttons[i]);
            Intent link = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(links[i], link.getDataString());
        }
    }

    @Test
    public void quitClosesEveryScreenAndANewStartWorks() throws Exception {
        // Built directly and not through open, so the test can drive the title's lifecycle by
        // hand; closeAll does not destroy it.
        ActivityController<MainActivity> title = Robolectric.buildActivity(MainActivity.class).setup();
        tap(title.get(), R.id.next_button);
        GameIntroActivity intro = (GameIntroActivity) follow(title.get());
        // Pausing and stopping the title leaves it behind the intro, as the system does when a new
        // screen covers it.
        title.pause().stop();

        tap(intro, R.id.menu_button);
        tap(intro, R.id.menu_quit_button);
        assertTrue(intro.isFinishing());
        // The title is checked only after it restarts and resumes, which is when the test expects
        // quit to reach a screen that was in the background.
        title.restart().start().resume();
        assertTrue(title.get().isFinishing());

        MainActivity again = open(MainActivity.class);
        assertFalse(again.isFinishing());
        // After a fresh start the "quitAll" key must be gone from shared preferences, otherwise
        // the new title would be finished as well.
        assertFalse(prefs().contains("quitAll"));
    }

    @Test
    public void musicPlaysWhenAScreenResumesAndPausesWhenItPauses() throws Exception {
        ActivityController<FlowerSelectActivity> screen = Robolectric.buildActivity(FlowerSelectActivity.class).setup();
        // The player is a private field of the application, read by reflection; renaming
        // musicPlayer makes getDeclaredField throw here.
        Field player = TwApplication.class.getDeclaredField("musicPlayer");
        player.setAccessible(true);
        MediaPlayer music = (MediaPlayer) player.get(RuntimeEnvironment.getApplication());
        // setup() ran the screen to resumed, so the music has already started and is set to loop.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());

        screen.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        screen.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
    }
}
