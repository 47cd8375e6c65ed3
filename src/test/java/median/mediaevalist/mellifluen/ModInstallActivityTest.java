/*
 * Checks ModInstallActivity, opened by a row tap in MainActivity so that OASV_ModApp holds the
 * selected title. The tests cover the page's title, description, star and closing, and its
 * two-stage install button. The button starts as "Download". With storage permission, a tap copies
 * the mod file from the assets into getCacheDir() on an AsyncTask, and after a 2 s timer the label
 * becomes oavs_d3. A further tap then hands a content URI to Minecraft or opens its store page.
 * Permission, the Minecraft package and which activities resolve are all arranged through
 * Robolectric shadows of the Application and its PackageManager.
 */
package median.mediaevalist.mellifluen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class ModInstallActivityTest extends AppTest {

    /**
     * The page's context comes from this Application, so permissions and packages set through its
     * shadows are what the page sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the mod page the way the app does: a tap on the mod's row in the All list. */
    private ModInstallActivity open(String title) {
        // A fresh MainActivity is built and idled past its splash so the All list has laid-out
        // rows to tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        ExpandableListView list = list(main, R.id.oavs_frg_fl_1);
        int pos = 0;
        while (!OASV_ModApp.oavs_mods.get(pos).getOavs_mTitle().equals(title)) pos++;
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // The page is built from the intent MainActivity started, so it starts exactly as the app
        // starts it.
        return Robolectric.buildActivity(ModInstallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private TextView installButton(ModInstallActivity page) {
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its label and the first match is taken, so this works only while
        // the label is still "Download".
        page.getWindow().getDecorView().findViewsWithText(found, "Download", View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private void grantStorage() {
        // Without this grant the page asks for the permission instead of copying.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void installMinecraft() {
        PackageInfo minecraft = new PackageInfo();
        // A PackageInfo with only a package name is enough to make Minecraft count as installed.
        // Whether it is installed decides between handing over the file and opening the store.
        minecraft.packageName = "com.mojang.minecraftpe";
        shadowOf(app.getPackageManager()).installPackage(minecraft);
    }

    /** Taps install and waits for the copy and the 2 s timer. */
    private void copy(ModInstallActivity page, TextView install) throws Exception {
        install.performClick();
        // The file name is fixed, so this helper only suits the Furniture mod.
        File copied = new File(page.getCacheDir(), "furniture.mcaddon");
        long size;
        try (InputStream asset = app.getAssets().open("furniture.mcaddon")) {
            // available() on the asset stream is taken as the file size. The loop waits up to 100
            // × 20 ms = 2 s for the background copy to reach that length, then idles 2000 ms so
            // the timer fires.
            size = asset.available();
        }
        for (int i = 0; i < 100 && copied.length() != size; i++) Thread.sleep(20);
        idle(2000);
    }

    @Test
    public void modPageShowsTheTappedMod() {
        OASV_ModApp.oavs_addToFavMod("Furniture");
        ModInstallActivity page = open("Furniture");
        assertEquals("Furniture", ((TextView) page.findViewById(R.id.oavs_mod_ins_tit)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.oavs_mod_ins_de)).getText().toString().startsWith("Chairs"));
        // The star is on because Furniture was stored before the page opened.
        assertTrue(starOn(page.findViewById(R.id.oavs_mod_ins_fa)));
        assertFalse(page.isFinishing());
    }

    @Test
    public void modPageWithNoMatchingModCloses() {
        // No catalogue mod matches this title, and the page is built without an intent. It still
        // finishes setup but is already finishing.
        OASV_ModApp.oavs_selModTitle = "No Such Mod";
        assertTrue(Robolectric.buildActivity(ModInstallActivity.class).setup().get().isFinishing());
    }

    @Test
    public void starOnModPageTogglesFavouriteAndIcon() {
        ModInstallActivity page = open("Sky Islands");
        ImageView star = page.findViewById(R.id.oavs_mod_ins_fa);
        star.performClick();
        assertTrue(starOn(star));
        // The single favourite is stored in its wrapped form. Removing it leaves the empty string.
        assertEquals("-|-Sky Islands-|-", OASV_ModApp.oavs_returnFavMods());
        star.performClick();
        assertFalse(starOn(star));
        assertEquals("", OASV_ModApp.oavs_returnFavMods());
    }

    @Test
    public void returnClosesModPage() {
        ModInstallActivity page = open("Sky Islands");
        // Called directly with a null View, the same way the layout's click handler would call it.
        page.oavs_returnClicked(null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void installWithoutPermissionAsksAndCopiesNothing() throws Exception {
        ModInstallActivity page = open("Furniture");
        TextView install = installButton(page);
        install.performClick();
        idle(2000);
        // Without the grant, the page requests permission with code 2207, keeps its label and
        // writes no file.
        assertEquals(2207, shadowOf(page).getLastRequestedPermission().requestCode);
        assertEquals("Download", install.getText().toString());
        assertFalse(new File(page.getCacheDir(), "furniture.mcaddon").exists());
    }

    @Test
    public void installCopiesTheModFileToTheCache() throws Exception {
        grantStorage();
        ModInstallActivity page = open("Furniture");
        TextView install = installButton(page);
        ArrayList<Runnable> copies = new ArrayList<>();
        // copies::add stores each task instead of running it, so the 2 s timer fires mid-copy and
        // finds the button disabled and labelled oavs_d2.
        ShadowPausedAsyncTask.overrideExecutor(copies::add); // the copy outlasts the 2 s wait
        install.performClick();
        idle(2000);
        assertFalse(install.isEnabled());
        assertEquals(page.getString(R.string.oavs_d2), install.getText().toString());

        // The stored copy runs on the test thread. The next 2 s then let the page see the finished
        // file, enable the button and switch it to oavs_d3.
        copies.get(0).run();
        idle(2000);
        File copied = new File(page.getCacheDir(), "furniture.mcaddon");
        assertTrue(install.isEnabled());
        assertEquals(page.getString(R.string.oavs_d3), install.getText().toString());
        try (InputStream asset = app.getAssets().open("furniture.mcaddon")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
    }

    @Test
    public void installModeHandsTheCopiedFileToMinecraft() throws Exception {
        grantStorage();
        installMinecraft();
        ModInstallActivity page = open("Furniture");
        TextView install = installButton(page);
        // copy waits for both the file and the timer, so this click hits the button in its second,
        // install stage.
        copy(page, install);
        install.performClick();
        Intent handed = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        // The intent names Minecraft's activity explicitly and carries a content URI from the
        // app's provider with a read grant, so Minecraft can read the cache file through the
        // provider.
        assertEquals(new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity"), handed.getComponent());
        assertEquals("content", handed.getData().getScheme());
        assertEquals("median.mediaevalist.mellifluen.provider", handed.getData().getAuthority());
        assertTrue(handed.getData().getPath().endsWith("/furniture.mcaddon"));
        assertTrue((handed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installModeWithNoCopiedFileStartsNothing() {
        grantStorage();
        installMinecraft();
        ModInstallActivity page = open("Furniture");
        TextView install = installButton(page);
        // Setting the label to oavs_d3 puts the button in its install stage without any copy, so
        // the cache file is absent.
        install.setText(R.string.oavs_d3);
        install.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void installModeWithoutMinecraftOpensTheStore() {
        grantStorage();
        ModInstallActivity page = open("Furniture");
        TextView install = installButton(page);
        install.setText(R.string.oavs_d3);
        install.performClick();
        // With Minecraft missing, the market: URI is tried first. By default the shadow records
        // any started intent, whether or not an activity resolves it.
        assertEquals(Uri.parse("market://details?id=com.mojang.minecraftpe"), shadowOf(page).getNextStartedActivity().getData());

        // with no store app to take market:, the web page is opened
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        install.performClick();
        assertEquals(web.getData(), shadowOf(page).getNextStartedActivity().getData());
    }
}
