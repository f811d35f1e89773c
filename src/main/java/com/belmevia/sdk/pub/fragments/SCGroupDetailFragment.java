/*
 * Shows one friend group and lets a moderator edit, save or delete it from the options menu. The
 * group is passed as a parcelable argument by create, read back in onCreate, and handed to the
 * controller once the controller exists. Which menu items are visible depends on the controller's
 * moderator and editing flags. When the controller sends an edit-mode change event, the menu is
 * rebuilt. Deleting asks for confirmation first, then removes the group in a background task and
 * closes the hosting activity.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public class SCGroupDetailFragment extends SCBaseFragment<IGroupDetailController,
NoCallbacks<IGroupDetailController>> {
	
	/**
	 * Group read from the arguments in onCreate; it is non-null once onCreate returns, because a
	 * missing group throws there.
	 */
	private SCFriendGroup 				 _data;
	
	/**
	 * Storing the group in the arguments bundle lets the framework restore it when it recreates
	 * the fragment; onCreate reads it back under the same key.
	 */
	public static SCGroupDetailFragment create(SCFriendGroup data, int layout) {
		Bundle args = new Bundle();
		args.putParcelable("com.belmevia.sdk.data_group", data);
		args.putInt("com.belmevia.sdk.layout", layout);
		SCGroupDetailFragment f = new SCGroupDetailFragment();
		f.setArguments(args);
		
		return f;
	}

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_group_detail;
    }

    public SCFriendGroup getData() {
		return _data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		_data = args.getParcelable("com.belmevia.sdk.data_group");
		
		// Fails here instead of giving the controller a null group later.
		if(_data == null) {
			throw new IllegalStateException("Group must not be null!");
		}
		
		Ln.d("fc_tmp", "SCGroupDetailFragment.onCreateFragment() - group: %s", _data.toXml());
	}

	@Override
	protected void onControllerPostCreate(IGroupDetailController controller) {
		
		Ln.d("fc_tmp", "SCGroupDetailFragment.onControllerPostCreate()");
		super.onControllerPostCreate(controller);
		
		controller.setData(_data);
		// The menu may first be built before the controller exists, and then every item is hidden;
		// rebuilding it here lets the moderator state show.
		getActivity().invalidateOptionsMenu();
			
	}
	

	@Override
	protected IGroupDetailController onCreateController(View root, SCViewDescription vd) {
		return new SCGroupDetailController(root, vd);
	}

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().groupDetail();
    }



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.sc_menu_group_detail, menu);
		
		MenuItem itemEdit 	= menu.findItem(getId("menu_edit"));
		MenuItem itemDelete = menu.findItem(getId("menu_delete"));
		MenuItem itemSave 	= menu.findItem(getId("menu_save"));
		
		// Example: a moderator who is not editing sees Edit and Delete; a moderator who is editing
		// sees only Save; a non-moderator, or a fragment with no controller yet, sees none of the
		// three.
		boolean isModerator = getController() != null && getController().isModerator();
		boolean editable = false, deleteable = false, savable = false;
		if(isModerator) {
			editable 	= !getController().isEditing();
			deleteable = editable;
			savable = !editable;
		}
		Ln.d("fc_tmp", "SCGroupDetailFragment.onCreateOptionsMenu() - controller: %s, moderator: %b, editable: %b, saveVisible: %b", getController(), isModerator, editable, savable);
		if(itemEdit != null) {
			itemEdit.setVisible(editable);
		}
		
		if(itemSave != null) {
			itemSave.setVisible(savable);
		}
		
		if(itemDelete != null) {
			itemDelete.setVisible(deleteable);
		}
		
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here report true; any other item goes to the base class.
		boolean result = true;
		if(item.getItemId() == R.id.menu_edit) {
			onMenuEditClicked(item);
		}
		else if(item.getItemId() == R.id.menu_save) {
			onMenuSaveClicked(item);
		}
		else if(item.getItemId() == R.id.menu_delete) {
			onMenuDeleteClicked(item);
		}
		else result = super.onOptionsItemSelected(item);
					
		return result;
	}

	/**
	 * The menu itself is not changed here; it switches to Save only when an EditModusChanged event
	 * reaches onControllerEvent.
	 */
	protected void onMenuEditClicked(MenuItem item) {
		if(getController() != null) {
			getController().setEditing(true);
		}		
	}

	protected void onMenuSaveClicked(MenuItem item) {
		if(getController() != null) {
			getController().save();
		}		
	}

	protected void onMenuDeleteClicked(MenuItem item) {
		Ln.d("fc_tmp", "SCGroupDetailFragment.onDeleteClicked()");
		// Only a positive button is set, so dismissing the dialog deletes nothing.
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sc_dlg_confirm_title)
				.setMessage(R.string.sc_dlg_confirm_deletion_text)
				.setPositiveButton(R.string.sc_std_btn_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SimpleAsyncTask<Boolean>(getActivity()) {
							
							@Override
							protected Boolean doInBackground(Void... params) {
								// The controller's user id is used as the group id, and both the
								// friend entry and the group are removed. The task result is false
								// without a controller, null if an exception is caught, and
								// otherwise whatever deleteGroup returns.
								try {
									if(getController() == null) return false;
									
									String groupId = getController().getUserid();
									SCCoreFacade.instance().deleteFriend(groupId);
									return SCCoreFacade.instance().deleteGroup(getController().getUserid());
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							
							
							@Override
							protected void onSuccess(Boolean result) {
								// The friend list refresh runs five seconds later on a Timer
								// thread. The timer cancels itself on its first run, so it fires
								// once. The activity finishes right away and does not wait for the
								// refresh.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
								
									@Override
									public void run() {
										timer.cancel();
										Ln.d("fc_tmp", "SCGroupDetailFragment.saveInvite() - delayed update event fired.");
										SCCoreFacade.instance().updateFriendList();
										
									}
								}, 5000);
								getActivity().finish();
							}
						}.execute();
					}
				});
		
		builder.show();
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// Only EditModusChanged is handled; other events are ignored and are not passed to the
		// base class.
		switch(event.getEventType())
		{
		case EditModusChanged:
			onEditModusChanged(event);
			break;
		default:
			break;
		}
	}

	protected void onEditModusChanged(SCBaseControllerEvent event) {
		getActivity().invalidateOptionsMenu();		
	}

}
