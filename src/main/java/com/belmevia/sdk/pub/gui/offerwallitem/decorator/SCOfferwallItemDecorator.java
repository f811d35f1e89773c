/*
 * Fills an offerwall row's views from its controller's Offer: the type icon, title, requirements,
 * reward label, free badge, picture and network acronym. decorate runs one helper per view in a
 * fixed order, and each helper reads the controller's view holder and data. The picture step first
 * unregisters the controller's remote picture listener from SCBitmapManager. It then shows, in
 * order of preference, the offer's own bitmap, a cached remote bitmap, or an image requested by
 * URL and delivered to that listener.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.decorator;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

import java.util.EnumSet;

public class SCOfferwallItemDecorator extends
		SCBaseDecorator<IOfferwallItemController> {

	@Override
	public void decorate(IOfferwallItemController controller) {
		// All three must be non-null or no view is touched. This is what lets the helpers below
		// call getViewHolder() and getData() without their own checks.
		if (controller != null && controller.getViewHolder() != null && controller.getData() != null) {
			decorateOfferType(controller);
			decorateName(controller);
			decorateDescription(controller);
			decorateReward(controller);
			decorateTextFree(controller);
			decoratePicture(controller);
			decorateAcronym(controller);
		}
	}
	
	private void decorateName(IOfferwallItemController controller){
		final TextView tv = controller.getViewHolder().getItemTextName();
		final String name = controller.getData().getTitle();
		
		setText(tv, name);
	}

	private void decorateAcronym(IOfferwallItemController controller){
		final TextView tv = controller.getViewHolder().getItemAcronym();
		final String name = controller.getData().getNetworkName(true);
		
		setText(tv, name);
	}
	
	private void decorateDescription(IOfferwallItemController controller){
		final TextView tv = controller.getViewHolder().getItemTextDescription();
		final String reqs = controller.getData().getRequirements();
		
		setText(tv, reqs);
	}

	private void decorateReward(IOfferwallItemController controller){
		
		// The amount is spliced in with a plain replace of every literal "%s" rather than
		// String.format. If the template were "Reward: %s" and the amount 50, the result would be
		// "Reward: 50".
		final String reward = controller.getContext().getString(R.string.sc_offer_label_reward)
									.replace("%s", "" + controller.getData().getAmount());
		
		final TextView tv = controller.getViewHolder().getItemTextReward();
		
		setText(tv, reward);
	}
	
	private void decorateTextFree(IOfferwallItemController controller) {
		final TextView tv = controller.getViewHolder().getItemTextFree();

		boolean bFree = controller.getData().isFree();
		setVisibility(tv, bFree);
	}

	private void decorateOfferType(IOfferwallItemController controller) {
		final Offer data = controller.getData();
		final int resIcon = getOfferTypeIcon(data);
		final ImageView iv = controller.getViewHolder().getItemImageType();

		// The type icon view may be absent from the holder. setAdjustViewBounds lets the ImageView
		// resize its bounds to keep the drawable's aspect ratio.
		if (iv != null) {
			iv.setImageResource(resIcon);
			iv.setAdjustViewBounds(true);
		}
	}
	
	private void decoratePicture(IOfferwallItemController controller){
		final Offer o = controller.getData();
		
		if(o == null){
			return;
		}
		
		// The listener is unregistered before a new picture is chosen for this row.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
	
		final ImageView iv = controller.getViewHolder().getItemPicture();
		
		if(iv != null){
			// The offer's own bitmap wins over any picture URL. The URL is only consulted when
			// this bitmap is null.
			Bitmap bm = o.getBitmap(false);
			if(bm != null){
				setVisibility(iv, View.VISIBLE);
				setImageBitmap(iv, bm);	
			}
			else{
				String strUrl = o.getPictureUrl(false);
				// With no URL the view is made INVISIBLE, so it keeps its space in the layout.
				if(StringExtra2.isEmpty(strUrl)) {
					setVisibility(iv, View.INVISIBLE);
				}

				else if(!StringExtra2.isEmpty(strUrl)) {
					setPictureByUrl(controller, strUrl);
				}
				else{
					setVisibility(iv, View.INVISIBLE);
				}
			}
		}
	}
	
	private void setPictureByUrl(IOfferwallItemController controller, String strUrl){
		// On a cache hit the listener is unregistered again and called directly, so the picture is
		// set synchronously.
		Bitmap bm = SCBitmapManager.instance().getCachedRemoteBitmap(strUrl);
		
		if(bm != null){
			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			controller.getRemotePictureListener().onRemoteBitmapLoaded(bm, strUrl);
		}
		else{
			// On a cache miss, resource 0 clears the old image until the fetch, which is only
			// started when a listener exists, reports back.
			controller.getViewHolder().getItemPicture().setImageResource(0);
			if(controller.getRemotePictureListener() != null){
				SCBitmapManager.instance().getRemoteBitmap(strUrl, controller.getRemotePictureListener(), controller.getData());
			}
		}
	}
	

	/**
	 * The checks set a priority: Video beats Survey, which beats Download, and anything else gets
	 * the generic icon. For example, types {Survey, Download} yields the survey icon.
	 */
	protected int getOfferTypeIcon(Offer o) {
		int res = R.drawable.sc_offerwall_icon_type_generic_src;

		EnumSet<OfferCategory> types = o.getTypes();

		if (types.contains(OfferCategory.Video)) {
			res = R.drawable.sc_offerwall_icon_type_video_src;
		} else if (types.contains(OfferCategory.Survey)) {
			res = R.drawable.sc_offerwall_icon_type_survey_src;
		} else if (types.contains(OfferCategory.Download)) {
			res = R.drawable.sc_offerwall_icon_type_download_src;
		}

		return res;
	}

}
