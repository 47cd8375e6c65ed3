package median.mediaevalist.mellifluen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, which stands in for Android here, and prints the main screen.
 * Not a test: the normal test run leaves it out. Run it with the README's start command.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("median.mediaevalist.mellifluen");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(3000);
        System.out.println("splash shown: " + (main.findViewById(R.id.oavs_sp_ll_prg).getVisibility() == View.VISIBLE));
        print(main, "All", R.id.oavs_frg_fl_1);
        main.findViewById(R.id.oavs_m_otv_f).performClick();
        print(main, "Favourites", R.id.oavs_frg_fl_2);
    }

    private static void print(Activity main, String tab, int container) {
        System.out.println(tab + ":");
        for (String row : rows(main, container)) {
            System.out.println(row.startsWith("*") ? "  [*] " + row.substring(1) : "  [ ] " + row);
        }
    }
}
