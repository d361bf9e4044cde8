/*
 * Shows a single string resource chosen by whoever constructs it, by inflating fragment_info and
 * putting the text in its one TextView.
 */
package com.lanlevia.socialconnect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.utility.GenericView;

/**
 * A screen with one text, for How to use and About us.
 */
public class InfoFragment extends Fragment {

	private int textResourceId;

	public InfoFragment(int textResourceId) {
		this.textResourceId = textResourceId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		TextView infoTextView = (TextView) GenericView.findViewById(view, R.id.infoTextView);
		// setText(int) looks the id up as a string resource, so the id must name a string; any
		// other id throws Resources.NotFoundException.
		infoTextView.setText(textResourceId);
		return view;
	}
}
