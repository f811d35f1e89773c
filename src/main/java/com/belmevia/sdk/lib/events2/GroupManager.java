/*
 * Creates a group from member ids in two steps. createGroup asks for a group name in an input
 * dialog, and a confirmed result starts createGroupAsync. That method runs CreateGroupJob in a
 * SimpleAsyncTask and then calls the success or failure callback. The job succeeds when the
 * mediator returns a non-null group. Both public methods return false only for an immediate
 * problem, an empty member list or an exception while setting up; true means only that the step
 * was started.
 */
package com.belmevia.sdk.lib.events2;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.InputDialogs;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.task.Task;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.Collection;

public class GroupManager {
	
		public static boolean createGroup(final Context context, final Collection<String> members, final Runnable onSuccess, final Runnable onFailure) {
			
			Ln.d("fc_tmp", "GroupManager.createCroup()");
			
			// Null or empty members: no dialog is shown, false is returned and no callback runs.
			if (members == null || members.isEmpty()) {
				return false;
			}
			try {
				Ln.d("fc_tmp", "GroupManager.createCroup() - size: %d", members.size());
				InputResultListener listener = new InputResultListener() {
					@Override
					public void onInputResult(boolean ok, String text) {
						Ln.d("fc_tmp", "GroupManager.createCroup() - inputResult()");
						if(ok) {
							// A confirmed but empty name runs onFailure; when onFailure is null,
							// creation goes ahead with the empty name.
							if(StringExtra2.isEmpty(text) && onFailure != null){
								onFailure.run();
							} else {
								createGroupAsync(context, text, members, onSuccess, onFailure);
							}							
						} else {
							if(onFailure != null){
							}
						}
					}; 		
				};
				InputDialogs.showInputDialog(context, context.getString(R.string.sc_dlg_group_name_title), listener);	
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true; 		
		}
		
		public static boolean createGroupAsync(final Context context, final String name, final Collection<String> members, final Runnable onSuccess, final Runnable onFailure) {
			Ln.d("fc_tmp", "GroupManager.createCroup() - worker");
			try {
				SimpleAsyncTask<Boolean> createGroupTask = new SimpleAsyncTask<Boolean>(context, 0L) {
					@Override
					protected Boolean doInBackground(Void... v) {
						// Work handed to the task; it yields true only when the mediator returned
						// a group.
						return new CreateGroupJob(name, members).run();
					}
			
					@Override
					protected void onSuccess(Boolean result) {
						if(onSuccess != null) {
							onSuccess.run();
						} 				
					}
			
					@Override
					protected void onFailure() {
						if(onFailure != null) {
							onFailure.run();
						} 
					}
				};
				createGroupTask.execute();			
			
				// The analytics event is sent once the task is started, whatever its outcome; its
				// own failure is caught here so it cannot turn into a false return.
				try {
					Flurry.onEvent(FlurryEventType.CreateGroup);
				} catch (Exception e1) {
					e1.printStackTrace();
				}	
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		
		private static class CreateGroupJob implements Task {
			private final String groupName;
			private final Collection<String> members;

			public CreateGroupJob(String groupName, Collection<String> members) {
				this.groupName = groupName;
				this.members = members;
			}

			@Override
			public int getResultCode() {
				// Always 0; this job reports its outcome only through the return value of run().
				return 0;
			}

			@Override
			public boolean run() {
				return C2CallServiceMediator.getInstance().createGroup(this.groupName, this.members) != null;
			}
		}
}
