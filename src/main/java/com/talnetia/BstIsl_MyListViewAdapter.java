/*
 * Adapter that shows a list of BstIsl_MyApp entries, one row each with an icon loaded by Glide and
 * the app's name as text.
 */
package com.talnetia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvoza.arabicring.bestever.R;

import java.util.ArrayList;

public class BstIsl_MyListViewAdapter extends BaseAdapter {
	Context context;
	ArrayList<BstIsl_MyApp> applist;
	BstIsl_MyApp app;
	int count;
	int fromPage;

	public BstIsl_MyListViewAdapter(Context context,ArrayList<BstIsl_MyApp> applist) {
		super();
		this.context=context;
		this.applist=applist;
	}

	@Override
	public int getCount() {
		return applist.size();
	}

	/**
	 * Returns the position itself, so callers get an Integer rather than the BstIsl_MyApp.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on each call without reading convertView. The icon is loaded
	 * asynchronously by Glide into that row's ImageView.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.bsti_list_ring_tab2_item, null);
		ImageView icon=view.findViewById(R.id.betisl_wp_setting_item_recomicon);
		TextView name=view.findViewById(R.id.betisl_wp_setting_item_recomname);
		
		app=applist.get(position);
		
		Glide.with(context).load(app.getIcon()).into(icon);
        name.setText(app.getName());
		return view;
	}
}
