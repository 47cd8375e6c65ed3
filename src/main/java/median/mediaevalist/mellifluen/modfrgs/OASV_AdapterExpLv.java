/*
 * Binds a mod list to an ExpandableListView as childless group rows, each with an image loaded by
 * Picasso, a title and a favourite icon. Favourite state is judged against a cached copy of the
 * favourites string from OASV_ModApp. Tapping an icon adds or removes the title, re-reads that
 * cache through oavs_FavUp and then tells the registered listener, if there is one. Rows are
 * recycled through the OAVS_VIEW holder stored in each view's tag.
 */
package median.mediaevalist.mellifluen.modfrgs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import median.mediaevalist.mellifluen.OASV_ModApp;
import median.mediaevalist.mellifluen.R;

public class OASV_AdapterExpLv extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<OASV_MODEL> mods;
	/**
	 * favModsText is the cached favourites string that every row is tested against. It goes stale
	 * after any add or remove until oavs_FavUp re-reads it.
	 */
	private String oavs_path = OASV_ModApp.OAVS_ASSETS_PATH, favModsText = OASV_ModApp.oavs_returnFavMods();
	/**
	 * May stay null; the icon click checks before calling it.
	 */
	private OASV_ModApp.OAVS_FAV_MOD_CHANGE_LISTENER changeListener = null;

	public OASV_AdapterExpLv(Context oavs_c, List<OASV_MODEL> oavs_m){
		context = oavs_c;
		mods = oavs_m;

		favModsText = OASV_ModApp.oavs_returnFavMods();

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOavs_FAV_MOD_CHANGE_LISTENER(OASV_ModApp.OAVS_FAV_MOD_CHANGE_LISTENER oavs_listener) {
		changeListener = oavs_listener;
	}

	@Override
	public int getGroupCount() {
		return mods.size();
	}

	/**
	 * Zero children makes every mod a group row with nothing to expand.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mods.get(groupPosition);
	}

	/**
	 * Ids are row positions, not tied to a mod, which matches hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		OAVS_VIEW oavs_hld;
		// A recycled row already carries its holder in the tag, so only new rows are inflated and
		// looked up.
		if (convertView != null) {
			oavs_hld = (OAVS_VIEW) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.oavs_itm_mds_list_lv, parent, false);
			oavs_hld = new OAVS_VIEW();
			oavs_hld.oavs_Image_iv = convertView.findViewById(R.id.oavs_itm_mds_list_im);
			oavs_hld.favIcon = convertView.findViewById(R.id.oavs_itm_mds_list_fa);
			oavs_hld.oavs_Title_tv = convertView.findViewById(R.id.oavs_itm_mds_list_tv);
			convertView.setTag(oavs_hld);
		}

		// Favourites get oavs_fa_tr and all other mods get oavs_fa_fa. Both branches set an icon,
		// so a recycled row never keeps the previous mod's icon.
		if (favModsText.contains(OASV_ModApp.OAVSMS_PREFS_DIVIDER + mods.get(groupPosition).getOavs_mTitle() + OASV_ModApp.OAVSMS_PREFS_DIVIDER)) {
			oavs_hld.favIcon.setImageResource(R.drawable.oavs_fa_tr);
		} else {
			oavs_hld.favIcon.setImageResource(R.drawable.oavs_fa_fa);
		}

		try {
			// The URL is OAVS_ASSETS_PATH plus the image name. A load failure still leaves the
			// title shown.
			Picasso.get()
					.load(oavs_path + mods.get(groupPosition).getOavs_mImage())
					.into(oavs_hld.oavs_Image_iv);
		} catch (Exception oi){}

		oavs_hld.oavs_Title_tv.setText(mods.get(groupPosition).getOavs_mTitle());

		// Toggles the mod's favourite state
		oavs_hld.favIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The decision uses the cached text, which is current because every toggle ends
				// with oavs_FavUp.
				if (favModsText.contains(OASV_ModApp.OAVSMS_PREFS_DIVIDER + mods.get(groupPosition).getOavs_mTitle() + OASV_ModApp.OAVSMS_PREFS_DIVIDER)) {
					OASV_ModApp.oavs_removeFromFavMod(mods.get(groupPosition).getOavs_mTitle());
				} else {
					OASV_ModApp.oavs_addToFavMod(mods.get(groupPosition).getOavs_mTitle());
				}

				oavs_FavUp();
				if (changeListener != null) {
					// Every toggle passes false here, whether the mod was added or removed.
					changeListener.oavs_onFavModsChanged(false);
				}
			}
		});

		return convertView;
	}

	/**
	 * Re-reads the saved favourites and then notifies the list, so visible rows are rebound with
	 * the new icons.
	 */
	public void oavs_FavUp(){
		favModsText = OASV_ModApp.oavs_returnFavMods();
		Log.d("notifyDataSetChanged", "notifyDataSetChanged");
		notifyDataSetChanged();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

/**
 * Holds a row's views so getGroupView can skip findViewById on recycled rows.
 */
static class OAVS_VIEW {
	protected ImageView oavs_Image_iv, favIcon;
	protected TextView oavs_Title_tv;
}

}
