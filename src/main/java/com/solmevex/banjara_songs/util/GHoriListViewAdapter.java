/*
 * Supplies one row per entry of the shared list-title table, each showing its title in bold and
 * turning it white when it matches the selected title. Tapping a title loads that program's songs
 * from the database and adds any that are not already queued to the shared player queue. It then
 * records the title as selected, rebuilds the rows, and animates and refills the home song list.
 * The current title and the last bound row view are kept in static fields shared by every
 * instance.
 */
package com.solmevex.banjara_songs.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevex.banjara_songs.CommonMethods;
import com.solmevex.banjara_songs.Constants;
import com.solmevex.banjara_songs.HomeFragment;
import com.solmevex.banjara_songs.MainActivity;
import com.solmevex.banjara_songs.R;

public class GHoriListViewAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	private LayoutInflater inflater;
	public static String strNameL;
	public static String strNameM;
	public static String strNameR = "Top songs";
	public static LinearLayout ll_txt_progList_container;
	public static TextView tv_ProgTitleL;
	public static TextView tv_ProgTitleM;
	public static TextView tv_ProgTitleR;
	public static int iCount = 0;
	public Animation animRightToLeft;
	public GHoriListViewAdapter(Context co){
		context = co;
	}

	@Override
	public int getCount() {
		return Constants.astrListTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each call inflates a new row; the view passed in is not reused.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.adapter_ghorlist, parent, false);
		GHoriListViewAdapter.tv_ProgTitleL = rootView.findViewById(R.id.listNameL);
		// Loaded here with the activity's static context; the click handler relies on it having
		// been loaded for a row before that row can be tapped.
		animRightToLeft = AnimationUtils.loadAnimation(MainActivity.cContext, R.anim.righttoleft);
		// The static name ends up holding the title of the most recently built row.
		strNameL= Constants.astrListTitle[position][Constants.LIST_TITLE];
		GHoriListViewAdapter.tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
		GHoriListViewAdapter.tv_ProgTitleL.setText(strNameL);		
		GHoriListViewAdapter.tv_ProgTitleL.setOnClickListener(this);
		GHoriListViewAdapter.tv_ProgTitleL.setTextColor(Color.BLACK);
		if((Constants.strCurrentListSelectedItem != null) && (Constants.strCurrentListSelectedItem.equalsIgnoreCase(strNameL))){
			GHoriListViewAdapter.tv_ProgTitleL.setTextColor(Color.WHITE);	
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		GHoriListViewAdapter.strNameL =((TextView) v).getText().toString();
		// A null result leaves the queue unchanged, but it is still handed to the song list
		// adapter below.
		String [][] data = CommonMethods.getProgramSongListFromDatabase(GHoriListViewAdapter.strNameL, this.context);
		if(data != null){
			for(int i = 0;i<data.length;i++){
				if(!CommonMethods.CheckSongExistsinPlayerQueue(data[i])){
					Constants.player_queue.add(data[i]);
				}
			}	
		}
		// The selection is recorded before notifyDataSetChanged, so the rebuilt rows highlight the
		// tapped title.
		GHoriListViewAdapter.setTextColor(v,GHoriListViewAdapter.strNameL);	  
		notifyDataSetChanged();
		
		HomeFragment.lv_SongList.startAnimation(animRightToLeft);
		CommonMethods.CallSongListAdapter(MainActivity.cContext, data);
	}

	public  static void setTextColor(View v,String strTitle){
		Constants.strCurrentListSelectedItem = strTitle;
		// When v is the title TextView itself, findViewById returns v, because a view's own id is
		// matched first.
		GHoriListViewAdapter.tv_ProgTitleL = v.findViewById(R.id.listNameL);
		GHoriListViewAdapter.tv_ProgTitleL.setTextColor(Color.WHITE);
		GHoriListViewAdapter.tv_ProgTitleL.setTypeface(GHoriListViewAdapter.tv_ProgTitleL.getTypeface(), Typeface.BOLD);
	}
}
