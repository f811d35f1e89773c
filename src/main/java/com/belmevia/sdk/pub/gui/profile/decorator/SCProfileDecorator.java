/*
 * Fills a profile screen from the controller's view holder and profile data. decorate checks that
 * the controller, view holder and data are all present, then runs each field step in a fixed
 * order, with the picture first. Most steps copy one data value into one view. The DID step falls
 * back to a default string, and the credit step reads its figure from the service accessors, not
 * from the controller. The picture step runs in the background: it looks for a cached image file
 * keyed by the user id and the host of the large-image key, downloads the image when that file is
 * absent, then decodes it into the picture view.
 */
package com.belmevia.sdk.pub.gui.profile.decorator;

import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileViewHolder;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SCProfileDecorator extends SCBaseDecorator<IProfileController> implements
		IProfileDecorator {

	@Override
	public void decorate(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.decorate()");
		// Every step below reads the view holder and data without its own null check, so one
		// missing piece skips the whole decoration instead of failing part way through.
		if (controller == null || controller.getViewHolder() == null || controller.getData() == null) {
			Ln.d("fc_tmp", "* * * Warning - SCProfileDecorator.decorate() - invalid arguments!");
			return;
		}

		// The picture step only starts an asynchronous task and returns at once, so the text
		// fields are filled before the image appears.
		onDecoratePicture(controller);
		onDecorateEditFirstName(controller);
		onDecorateEditLastName(controller);
		onDecorateTextEmail(controller);
		onDecorateEditPhoneWork(controller);
		onDecorateEditPhoneMobile(controller);
		onDecorateEditPhoneHome(controller);
		onDecorateEditPhoneOther(controller);
		onDecorateTextEmailUnconfirmed(controller);
		onDecorateButtonEmailUnconfirmed(controller);
		onDecorateCallerId(controller);
		onDecorateDID(controller);
		onDecorateCredit(controller);
		
		Ln.d("fc_tmp", "SCProfileDecorator.decorate() - done.");
	}

	@Override
	public void onDecorateCredit(IProfileController controller) {
		
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCredit()");
		// Credit comes from the shared credits data, not from the profile data; when none is
		// loaded, the credit button keeps its current text.
		SCCredit credit = ServiceAccessors.getCreditsData().getData();
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCredit() - credit: %s", credit);
		if(credit != null) {
			setText(controller.getViewHolder().getItemButtonCredit(), credit.toString());
		}
	}

	@Override
	public void onDecorateEditFirstName(IProfileController controller) {
		
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateEditFristname() - %s / %s", controller.getData().getFirstName(), controller.getViewHolder().getItemEditFirstName());
		setText(controller.getViewHolder().getItemEditFirstName(), controller.getData().getFirstName());
	}

	@Override
	public void onDecorateEditLastName(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditLastName(), controller.getData().getLastName());
	}

	@Override
	public void onDecorateTextEmail(IProfileController controller) {
		setText(controller.getViewHolder().getItemTextEmail(), controller.getData().getEmail());
		
	}

	@Override
	public void onDecorateEditPhoneWork(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateEditPhoneWork() - %s / %s", controller.getViewHolder().getItemEditPhoneWork(), controller.getData().getPhoneWork());
		setText(controller.getViewHolder().getItemEditPhoneWork(), controller.getData().getPhoneWork());
		
	}

	@Override
	public void onDecorateEditPhoneMobile(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneMobile(), controller.getData().getPhoneMobile());
		
	}

	@Override
	public void onDecorateEditPhoneHome(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneHome(), controller.getData().getPhoneHome());
		
	}

	@Override
	public void onDecorateEditPhoneOther(IProfileController controller) {
		setText(controller.getViewHolder().getItemEditPhoneOther(), controller.getData().getPhoneOther());
	}

	@Override
	public void onDecorateTextEmailUnconfirmed(IProfileController controller) {
		// The unconfirmed-email notice is visible only while the profile reports its email as not
		// confirmed.
		setVisibility(controller.getViewHolder().getItemEmailUnconfirmed(), !controller.getData().isConfirmed());
	}

	@Override
	public void onDecorateButtonEmailUnconfirmed(IProfileController controller) {
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onDecoratePicture(final IProfileController controller) {
		// doInBackground does the cache lookup and any download off the calling thread; onSuccess
		// then decodes the returned file and applies the bitmap to the picture view.
		new SimpleAsyncTask<File>(controller.getContext(), 1000, null, null){

			@Override
			protected File doInBackground(Void... params) {
				return getOrDownloadUserPicture(controller);
			}

			@Override
			protected void onSuccess(File result) {
				Ln.d("fc_tmp", "SCProfileDecorator.onSuccess() - %s", result);
				// Any exception while opening or decoding the file is printed and leaves the
				// picture as it was; the stream is closed in finally either way.
				BufferedInputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(result));
					setImageBitmap(controller.getViewHolder().getItemPicture(), BitmapFactory.decodeStream(is));
					// The overlay is hidden only after the bitmap is set, so it stays visible if
					// an exception is thrown before this line.
					setVisibility(controller.getViewHolder().getItemPictuerOverlay(), false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}.execute();
		
	}

	@Override
	public void onDecorateCallerId(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateCallerId() - %s, item: %s", controller.getData().getOwnNumber(), controller.getViewHolder().getItemButtonOwnNumber());
		setText(controller.getViewHolder().getItemButtonOwnNumber(), controller.getData().getOwnNumber());
		
	}

	@Override
	public void onDecorateDID(IProfileController controller) {
		Ln.d("fc_tmp", "SCProfileDecorator.onDecorateDID() - %s, item: %s", controller.getData().getDidNumber(), controller.getViewHolder().getItemButtonManageDID());
		// An empty or missing DID is replaced by a default label from resources before it is shown
		// on the button.
		String text = controller.getData().getDidNumber();
		if(StringExtra2.isEmpty(text)) {
			text = controller.getContext().getString(R.string.sc_profile_did_default_text);
		}
		setText(controller.getViewHolder().getItemButtonManageDID(), text);
		
	}


	/**
	 * Runs on the picture task's background thread. Returns the cached file when it exists,
	 * otherwise the result of a download attempt. Returns null when there is no image key, when
	 * the download yields no path, or on any exception; the default picture is set only in the
	 * first and last cases.
	 */
	@SuppressWarnings("unchecked")
	public File getOrDownloadUserPicture(final IProfileController controller){

		File result = null;
		try {
			Ln.d("fc_tmp", "SCProfileDecorator.getOrDownloadUserPicture() - %s", controller.getData().toXml());
			String largeImageKey = controller.getData().getLargeImage();
			// With no image key there is nothing to fetch, so the default drawable is shown and
			// null is returned.
			if(StringExtra2.isEmpty(largeImageKey)) {
				setDefaultPicture(controller);
			}
			else{
				String host = UriUtils.getHost(largeImageKey);
				// The cache location comes from the user id and the host of the image key;
				// tryDownloadImage derives the same location and passes it to the download as the
				// target file.
				result = MediaUtil.getProfileMediaFile(controller.getData().getId(), host);
				if(!result.exists()){
					/*
					 * not cached yet: download
					 */
					result = tryDownloadImage(controller);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, including one thrown during the download, ends as null with the
			// default picture shown.
			setDefaultPicture(controller);
			result = null;
		}
		
		return result;
		
	}

	private File tryDownloadImage(final IProfileController controller) {
		File result = null;
		final String largeImageKey = controller.getData().getLargeImage();
		Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - %s", largeImageKey);
		if (!StringExtra2.isEmpty(largeImageKey)) {
			final String host = UriUtils.getHost(largeImageKey);
			final File downloadLoc = MediaUtil.getProfileMediaFile(controller.getData().getId(),
					host);
			final String filename = downloadLoc.getAbsolutePath();

			// The download manager gets the cache file's absolute path as its target. A non-empty
			// returned path counts as success and becomes the result; an empty or null one leaves
			// the result null.
			final String path = SCDownloadManager.instance().startDownload(largeImageKey, filename,
					SCDownloadType.UserImage, null, false, null);
			if (!StringExtra2.isEmpty(path)) {
				/*
				 * download success
				 */
				Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download success: %s", path);
				result = new File(path);
			} else {
				/*
				 * download failed
				 */
				Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download failed; key: %s",
						largeImageKey);
			}

		}
		return result;
	}

	private void setDefaultPicture(final IProfileController controller) {
		// This can be reached from the picture task's background thread, so the image change is
		// posted to the controller's handler instead of touching the view directly. The posted
		// code checks the view holder again because it runs later.
		controller.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if ((controller != null) && (controller.getViewHolder() != null)) {
					setImageResource(controller.getViewHolder().getItemPicture(),
							R.drawable.sc_std_picture_contact_src);
				}
			}
		});

	}
}
