/*
 * Shows one mod's image, title, description and favorite state, and lets the user toggle the
 * favorite or install the mod. The mod is picked when the activity object is built, by matching
 * the static selected title against the list held in OASV_ModApp, and onCreate then fills the
 * views. Installing takes two taps. While the button shows any label other than the install label,
 * a tap deletes the cached file, starts the background copy task, and polls until the task
 * finishes before showing the install label. A tap on the install label sends the cached file to
 * the target package's import activity, or opens its store listing if that package is missing.
 */
package median.mediaevalist.mellifluen;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.io.File;

import median.mediaevalist.mellifluen.modfrgs.OASV_MODEL;

public class ModInstallActivity extends OASV_ACT_COPY_FILE{

    /**
     * Null when no title is selected or when no loaded mod has that title.
     */
    private OASV_MODEL selectedMod;

    private ImageView imageView;

    /**
     * modFileExtension is either 'mcpack' or 'mcaddon' and sets the MIME type on pre-N devices;
     * modFilePath is the mod file inside the app cache directory.
     */
    private String assetsPath, modFileExtension, modFilePath;
    private Intent importIntent;

    /**
     * Runs before onCreate, so the selection is read from OASV_ModApp's static fields as they
     * stand when the activity object is created.
     */
    public ModInstallActivity(){
        this.selectedMod = findSelectedMod();
        this.assetsPath = OASV_ModApp.OAVS_ASSETS_PATH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oavs_mod_ins_act);

        this.imageView = findViewById(R.id.oavs_mod_ins_img);

