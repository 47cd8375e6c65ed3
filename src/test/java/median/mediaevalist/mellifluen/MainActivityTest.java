/*
 * Drives MainActivity under Robolectric and checks the catalogue in OASV_ModApp, the splash bar,
 * the two tab containers and the favourites string. Each test builds its activity through the
 * shared controller and runs the main looper past the splash with start. It then taps tabs, stars
 * or rows and reads the lists back through the inherited rows helper. Favourites are stored
 * through OASV_ModApp, often before start, so the first lists built already show their stars.
 */
package median.mediaevalist.mellifluen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import median.mediaevalist.mellifluen.modfrgs.OASV_MODEL;

public class MainActivityTest extends AppTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own controller, and the
     * recreate call below works on the same activity that start built.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        // setup runs create, start and resume. The 2000 ms idle is longer than the 1650 ms after
        // which the splash test finds the bar at 21 and the splash gone.
        MainActivity main = controller.setup().get();
        idle(2000); // the splash runs out
        return main;
    }

    private void tap(MainActivity main, int tab) {
        // The click listener runs at once. The idle is only needed so that the newly shown list
        // has child rows to read.
        main.findViewById(tab).performClick();
        idle(50); // lays the shown list out
    }

    /** Stores the given favourites, starts the app and opens the Favourites tab. */
    private MainActivity startOnFavourites(String... favourites) {
        for (String title : favourites) OASV_ModApp.oavs_addToFavMod(title);
        MainActivity main = start();
        tap(main, R.id.oavs_m_otv_f);
        return main;
    }

    private void tapStar(MainActivity main, int container, int row) {
        // getChildAt counts laid-out rows, so row equals the list position only while the list
        // starts at its first item, as it does with four mods.
        list(main, container).getChildAt(row).findViewById(R.id.oavs_itm_mds_list_fa).performClick();
    }

    @Test
    public void startReadsTheCatalogueAndRunsTheSplash() {
        // These checks run before setup, so the catalogue is already loaded when the test starts,
        // before any MainActivity exists.
        assertEquals(4, OASV_ModApp.oavs_mods.size());
        OASV_MODEL first = OASV_ModApp.oavs_mods.get(0);
        assertEquals("More Tools", first.getOavs_mTitle());
        assertEquals("more_tools.mcpack", first.getOavs_mFile());
        assertEquals("oavs_tools.png", first.getOavs_mImage());
        assertTrue(first.getOavs_mDesc().startsWith("Adds copper"));

        MainActivity main = controller.setup().get();
        View splash = main.findViewById(R.id.oavs_sp_ll_prg);
        TextView bar = main.findViewById(R.id.oavs_sp_tv_prg);
        // 10 steps of 75 ms give about weight 10. The range 9 to 11 allows one step of timing
        // slack.
        idle(75 * 10);
        assertEquals(View.VISIBLE, splash.getVisibility());
        float weight = ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
        assertTrue("bar grows: " + weight, weight >= 9 && weight <= 11);
        // After 22 steps, or 1650 ms, the weight has stopped at 21 and the splash is gone.
        idle(75 * 12);
        assertEquals(21f, ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 0f);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void allTabListsEveryModWithImageAndStar() throws Exception {
        OASV_ModApp.oavs_addToFavMod("Furniture");
        MainActivity main = start();
        // Rows follow catalogue order. Only Furniture is starred, even though Furniture Plus
        // contains its title.
        assertEquals(Arrays.asList("More Tools", "*Furniture", "Furniture Plus", "Sky Islands"),
                rows(main, R.id.oavs_frg_fl_1));

        // Picasso loads the row image from the assets on its own thread
        ImageView image = list(main, R.id.oavs_frg_fl_1).getChildAt(0).findViewById(R.id.oavs_itm_mds_list_im);
        // Up to 100 rounds of 20 ms sleep let Picasso's thread decode the image, and each idle
        // delivers what it posted to the main looper, about 2 s at most.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void tabsSwitchOutlineSizeContainerAndRefresh() {
        MainActivity main = start();
        TextView all = main.findViewById(R.id.oavs_m_otv_a);
        TextView fav = main.findViewById(R.id.oavs_m_otv_f);
        View allContainer = main.findViewById(R.id.oavs_frg_fl_1);
        // The selected tab is drawn at 22.5 and the other at 22.
        assertEquals(22.5f, all.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, allContainer.getVisibility());

        OASV_ModApp.oavs_addToFavMod("Sky Islands"); // stored from elsewhere: the tab catches up
        tap(main, R.id.oavs_m_otv_f);
        assertEquals(View.GONE, allContainer.getVisibility());
        assertEquals(22f, all.getTextSize(), 0.01f);
        assertEquals(22.5f, fav.getTextSize(), 0.01f);
        // Sky Islands was stored after start, yet it appears, so the Favourites list is rebuilt
        // when its tab is opened.
        assertEquals(Arrays.asList("*Sky Islands"), rows(main, R.id.oavs_frg_fl_2));

        tap(main, R.id.oavs_m_otv_a);
        assertEquals(View.VISIBLE, allContainer.getVisibility());
        assertEquals(22.5f, all.getTextSize(), 0.01f);
        // Index 3 is Sky Islands, the fourth catalogue mod, which shows the All list also rereads
        // favourites when it is shown again.
        assertEquals("*Sky Islands", rows(main, R.id.oavs_frg_fl_1).get(3));

        // a configuration change keeps one fragment in each container
        main = controller.recreate().get();
        // One fragment for oavs_frg_fl_1 and one for oavs_frg_fl_2. Still two after recreate means
        // the restored fragments are not added a second time.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void favouritesTabListsOnlyWholeTitleMatches() {
        MainActivity main = startOnFavourites("Furniture Plus", "More Tools");
        // "Furniture" is part of "Furniture Plus" but is no favourite
        assertEquals(Arrays.asList("*More Tools", "*Furniture Plus"), rows(main, R.id.oavs_frg_fl_2));
        // Each title is stored wrapped as "-|-Title-|-" in the order it was added, so a match
        // needs "-|-Furniture-|-" and a title that only contains it does not count. The list still
        // shows catalogue order.
        assertEquals("-|-Furniture Plus-|--|-More Tools-|-", OASV_ModApp.oavs_returnFavMods());
    }

    @Test
    public void starOnRowTogglesAndStoresTheFavourite() {
        MainActivity main = start();
        tapStar(main, R.id.oavs_frg_fl_1, 1);
        // Row 1 is Furniture in catalogue order.
        assertEquals("-|-Furniture-|-", OASV_ModApp.oavs_returnFavMods());
        assertEquals("*Furniture", rows(main, R.id.oavs_frg_fl_1).get(1));

        tap(main, R.id.oavs_m_otv_f);
        assertEquals(Arrays.asList("*Furniture"), rows(main, R.id.oavs_frg_fl_2));
    }

    @Test
    public void starOnFavouritesRowRemovesOnlyThatModAndRebuildsTheList() {
        MainActivity main = startOnFavourites("More Tools", "Sky Islands");
        tapStar(main, R.id.oavs_frg_fl_2, 0);
        // Removing More Tools leaves only Sky Islands' wrapped entry, and the list rebuilt from it
        // has one row.
        assertEquals("-|-Sky Islands-|-", OASV_ModApp.oavs_returnFavMods());
        assertEquals(Arrays.asList("*Sky Islands"), rows(main, R.id.oavs_frg_fl_2));
    }

    @Test
    public void tapOnRowOpensTheModPageAndDropsARepeatWithinOneAndAHalfSeconds() {
        MainActivity main = start();
        ExpandableListView list = list(main, R.id.oavs_frg_fl_1);
        // Position 2 is Furniture Plus. The page later reads oavs_selModTitle to know which mod to
        // show.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ModInstallActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Furniture Plus", OASV_ModApp.oavs_selModTitle);

        // There is no idle between the taps, so the looper clock has not moved and this tap falls
        // inside the 1.5 s window.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Furniture Plus", OASV_ModApp.oavs_selModTitle);
    }

    @Test
    public void returnToMainScreenRereadsFavouritesForBothLists() {
        MainActivity main = start();
        // Pausing and stopping, then restarting and resuming, follows the path of leaving for the
        // mod page and coming back. Both lists must reread the favourites on that path.
        controller.pause().stop();
        OASV_ModApp.oavs_addToFavMod("More Tools"); // as the mod page stores it
        controller.restart().start().resume();
        assertEquals("*More Tools", rows(main, R.id.oavs_frg_fl_1).get(0));
        assertEquals(Arrays.asList("*More Tools"), rows(main, R.id.oavs_frg_fl_2));
    }
}
