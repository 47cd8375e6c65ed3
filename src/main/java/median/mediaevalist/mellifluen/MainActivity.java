/*
 * Runs the main screen: a timer grows a splash progress bar and then hides the splash, while two
 * fragments list mods, one showing every mod and one only favourites. Two outline-text tabs go
 * through onClick, which restyles them, shows or hides the first fragment's container and asks the
 * matching fragment to refresh. Each fragment feeds an OASV_AdapterExpLv and registers itself as
 * that adapter's favourite-change listener, so a heart toggle in a row calls back into the
 * fragment. Row taps store the chosen title in static OASV_ModApp fields and start
 * ModInstallActivity, and onResume refreshes both fragments from the saved favourites.
 */
package median.mediaevalist.mellifluen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iambedant.text.OutlineTextView;

import java.util.ArrayList;

import median.mediaevalist.mellifluen.modfrgs.OASV_AdapterExpLv;
import median.mediaevalist.mellifluen.modfrgs.OASV_MODEL;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView oavs_splashTvPrgs;
    private LinearLayout oavs_splashLLPrg;
    private CountDownTimer oavs_splashCDTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oavs_acti_main);

        oavs_splashTvPrgs = findViewById(R.id.oavs_sp_tv_prg);
        oavs_splashLLPrg = findViewById(R.id.oavs_sp_ll_prg);

        if (oavs_splashCDTimer == null) {
            // Grows the splash progress bar by layout weight, then hides the splash
            oavs_splashCDTimer = new CountDownTimer(3000, 75) {
                public void onTick(long millisUntilFinished) {
                    Log.d("onTick", "tick "+millisUntilFinished);
                    try {
                        LinearLayout.LayoutParams oavs_params = (LinearLayout.LayoutParams) oavs_splashTvPrgs.getLayoutParams();
                        if (oavs_params.weight <= 20) {
                            Log.d("onTick", "weight " + oavs_params.weight);
                            oavs_params.weight = oavs_params.weight + 1;
                            oavs_splashTvPrgs.setLayoutParams(oavs_params);
                        } else {
                            // Calling onFinish directly does not cancel the timer, so later ticks
                            // call it again and the timer calls it once more at 3 s. Setting GONE
                            // again changes nothing.
                            onFinish();
                        }
                    } catch (Exception oi){
                        onFinish();
                    }
                }

                public void onFinish() {
                    oavs_splashLLPrg.setVisibility(View.GONE);
                }
            }.start();
        }

        // Both instances are built on every onCreate but are only added on a fresh start.
        OAVS_FRG_ALL oavs_FrgAll = new OAVS_FRG_ALL();
        OAVS_FRG_FAV_MODS oavs_FrgMyMods = new OAVS_FRG_FAV_MODS();

        // Both fragments go in one transaction. commit() only schedules it, so during the rest of
        // onCreate findFragmentById may still return null. After a configuration change the
        // fragment manager restores them, so they are added on a fresh start only.
        if (savedInstanceState == null) {
            FragmentTransaction oavs_transaction = getSupportFragmentManager().beginTransaction();

            oavs_transaction.add(R.id.oavs_frg_fl_1, oavs_FrgAll);
            oavs_transaction.add(R.id.oavs_frg_fl_2, oavs_FrgMyMods).commit();
        }

        // Selects the All tab at start through its click handler. Since the commit above is still
        // pending, the fragment lookup there may find nothing, which the instanceof check skips.
        findViewById(R.id.oavs_m_otv_a).performClick();

    }

    /**
     * The selected tab gets a white stroke and 22.5sp text, and the other tab gets 22sp. Ids other
     * than the two tabs fall through the switch with no effect.
     */
    public void onClick(View oavs_view){
        OutlineTextView oavs_tvAll = findViewById(R.id.oavs_m_otv_a);
        OutlineTextView oavs_tvFav = findViewById(R.id.oavs_m_otv_f);

        FrameLayout oavs_Frg1 = findViewById(R.id.oavs_frg_fl_1);

        switch (oavs_view.getId()){
            case R.id.oavs_m_otv_a:
                oavs_tvAll.setStrokeColor(getResources().getColor(R.color.oavs_white));
                // A transparent stroke removes the outline from the unselected tab.
                oavs_tvFav.setStrokeColor(Color.TRANSPARENT);

                oavs_tvAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.5f);
                oavs_tvFav.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                // Requests a redraw so the new stroke colour shows.
                oavs_tvAll.invalidate();
                oavs_tvFav.invalidate();

                oavs_Frg1.setVisibility(View.VISIBLE);
                // Catches failures such as a null adapter when the fragment exists but its view
                // has not been created yet.
                try {
                    Fragment oavs_Frg = getSupportFragmentManager().findFragmentById(R.id.oavs_frg_fl_1);
                    if(oavs_Frg instanceof OAVS_FRG_ALL) {
                        ((OAVS_FRG_ALL) oavs_Frg).oavs_fav_update();
                    }
                } catch (Exception oi){}
                break;
            case R.id.oavs_m_otv_f:
                oavs_tvAll.setStrokeColor(Color.TRANSPARENT);
                oavs_tvFav.setStrokeColor(getResources().getColor(R.color.oavs_white));

                oavs_tvAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                oavs_tvFav.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.5f);

                oavs_tvAll.invalidate();
                oavs_tvFav.invalidate();

                // Only the first container is hidden, so the second container's fragment is left
                // showing.
                oavs_Frg1.setVisibility(View.GONE);
                try {
                    Fragment oavs_Frg = getSupportFragmentManager().findFragmentById(R.id.oavs_frg_fl_2);
                    if (oavs_Frg instanceof OAVS_FRG_FAV_MODS) {
                        ((OAVS_FRG_FAV_MODS) oavs_Frg).oavs_fav_update();
                    }
                } catch (Exception oi){}
                break;
        }
    }

    // Opens the mod screen, ignoring repeated taps within 1.5 seconds
    private static void oavs_tryOpenModInfo(Context oavs_ctx, String oavs_selMod) {
        // With the last open at 10000 ms, a tap at 11000 fails the test (11500 is not less than
        // 11000) and is ignored, while a tap at 11600 opens the screen.
        if (OASV_ModApp.oavs_selModTime + 1500L < System.currentTimeMillis()) {
            // The title is passed through this shared static field, not as an intent extra.
            OASV_ModApp.oavs_selModTitle = oavs_selMod;
            OASV_ModApp.oavs_selModTime = System.currentTimeMillis();
            oavs_ctx.startActivity(new Intent(oavs_ctx, ModInstallActivity.class));
        }
    }

    /**
     * The favourites fragment runs first and rebuilds its list and adapter. The all-mods fragment
     * only re-reads the favourites text for its icons.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            Fragment oavs_Frg = getSupportFragmentManager().findFragmentById(R.id.oavs_frg_fl_2);
            if(oavs_Frg instanceof OAVS_FRG_FAV_MODS) {
                ((OAVS_FRG_FAV_MODS) oavs_Frg).oavs_fav_update();
            }
        } catch (Exception oi){}

        Log.d("oavs_f res", "oavs_f res");
        try {
            Fragment oavs_Frg = getSupportFragmentManager().findFragmentById(R.id.oavs_frg_fl_1);
            if (oavs_Frg instanceof OAVS_FRG_ALL) {
                ((OAVS_FRG_ALL) oavs_Frg).oavs_fav_update();
            }
        } catch (Exception oi){}
    }

    /**
     * Lists mods in an expandable list and acts as its adapter's favourite-change listener.
     */
    public static class OAVS_FRG_ALL extends Fragment implements OASV_ModApp.OAVS_FAV_MOD_CHANGE_LISTENER{

        protected Activity oavs_acti;
        protected ArrayList<OASV_MODEL> mods = new ArrayList<>();
        protected ExpandableListView listView;
        protected OASV_AdapterExpLv adapter;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.oavs_frg_mds_lv, container, false);
            oavs_acti = getActivity();

            listView = rootView.findViewById(R.id.oavs_frg_mds_lv);

            // In OAVS_FRG_FAV_MODS the override ignores this false and filters to favourites.
            oavs_addMods(false);
            
            oavs_setAdapter();

            return rootView;
        }

        void oavs_setAdapter(){
            adapter = new OASV_AdapterExpLv(oavs_acti, mods);
            listView.setAdapter(adapter);
            // pos indexes mods, which is the same list the adapter was given. Returning false
            // leaves the default expand handling, and with no children nothing opens.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int pos, long id) {
                    Log.d("onItemClick", "pos "+pos);
                    oavs_tryOpenModInfo(oavs_acti, mods.get(pos).getOavs_mTitle());

                    return false;
                }
            });
            // In OAVS_FRG_FAV_MODS this is that subclass instance, so its own oavs_fav_update runs
            // on a toggle.
            adapter.setOavs_FAV_MOD_CHANGE_LISTENER(OAVS_FRG_ALL.this);
        }

        public void oavs_addMods(boolean oavs_onlyFavMods){
            // In the false branch, mods becomes the OASV_ModApp.oavs_mods list itself, not a copy.
            // A clear() on a later call would empty that shared list.
            mods.clear();
            // A mod is kept only when the divider stands directly on both sides of its title in
            // the favourites string, so a title matching only part of a longer one is not kept.
            // Order follows oavs_mods.
            if (oavs_onlyFavMods) {
                String oavs_favTitles = OASV_ModApp.oavs_returnFavMods();

                for (int oavs_i = 0; oavs_i < OASV_ModApp.oavs_mods.size(); oavs_i++) {
                    if (oavs_favTitles.contains(OASV_ModApp.OAVSMS_PREFS_DIVIDER + OASV_ModApp.oavs_mods.get(oavs_i).getOavs_mTitle() + OASV_ModApp.OAVSMS_PREFS_DIVIDER)) {
                        mods.add(OASV_ModApp.oavs_mods.get(oavs_i));
                    }
                }
            } else {
                mods = OASV_ModApp.oavs_mods;
            }
        }

        /**
         * The list itself is unchanged; only the favourite icons are re-drawn from freshly read
         * favourites.
         */
        public void oavs_fav_update(){
            adapter.oavs_FavUp();
            adapter.notifyDataSetChanged();
        }

        /**
         * The argument is only logged.
         */
        public void oavs_onFavModsChanged(boolean addedMod) {
            Log.d("oavsOonUFas", "oavsOonUFas "+addedMod);
            oavs_fav_update();
        }

    }

    /**
     * Shows only favourite mods. Its mods starts as its own ArrayList and is never replaced by the
     * shared list, so clear() empties only this copy.
     */
    public static class OAVS_FRG_FAV_MODS extends OAVS_FRG_ALL {

        public void oavs_addMods(boolean oavs_onlyFavMods){
            super.oavs_addMods(true);
        }

        /**
         * Rebuilds the filtered list and a fresh adapter, so an unfavourited mod drops out at
         * once. The all-mods fragment learns of such a change only on a tab tap or onResume.
         */
        public void oavs_fav_update(){
            oavs_addMods(true);
            oavs_setAdapter();
        }

    }
}
