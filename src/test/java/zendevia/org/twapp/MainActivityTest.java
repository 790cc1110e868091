/*
 * Runs the title screen under Robolectric and checks that its next button starts the game
 * introduction, whose intro view shows the text stored under "intro_text" in that screen's word
 * list.
 */
package zendevia.org.twapp;

import static org.junit.Assert.assertEquals;
import static zendevia.org.twapp.Screens.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        allowMusic();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void nextOnTitleOpensGameIntroWithItsText() throws Exception {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.next_button);

        // follow opens the screen the title recorded as started, passing it that same intent.
        GameIntroActivity intro = (GameIntroActivity) follow(main);
        assertEquals(word(intro, "intro_text"), text(intro, R.id.intro_text));
    }
}
