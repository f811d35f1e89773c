/*
 * Shows an invitation form whose Save menu item is enabled only while the controller reports valid
 * input. The invitation is passed as a parcelable argument, read in onCreate, and given to the
 * controller after the controller is created. An InputValidityChanged event rebuilds the menu so
 * that Save follows the input. Pressing Save calls submit on the controller. All other controller
 * events are forwarded to the base class.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.invite.controller.IInviteController;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteController;

public class SCInviteFragment extends SCBaseFragment<IInviteController, SCInviteFragment.Callbacks> {

    public interface Callbacks extends IFragmentCallbacks{

    }
    /**
     * Invitation read from the arguments in onCreate; it is passed to the controller unchecked, so
     * it may be null.
     */
    private SCInvitation _invitation;

	public static SCInviteFragment create(int layout, SCInvitation invitation) {
        Bundle args = new Bundle();
        args.putInt("com.belmevia.sdk.layout", layout);
        args.putParcelable("com.belmevia.sdk.data_invitation", invitation);
        SCInviteFragment f = new SCInviteFragment();
        f.setArguments(args);
        return f;
	}

    public SCInviteFragment() {
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_invite;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        _invitation = args.getParcelable("com.belmevia.sdk.data_invitation");
        Ln.d("fc_tmp", "SCInviteFragment.onCreate() - %s", _invitation);
	}




	@Override
	protected IInviteController onCreateController(View root, SCViewDescription vd) {
		return new SCInviteController(root, vd);
	}

    @Override
    protected void onControllerPostCreate(IInviteController controller) {
        super.onControllerPostCreate(controller);
        controller.setData(_invitation);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().invite();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Reuses the change-password menu resource; only its menu_save item is adjusted here.
		inflater.inflate(R.menu.sc_menu_changepass, menu);
		// Without a controller, the Save item keeps the enabled state defined in the menu
		// resource.
		if(getController() != null) {
			boolean validInput = getController().isInputValid();
			MenuItem itemSave = menu.findItem(R.id.menu_save);
			if(itemSave != null){
				itemSave.setEnabled(validInput);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == R.id.menu_save) {
			onMenuSaveClicked(item);
		}
		else result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Does nothing until the controller exists.
	 */
	protected void onMenuSaveClicked(MenuItem item) {
		if(getController() != null)
			getController().submit();
	}
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "InviteFragment.onMediatorEvent() - event: %s", event.getEventType());
		switch (event.getEventType()) {
		case InputValidityChanged:
			// Invalidating makes the system call onCreateOptionsMenu again, which reads
			// isInputValid afresh.
			getActivity().invalidateOptionsMenu();
			break;
		default:		
			super.onControllerEvent(event);
			break;
		}
	}


}
