/*
 * Builds the menu offered for an offline user, with call-me, audio and video entries. Call-me
 * sends a push to the controller's user id with the preferred default text and shows an error if
 * sending fails. Video starts the system camera, recording into a newly named file under the SDK
 * video media path, and the result comes back with the TAKE_VIDEO request code.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.File;
import java.util.UUID;

public class DialogBuilderOfflineAction {
	public static SCChoiceDialog build(IUserController<?> controller)
	{
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg
			.addItem(R.string.sc_dlg_offline_action_callme, 0, 0, new CallMeRunnable(controller))
			.addItem(R.string.sc_dlg_offline_action_audio, 0, 0, new AudioRunnable(controller))
			.addItem(R.string.sc_dlg_offline_action_video, 0, 0, new VideoRunnable(controller))				
			;
		
		return dlg.build();
	}


    public static class VideoRunnable extends BaseItemRunnable<IUserController<?>> {
        public VideoRunnable(IUserController<?> controller) {
            super(controller);
        }

        @Override
        public void run() {


            // A random UUID with its dashes removed gives 32 hex characters plus ".3gp", so each
            // recording gets its own file name.
            String filePath = UUID.randomUUID().toString().replace("-", "")+".3gp";
            String path = MediaUtil.getMediaPath(SCDownloadType.Video, filePath, true);
            // EXTRA_OUTPUT asks the camera app to write the video to that file, given as a file
            // Uri.
            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra (android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));

            // The result is delivered to the hosting activity under TAKE_VIDEO, and the file is
            // found again by the path built above.
            startActivityForResult(intent, SCActivityRequestCodes.TAKE_VIDEO);
        }

    }

	public static class AudioRunnable extends BaseItemRunnable<IUserController<?>>
	{
		public AudioRunnable(IUserController<?> controller){
			super(controller);
		}
		
		@Override
		public void run() {
            throw new UnsupportedOperationException("Not implmented yet");
		}
		
	}
	
	public static class CallMeRunnable extends BaseItemRunnable<IUserController<?>>
	{
		public CallMeRunnable(IUserController<?> controller){
			super(controller);
		}
		
		@Override
		public void run() {
			try{
				final String id = getController().getUserid();
				// A null or empty user id sends nothing and shows no message.
				if(!StringExtra.isNullOrEmpty(id))
				{
					// The user's stored default push text is used, falling back to
					// sc_push_default_text when the preference is not set.
					String pushText = PreferenceHelper.getStringPref(getContext(), getContext().getString(R.string.key_defaultPushMessage), getContext().getString(R.string.sc_push_default_text));
					// A false result or an exception shows the unknown-error message.
					if(!C2CallServiceMediator.getInstance().sendPushMessage(1, id, pushText))
					{
						SCMessageBox.showError(getContext(), getContext().getString(R.string.sc_msg_unknown_error));
					}
				
				}
			}
			catch(Exception e){
				e.printStackTrace();
				SCMessageBox.showError(getContext(), getContext().getString(R.string.sc_msg_unknown_error));
			}
			
		}
		
	}
	
	
}