        // initialize views and basic info from mod model
        loadModInfo();
    }

    // finds the mod whose title was selected; the last match wins
    private OASV_MODEL findSelectedMod(){

        OASV_MODEL foundMod = null;

        // An empty selected title skips the loop and yields null.
        if(!OASV_ModApp.oavs_selModTitle.isEmpty())
            for(OASV_MODEL model: OASV_ModApp.oavs_mods){
                // Titles are compared exactly; with duplicate titles the later list entry replaces
                // the earlier one.
                if(model.getOavs_mTitle().equals(OASV_ModApp.oavs_selModTitle)) {
                    foundMod = model;
                }
            }

        return foundMod;
    }

    // get image and strings to display to user
    private void loadModInfo(){
        try{
            if(this.selectedMod == null) this.finish();

            // A substring test: e.g. 'pack.mcpack' gives 'mcpack', while any name without that
            // text, such as 'set.mcaddon', gives 'mcaddon'.
            if(this.selectedMod.getOavs_mFile().contains("mcpack")) {
                this.modFileExtension = "mcpack";
            }
            else this.modFileExtension = "mcaddon";

            this.modFilePath = getCacheDir() + "/" + selectedMod.getOavs_mFile();

            Picasso.get().load(this.assetsPath + selectedMod.getOavs_mImage()).into(this.imageView);

            ((TextView) findViewById(R.id.oavs_mod_ins_tit)).setText(selectedMod.getOavs_mTitle());
            ((TextView) findViewById(R.id.oavs_mod_ins_de)).setText(selectedMod.getOavs_mDesc());

            // Wrapping the title in dividers, e.g. '-|-Foo-|-', keeps 'Foo' from matching a stored
            // 'FooBar'.
            if(OASV_ModApp.oavs_returnFavMods().contains(OASV_ModApp.OAVSMS_PREFS_DIVIDER +
                    selectedMod.getOavs_mTitle() + OASV_ModApp.OAVSMS_PREFS_DIVIDER)){
                ((ImageView)findViewById(R.id.oavs_mod_ins_fa)).setImageResource(R.drawable.oavs_fa_tr);
            }else ((ImageView)findViewById(R.id.oavs_mod_ins_fa)).setImageResource(R.drawable.oavs_fa_fa);

        } catch(Exception e){
            // errors are ignored
        }
    }

    // remove mod from fav if exists in list of fav, else add mod, update favIcon
    public void oavs_favClicked(View view){

        // The stored favorites are read fresh on each tap, so the icon and the stored string flip
        // together.
        if(OASV_ModApp.oavs_returnFavMods().contains(OASV_ModApp.OAVSMS_PREFS_DIVIDER +
                selectedMod.getOavs_mTitle() + OASV_ModApp.OAVSMS_PREFS_DIVIDER)){
            // remove mod from fav
            ((ImageView)findViewById(R.id.oavs_mod_ins_fa)).setImageResource(R.drawable.oavs_fa_fa);

            OASV_ModApp.oavs_removeFromFavMod(selectedMod.getOavs_mTitle());
        }else{
            // add to fav
            ((ImageView)findViewById(R.id.oavs_mod_ins_fa)).setImageResource(R.drawable.oavs_fa_tr);

            OASV_ModApp.oavs_addToFavMod(selectedMod.getOavs_mTitle());
        }
    }

    public void oavs_returnClicked(View view){
        Log.d("returnClicked", "returnClicked");
        this.finish();
    }

    public void oavs_installClicked(View view){
        // Without the permission, the request is made and the tap ends; the user must tap again
        // after granting.
        if(ContextCompat.checkSelfPermission(this, OASV_ModApp.OAVSPERM_WRITE_EXT_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{OASV_ModApp.OAVSPERM_WRITE_EXT_STORAGE }, 2207);
            return;
        }

        TextView install = (TextView) view;

        // The label holds the state: the install label means a copy already finished, and any
        // other label starts a copy.
        if(install.getText().equals(getResources().getString(R.string.oavs_d3))) {
            // hand the copied mod file to Minecraft's import activity

            PackageManager manager = getPackageManager();

            // Recomputed so the import uses the same cache path that the copy step deleted and
            // refilled.
            this.modFilePath = getCacheDir() + "/" + selectedMod.getOavs_mFile();

            try {
                // Throws NameNotFoundException when the target package is not installed, which
                // sends control to the store branch below.
                manager.getPackageInfo(OASV_ModApp.OAVSMC_MC_PACKAGE, 0);

                //send info to mc package to import mcpack or mcaddon into app(install)

                try {
                    File mFile = new File(this.modFilePath);

                    if (mFile.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            this.importIntent = new Intent(OASV_ModApp.OAVSINT_INTENT_ACTION_VIEW,
                                    FileProvider.getUriForFile(this,
                                            getPackageName() + OASV_ModApp.OAVSPERM_PROVIDER, mFile));
                            this.importIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            this.importIntent = new Intent(OASV_ModApp.OAVSINT_INTENT_ACTION_VIEW);
                            this.importIntent.setDataAndType(Uri.fromFile(mFile),
                                    "application/" + this.modFileExtension);
                        }

                        // Targets the import activity directly; the class name is the package name
                        // followed by '.MainActivity'.
                        this.importIntent.setComponent(
                                new ComponentName(OASV_ModApp.OAVSMC_MC_PACKAGE, OASV_ModApp.OAVSMC_MC_PACKAGE +
                                        OASV_ModApp.OAVSMC_MC_IMPORT_ACTIVITY));
                    } else {
                        // With no cached file nothing is launched, so the copy step must run
                        // first.
                        return;
                    }
                }catch (Exception e) {
                    Log.d("oasv_err", e.toString());
                    return;
                }

            } catch (Exception e) {

                // Minecraft not installed, so open its store listing
                try {
                    try {
                        // Tries the market: scheme first, and falls back to the web store address
                        // when no app handles it.
                        startActivity(new Intent(OASV_ModApp.OAVSINT_INTENT_ACTION_VIEW,
                                Uri.parse(OASV_ModApp.OAVSINT_INTENT_MARKET_V1 + OASV_ModApp.OAVSMC_MC_PACKAGE)));

                    } catch (android.content.ActivityNotFoundException ex) {
                        startActivity(new Intent(OASV_ModApp.OAVSINT_INTENT_ACTION_VIEW, Uri.parse(
                                OASV_ModApp.OAVSINT_INTENT_MARKET_V2 + OASV_ModApp.OAVSMC_MC_PACKAGE)));
                    }
                } catch (Exception e2) {
                    // ignored
                }
                return;
            }

            try {
                startActivity(this.importIntent);
            } catch (Exception e) {
                // ignored
            }
        }else {

            // Disabled while copying, so a second tap cannot start another copy.
            install.setEnabled(false);
            install.setText(R.string.oavs_d2);

            final OAVS_COPY_TASK oavs_ct = new OAVS_COPY_TASK();

            // A 2-second wait, repeated until the copy has finished, before the button returns to
            // install mode.
            new CountDownTimer(2000, 2000) {

                @Override
                public void onTick(long l) {
                    Log.d("tick", "tick " + l);
                }

                @Override
                public void onFinish() {
                    // Each 2-second expiry checks the task; if it is unfinished the timer
                    // restarts, so the label changes only once the task reports FINISHED.
                    if (oavs_ct.getStatus() != AsyncTask.Status.FINISHED) {
                        start();
                        return;
                    }
                    install.setEnabled(true);
                    install.setText(R.string.oavs_d3);
                }
            }.start();

            try {
                // Removes any earlier copy so the new copy starts with no file; File.delete
                // returns false rather than throwing when the file is absent.
                new File(modFilePath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The task gets the file name both as a field and as its execute argument.
            oavs_ct.modFileName = this.selectedMod.getOavs_mFile();
            oavs_ct.execute(this.selectedMod.getOavs_mFile());
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // grantResults can be empty when the request is interrupted, so the index access is
            // guarded by the catch.
            Log.d("onRequestPerm", "onRequestPerm " + (grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }catch (Exception e){
            // no result entries
        }
    }

}
