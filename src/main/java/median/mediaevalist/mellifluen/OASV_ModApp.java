/*
 * Application subclass that holds app-wide static state: its own context, the mod list parsed from
 * a bundled JSON asset when the process starts, the selected mod title, and the favorites.
 * Favorites are kept in SharedPreferences as one string in which each title is wrapped in
 * dividers. Screens read oavs_mods and oavs_selModTitle, and the favorite helpers read and write
 * that string. The helpers depend on onCreate having already set appContext.
 */
package median.mediaevalist.mellifluen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import median.mediaevalist.mellifluen.modfrgs.OASV_MODEL;

import org.json.JSONObject;

public class OASV_ModApp extends Application {
    // so app can access various resources from anywhere

    //json
    public static String OAVSK_KEY_JSON_IMAGE = "oavs1f2";
    public static String OAVSK_KEY_JSON_FILE = "oavs1t3";
    public static String OAVSK_KEY_JSON_TITLE = "oavs1d4";
    public static String OAVSK_KEY_JSON_DESC = "oavs1i1";

    public static String OAVSPERM_WRITE_EXT_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Prefix joined with a mod's image name so Picasso loads the image from the app assets.
     */
    public static String OAVS_ASSETS_PATH = "file:///android_asset/mis5Ant5Hropy/";

    public static String OAVSINT_INTENT_MARKET_V1 = "market://details?id=";
    public static String OAVSINT_INTENT_MARKET_V2 = "https://play.google.com/store/apps/details?id=";

    public static String OAVSINT_INTENT_ACTION_VIEW = "android.intent.action.VIEW";

    public static String OAVSMC_MC_PACKAGE = "com.mojang.minecraftpe";
    public static String OAVSMC_MC_IMPORT_ACTIVITY = ".MainActivity";

    public static String OAVSMS_PREFS_DIVIDER = "-|-"; // wraps each favorite title in the stored string
    /**
     * All favorites are stored as one string under this key.
     */
    public static String OAVSMS_PREFS_KEY = "oavs";

    public static String OAVSPERM_PROVIDER = ".provider";

    /**
     * Set in onCreate; the static helpers below dereference it, so they work only after the
     * application has started.
     */
    private static Context appContext; // to access Context from anywhere

    static SharedPreferences oavs_preferences;
    static SharedPreferences.Editor oavs_editor;
    public static ArrayList<OASV_MODEL> oavs_mods = new ArrayList<>(); // instantiate array, so don't need null check later on
    /**
     * Empty means no selection, and ModInstallActivity then finds no mod.
     */
    public static String oavs_selModTitle = "";
    public static long oavs_selModTime = 0L;

    /**
     * Copy of the last favorites string written by the add and remove helpers.
     */
    static String oavs_favorites = "";

    private InputStream inputStream;
    private String charset = "UTF-8";
    private byte[] buffer;

