/*
 * Builds the home screen: a grid of list titles with as many columns as astrListTitle has entries,
 * and the song ListView. lv_SongList is static so that CommonMethods.CallSongListAdapter can fill
 * it, and it stays null until this view is created.
 */
package com.solmevex.banjara_songs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.solmevex.banjara_songs.util.GHoriListViewAdapter;

public class HomeFragment extends Fragment {
	public static ListView lv_SongList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		GridView gv_ProgramList = rootView.findViewById(R.id.gv_ProgramList);
		gv_ProgramList.setNumColumns(Constants.astrListTitle.length);
		gv_ProgramList.setAdapter(new GHoriListViewAdapter(getActivity()));
		lv_SongList = rootView.findViewById(R.id.lv_SongList);
		return rootView;
	}
}
