package median.mediaevalist.mellifluen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: the host's part that Robolectric leaves out, and reading a list. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void createPicassoProvider() {
        // Android creates the manifest's providers; Robolectric 4.18.1 does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "median.mediaevalist.mellifluen.com.squareup.picasso");
    }

    @After
    public void resetStatics() {
        // One process per test would start these afresh; Robolectric keeps statics between tests.
        OASV_ModApp.oavs_mods.clear();
        OASV_ModApp.oavs_selModTitle = "";
        OASV_ModApp.oavs_selModTime = 0L;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ExpandableListView list(Activity main, int container) {
        return ((ViewGroup) main.findViewById(container)).findViewById(R.id.oavs_frg_mds_lv);
    }

    /** The titles a list shows, each with "*" before it when its star is on. */
    static List<String> rows(Activity main, int container) {
        idle(50);
        ExpandableListView list = list(main, container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.oavs_itm_mds_list_tv)).getText().toString();
            rows.add(starOn((ImageView) row.findViewById(R.id.oavs_itm_mds_list_fa)) ? "*" + title : title);
        }
        return rows;
    }

    static boolean starOn(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.oavs_fa_tr;
    }
}
