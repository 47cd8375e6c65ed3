package median.mediaevalist.mellifluen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;


import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in Robolectric, which stands in for Android here, and prints the main screen.
 * Not a test: the normal test run leaves it out. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric creates no content provider of the manifest; Android would create this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "median.mediaevalist.mellifluen.com.squareup.picasso");
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("median.mediaevalist.mellifluen");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("splash shown: " + (main.findViewById(R.id.oavs_sp_ll_prg).getVisibility() == View.VISIBLE));
        print(main, "All", R.id.oavs_frg_fl_1);
        main.findViewById(R.id.oavs_m_otv_f).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        print(main, "Favourites", R.id.oavs_frg_fl_2);
    }

    private static void print(Activity main, String tab, int container) {
        ExpandableListView list = ((ViewGroup) main.findViewById(container)).findViewById(R.id.oavs_frg_mds_lv);
        System.out.println(tab + " (" + list.getChildCount() + " rows):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView star = row.findViewById(R.id.oavs_itm_mds_list_fa);
            boolean on = shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.oavs_fa_tr;
            System.out.println("  " + (on ? "[*] " : "[ ] ") + ((TextView) row.findViewById(R.id.oavs_itm_mds_list_tv)).getText());
        }
    }
}