    @Override
    public void onCreate() {
        super.onCreate();

        // store application context
        OASV_ModApp.appContext = this;

        // read info from json file in assets
        try {
            // Reads the whole asset into a buffer sized by available(), then decodes it as UTF-8
            // JSON.
            inputStream = OASV_ModApp.appContext.getAssets().open("miC6roGr6aph.json");

            buffer = new byte[inputStream.available()];

            inputStream.read(buffer);

            android.util.Log.d("oavs_", inputStream.toString());

            JSONObject json = new JSONObject(new String(buffer, charset));
            // If the "oavs1_list" object is missing, this throws and the outer catch runs, leaving
            // oavs_mods empty.
            json = json.getJSONObject("oavs1_list");

            // A fixed scan: a missing key, or an entry lacking a field, throws inside the inner
            // try and is skipped, so at most 20 mods load, in key order.
            for (int i = 0; i < 20; i++) { // entries are keyed "0" to "19"

                try {
                    JSONObject tJson = json.getJSONObject(String.valueOf(i));

                    android.util.Log.d("oavs_", tJson.toString());

                    final OASV_MODEL model = new OASV_MODEL();
                    android.util.Log.d("oavs_", tJson.toString());

                    model.setOavs_mImage(tJson.getString(OAVSK_KEY_JSON_IMAGE));
                    android.util.Log.d("oavs_", tJson.toString());
                    model.setOavs_mFile(tJson.getString(OAVSK_KEY_JSON_FILE));
                    android.util.Log.d("oavs_", tJson.toString());
                    model.setOavs_mTitle(tJson.getString(OAVSK_KEY_JSON_TITLE));
                    android.util.Log.d("oavs_", tJson.toString());
                    model.setOavs_mDesc(tJson.getString(OAVSK_KEY_JSON_DESC));
                    android.util.Log.d("oavs_", tJson.toString());

                    // add found items, skip any missing entries
                    oavs_mods.add(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // add mod to fav mods
    public static void oavs_addToFavMod(String mTitle) {
        android.util.Log.d("oavs_", mTitle);

        // Each helper reopens the same private preferences file, named after the application
        // class, so all of them share one store.
        OASV_ModApp.oavs_preferences = OASV_ModApp.appContext.getSharedPreferences(
                OASV_ModApp.appContext.getClass().getName(), Context.MODE_PRIVATE);
        android.util.Log.d("oavs_", mTitle);

        android.util.Log.d("oavs_", mTitle);
        OASV_ModApp.oavs_editor = OASV_ModApp.oavs_preferences.edit();

        OASV_ModApp.oavs_favorites = oavs_returnFavMods();

        android.util.Log.d("oavs_", mTitle);
        // Appends with no duplicate check, e.g. '' then 'A' then 'B' gives '-|-A-|--|-B-|-', and
        // adding 'A' twice stores it twice.
        oavs_editor.putString(OAVSMS_PREFS_KEY, OASV_ModApp.oavs_favorites +
                OASV_ModApp.OAVSMS_PREFS_DIVIDER + mTitle + OASV_ModApp.OAVSMS_PREFS_DIVIDER);
        // commit writes synchronously before returning, so a following oavs_returnFavMods sees the
        // change.
        oavs_editor.commit();
    }

    // remove mod from fav mods
    public static void oavs_removeFromFavMod(String mTitle) {
        android.util.Log.d("oavs_", mTitle);

        OASV_ModApp.oavs_preferences = OASV_ModApp.appContext.getSharedPreferences(
                OASV_ModApp.appContext.getClass().getName(), Context.MODE_PRIVATE);
        OASV_ModApp.oavs_editor = OASV_ModApp.oavs_preferences.edit();
        android.util.Log.d("oavs_", mTitle);

        // String.replace removes every occurrence, e.g. removing 'A' from '-|-A-|--|-B-|-' leaves
        // '-|-B-|-' and drops duplicates too; a title that is absent leaves the string unchanged.
        OASV_ModApp.oavs_favorites = oavs_returnFavMods().replace(OASV_ModApp.OAVSMS_PREFS_DIVIDER +
                mTitle + OASV_ModApp.OAVSMS_PREFS_DIVIDER, "");
        android.util.Log.d("oavs_", mTitle);
        oavs_editor.putString(OAVSMS_PREFS_KEY, OASV_ModApp.oavs_favorites);
        oavs_editor.commit();
    }

    // returns the stored favorite mod titles
    public static String oavs_returnFavMods() {

        android.util.Log.d("oavs_", "oavs_ " + System.currentTimeMillis());

        OASV_ModApp.oavs_preferences = OASV_ModApp.appContext.getSharedPreferences(
                OASV_ModApp.appContext.getClass().getName(), Context.MODE_PRIVATE);

        android.util.Log.d("oavs_", "oavs_ " + System.currentTimeMillis());
        // Returns an empty string when nothing has been stored yet.
        return OASV_ModApp.oavs_preferences.getString(OASV_ModApp.OAVSMS_PREFS_KEY, "");
    }

    public interface OAVS_FAV_MOD_CHANGE_LISTENER {

        void oavs_onFavModsChanged(boolean addedMod);
    }


}
