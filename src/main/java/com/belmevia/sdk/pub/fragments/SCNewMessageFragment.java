/*
 * Screen for composing a new message to one contact. create stores the contact as a Serializable,
 * along with the layout and a flag for showing an idle dialog while sending. onCreate reads both
 * values before the base onCreate runs. The flag reaches the controller only through its
 * constructor. The contact is set on the controller twice: once before it is created and once
 * after.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageController;

public class SCNewMessageFragment extends SCBaseFragment<INewMessageController, SCNewMessageFragment.Callbacks> {

    public interface Callbacks extends IFragmentCallbacks{

    }
	
	/**
	 * Contact read in onCreate and set on the controller in both creation hooks.
	 */
	private SCFriendData _data;
	private boolean _showIdleDialogWhileSending;
	
	/**
	 * This two-argument form turns the idle dialog while sending off.
	 */
	public static SCNewMessageFragment create(SCFriendData data, int layout) {
		return create(data, layout, false);
	}

	public static SCNewMessageFragment create(SCFriendData data, int layout,
			boolean showIdleDialog) {
		Bundle args = new Bundle();
		args.putSerializable("com.belmevia.sdk.contact", data);
		args.putInt("com.belmevia.sdk.layout", layout);
		args.putBoolean("com.belmevia.sdk.show_idle", showIdleDialog);
		SCNewMessageFragment f = new SCNewMessageFragment();
		f.setArguments(args);
		return f;
	}

    public SCNewMessageFragment() {
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_new_message;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The contact key must be present, otherwise this throws. A key that is present with a
		// null value still passes the check.
		if(getArguments() == null || !getArguments().containsKey("com.belmevia.sdk.contact"))
			throw new IllegalStateException(
					"Argument NewMessageFragment.EXTRA_DATA_EXTERNAL_CONTACT must not be null");
		
		_data = (SCFriendData) getArguments().getSerializable("com.belmevia.sdk.contact");
		_showIdleDialogWhileSending = getArguments().getBoolean("com.belmevia.sdk.show_idle");
		// Because the arguments are read before the base onCreate, both fields are already set
		// whatever the base onCreate starts.
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected INewMessageController onCreateController(View root,
			SCViewDescription vd) {
		return new SCNewMessageController(root, vd, this, null, _showIdleDialogWhileSending);
	}

	@Override
	protected void onControllerPreCreate(INewMessageController controller) {
		controller.setData(_data);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().newMessage();	
	}

	@Override
	protected void onControllerPostCreate(INewMessageController controller) {
		// Sets the same contact again after creation; this override does not call the base
		// post-create hook.
		controller.setData(_data);
	}	
	
	

}
