/*
 * Binds AboutListViewItem entries to rows inflated from about_listitem and fills in each row's
 * icon, title and description. It reads the display metrics once in its constructor to size the
 * icons. Count and items come from the list reference it keeps itself, so changes to that list are
 * seen directly.
 */
package com.talrira.game;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrira.ihatefish.R;

import java.util.List;

public class AboutViewListAdapter extends ArrayAdapter<AboutListViewItem> {
	Activity mContext;
	DisplayMetrics mMetrics = new DisplayMetrics();
	List<AboutListViewItem> mObjects;
	

	public AboutViewListAdapter(Activity context, int textViewResourceId, List<AboutListViewItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mObjects = objects;
		// The metrics are captured only here, so a later change to the display does not affect
		// icon sizes.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}
	
	@Override
	public AboutListViewItem getItem(int i) {
		return mObjects.get(i);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused when the list supplies one. Otherwise a new row is inflated
		// without attaching it, because the ListView adds the row itself.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.about_listitem, parent, false);
		}
		AboutListViewItem listItem = getItem(position);
		
		ImageView iv = (ImageView) row.findViewById(R.id.about_item_icon);
		TextView textTitle = (TextView) row.findViewById(R.id.about_item_name);
		TextView textDesc = (TextView) row.findViewById(R.id.about_item_desc);

		iv.setImageResource(listItem.mIconID);
		// Forces the icon to a square 64 scaled pixels wide. For example, scaledDensity 2.0 gives
		// 128x128 px, and the int cast truncates any fraction.
		iv.setLayoutParams(new LinearLayout.LayoutParams((int)(mMetrics.scaledDensity*64), (int)(mMetrics.scaledDensity*64)));
		
		textTitle.setText(listItem.mTitle);
		textDesc.setText(listItem.mDescription);
		
		return row;
	}

}
