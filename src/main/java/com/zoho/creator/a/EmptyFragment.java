/*
 * Placeholder page shown while more records load, or when the network is down; its reload button
 * restarts loading in the host activity once the network is back.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Takes a constructor argument, so the lint check on fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment") public class EmptyFragment extends Fragment {
	private boolean networkAvailable;
	private View v;

	public EmptyFragment(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.progressar_for_pager, container, false);
		v.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The host must be a RecordsDetailActivity, or these casts throw; nothing happens
				// while the network is still down.
				if(((RecordsDetailActivity)getActivity()).isNetworkAvailable() == true) {
					// The reload button and error message are swapped for the progress bar before
					// loading restarts.
					v.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.GONE);
					v.findViewById(R.id.networkerrormessage).setVisibility(View.GONE);
					v.findViewById(R.id.progressBarLBE).setVisibility(View.VISIBLE);
					((RecordsDetailActivity)getActivity()).loadMoreTaskRestart();
				}
			}
		});
		// The tag lets other code recognise this placeholder view by tag.
		v.setTag("emptyview");
		return v;
	}
}
