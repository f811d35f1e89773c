/*
 * Shows one contact's details, where the contact is a device contact, an external contact passed
 * whole, or a stored friend loaded by user id. onCreate checks the arguments, loads an
 * SCFriendData according to the user type and keeps it in _data. onControllerPreCreate hands that
 * data to the controller and refreshes the menu. The options menu switches between Edit and Save
 * by the controller's edit mode: Edit starts editing, Save hides the keyboard and saves, and the
 * controller's EditModusChanged event rebuilds the menu.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.util.KeyboardUtil;
import com.belmevia.sdk.pub.util.Validate;

public class SCContactDetailFragment extends SCBaseFragment<IContactDetailController, NoCallbacks<IContactDetailController>>{
	/**
	 * Read from the arguments in onCreate, and required to be non-blank unless the user type is
	 * external.
	 */
	private String _userid;

	/**
	 * Compared against the SCFriendManager TYPE_ constants, and 0 when the argument is missing
	 * because getInt defaults to 0.
	 */
	private int _userType;

	/**
	 * Contact data given to the controller, and null if every load step failed before assigning
	 * it.
	 */
	private SCFriendData _data;
	
	/**
	 * Nothing is stored under the contact key here, so for the external type the caller must add
	 * that entry to the returned fragment's arguments, or _data stays null.
	 */
	public static SCContactDetailFragment create(String userid, int userType, int layout){
		final Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.userids", userid);
		args.putInt("com.belmevia.sdk.user_type", userType);
		args.putInt("com.belmevia.sdk.layout", layout);
		
		final SCContactDetailFragment f = new SCContactDetailFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_contact_detail;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the userid key is required, while a missing user type silently reads as 0.
		if(getArguments() == null || !getArguments().containsKey("com.belmevia.sdk.userids")){
			throw new IllegalStateException("Argument EXTRA_DATA_USERID and EXTRA_DATA_USER_TYPE must not be null");
		}

		_userid = getArguments().getString("com.belmevia.sdk.userids");
		
		_userType = getArguments().getInt("com.belmevia.sdk.user_type");
		Ln.d("fc_tmp", "ContactDetailFragment.onCreate()  - userid: %s, userType: %d", _userid, _userType);
		// an external contact is passed whole in the arguments, no userid needed
		if(_userType != SCFriendManager.TYPE_EXTERNAL)
			Validate.notBlank(_userid, "The argument SCExtraData.ContactDetail.EXTRA_DATA_USERID must not be empty");
		// Any exception while loading, such as a non-numeric id for a local contact, is printed and
		// swallowed. _data then keeps what was set before it, possibly null, and is still handed
		// to the controller.
		try{
			switch(_userType){
			case SCFriendManager.TYPE_LOCAL_CONTACT:
				// the userid is the id of a contact in the device's contacts
				long contactId = Long.parseLong(_userid);
				_data = ContactsContractUtil.loadContact(getActivity(), contactId);
				break;
			case SCFriendManager.TYPE_EXTERNAL:
				// A missing contact entry leaves _data null without throwing.
				_data = (SCFriendData) getArguments().getSerializable("com.belmevia.sdk.contact");
				break;
			default:
				// A result without a manager or phone number list makes the next lines throw,
				// which the catch below absorbs.
				_data = SCFriendManager.load(_userid);
				_data.getManager().refresh();
				Ln.d("fc_tmp", "ContactDetailFragment.onCreate() - phone numbers: %s", _data.getPhoneNumbers().size());
			}
			Ln.d("fc_tmp", "SCContactDetailFragment.onCreate() - data: %s", _data);
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public String getUserid(){
		return _userid;
	}
	
	public int getUserType(){
		return _userType;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sc_menu_contact_detail, menu);
		
		final MenuItem menuEdit = menu.findItem(R.id.menu_edit);
		final MenuItem menuSave = menu.findItem(R.id.menu_save);
		// The edit item is offered when the controller is not in edit mode or is missing, the save
		// item in edit mode.
		final boolean showEdit = getController() != null ? getController().isEditing() == false : true;
		final boolean showSave = !showEdit;
		// hasPhones is false when the controller or its extra data is missing.
		final boolean hasPhones = getController() != null && getController().getExtraData() != null ? getController().getExtraData().getManager().hasPhoneNumbers() :  false;
		

		Ln.d("fc_tmp", "ContactDetailFragment.onCreateOptionsMenu() - edit: %b, save: %b", showEdit, showSave);
		// For example, with a controller present, not editing and no phone numbers, showEdit is
		// true but hasPhones is false, so neither Edit nor Save is visible.
		if(menuEdit != null)
			menuEdit.setVisible(showEdit && hasPhones);

		if(menuSave != null)
			menuSave.setVisible(showSave);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Ln.d("fc_tmp", "ContactDetailFragment.onOptionsItemSelected() - %d", item.getItemId());
		if(item.getItemId() == R.id.menu_edit){
			onMenuEditClicked(item);
			return true;
		}
		else if(item.getItemId() == R.id.menu_save){
			onMenuSaveClicked(item);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected IContactDetailController onCreateController(View view, SCViewDescription vd) {
		return new SCContactDetailController(view, vd);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().contactDetail();
	}
	
	@Override
	protected void onControllerPreCreate(IContactDetailController ctrl) {
		// A null controller is skipped. Otherwise the data is set and the menu invalidated so Edit
		// and Save visibility reflects the loaded data.
		if(ctrl != null){
			Ln.d("fc_tmp", "SCContactDetailFragment.onControllerPreCreate() - data: %s", _data);
			ctrl.setData(_data);
			getActivity().invalidateOptionsMenu();
		}
	}
	
	protected void onMenuEditClicked(MenuItem item){
		Ln.d("fc_tmp", "ContactDetailFragment.onMenuEditClicked()");
		if(getController() != null){
			// Only switches edit mode on, and the menu is rebuilt once the controller reports
			// EditModusChanged.
			getController().setEditing(true, false);
		}
	}
	
	protected void onMenuSaveClicked(MenuItem item){
		// Hides the soft keyboard from the fragment's view before saving.
		KeyboardUtil.hideKeyboard(getView());
		getController().save();
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent ev){
		// Events other than EditModusChanged are ignored and not passed to the base class.
		switch(ev.getEventType()){
		case EditModusChanged:
			onEditModusChanged();
			break;
		default:
			break;
		}
	}
	
	protected void onEditModusChanged(){
		getActivity().invalidateOptionsMenu();
	}
	
	
}
