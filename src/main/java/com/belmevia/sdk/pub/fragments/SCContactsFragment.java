/*
 * Shows the device's native contacts through a contacts controller and adds a menu action that
 * opens the platform's new-contact screen. create stores a layout id in the arguments only when it
 * is non-zero. The base class calls onCreateViewDescription and onCreateController to build the
 * controller, which here uses the contacts factory's default filter provider. Menu items other
 * than add-contact, and all controller events, are handed on to the base class.
 */
package com.belmevia.sdk.pub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.IntentUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

/**
 * Implements a fragment that lists the native contacts.
 */
public class SCContactsFragment extends SCBaseFragment<IContactsController, SCContactsFragment.Callbacks> {
	
	public static interface Callbacks extends IFragmentCallbacks{

	}
	
	public static SCContactsFragment create(int layout){
		Bundle data = new Bundle();
		// Zero means "no layout", so in that case the key is left out instead of being stored as
		// 0.
		if(layout != 0)
			data.putInt("com.belmevia.sdk.layout", layout);
	
		SCContactsFragment result =  new SCContactsFragment();
		result.setArguments(data);
		return result;
	}
		
	public SCContactsFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_contacts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.sc_menu_contacts, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		// Only the add-contact item is consumed here. Every other item goes to the base class so
		// that its own items keep working.
		if(id == R.id.menu_add_contact){
			onAddContact();
			result = true;
		}
		
		else {
			result = super.onOptionsItemSelected(item);
		}
			
		return result;
	}

	protected void onAddContact(){
		// An ACTION_INSERT intent with the contacts directory content type asks the platform for
		// an activity that creates a new contact.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
	
		// only start the insert activity if some app can handle it
		if(IntentUtils.canResolveIntent(getActivity(), intent))
			getActivity().startActivity(intent);

	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SelectContactsSFragment.onMediatorEvent() - %s", event);
		// Events are only logged here, then handled by the base class unchanged.
		super.onControllerEvent(event);
	}

	@Override
	protected IContactsController onCreateController(View view, SCViewDescription vd) {
		return new SCContactsController(view, vd, SCContactsFactory.DEFAULT_FILTER_PROVIDER);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().contacts();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
