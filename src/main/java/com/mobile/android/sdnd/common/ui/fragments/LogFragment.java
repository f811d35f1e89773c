package com.mobile.android.sdnd.common.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * On-screen log: one line per logd call. Subscribed to the SDK's events while it lives, so that
 * subclasses can log them from their @SCEventCallback methods.
 */
public class LogFragment extends Fragment {
	private TextView _txtLog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		_txtLog = new TextView(getActivity());
		scroll.addView(_txtLog);
		return scroll;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	public void logd(String msg) {
		Ln.d("c2app", msg);
		if (_txtLog != null)
			_txtLog.append(msg + "\n");
	}
}
