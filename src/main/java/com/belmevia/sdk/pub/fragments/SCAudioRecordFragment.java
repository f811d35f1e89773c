/*
 * Hosts the audio recording screen and tells its controller which file to record into. create
 * stores the output path and the layout in the arguments. onCreate reads the path back and fails
 * fast when it is null or empty, and onControllerPostCreate passes it on to the controller. This
 * relies on onCreate running before the controller is built, since _output is only set there.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordFragment extends SCBaseFragment<IAudioRecordController, SCAudioRecordFragment.Callbacks>{
	
	public static interface Callbacks extends IFragmentCallbacks{
	
	
	
	}
	
	/**
	 * Output file path copied from the arguments in onCreate, and null until then.
	 */
	private String _output;
	
	public static SCAudioRecordFragment create(int layout, String filePath){
		final SCAudioRecordFragment f = new SCAudioRecordFragment();
		final Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.audio_record_output_path", filePath);
		args.putInt("com.belmevia.sdk.layout", layout);
		f.setArguments(args);
		return f;
	}
	
	public SCAudioRecordFragment() {
		super(Callbacks.class);
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_audio_record;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This requires the arguments that create sets, because without them getArguments()
		// returns null and this line throws before the check below runs.
		_output = getArguments().getString("com.belmevia.sdk.audio_record_output_path");
		// An empty string is rejected as well as null, so the controller is never handed a blank
		// output path.
		if(StringExtra.isNullOrEmpty(_output))
			throw new IllegalStateException("Extra data EXTRA_DATA_OUTPUT must not be null!");
		
	}
	
	@Override
	protected void onControllerPostCreate(IAudioRecordController ctrl) {
		// The base post-create step runs first, and only then is the stored path passed on.
		super.onControllerPostCreate(ctrl);
		
		ctrl.setOutputFile(_output);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().audioRecord();
	}

	@Override
	protected IAudioRecordController onCreateController(View view, SCViewDescription vd) {
		return new SCAudioRecordController(view, vd);
	}

}
