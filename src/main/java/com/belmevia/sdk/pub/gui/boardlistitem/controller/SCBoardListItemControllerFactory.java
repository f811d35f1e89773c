/*
 * Builds the controller for one board list item by picking a concrete controller class from the
 * item's SCBoardListItemType. onCreateController, the base-class hook, reads the type from the
 * event data's manager and hands off to create. create checks its arguments and switches to one
 * protected onCreate...ItemController method per type. Each of those methods builds a new
 * controller from the same view, view description and data, so a subclass can override one method
 * to swap the controller for one kind of item without touching the switch. The result dispatcher
 * and the optional request listener are only passed on to the base class.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemControllerFactory extends SCBaseListItemControllerFactory<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>> implements IBoardListItemControllerFactory {

	// -------------------------------------------------------------------------
	// Ctor
	// -------------------------------------------------------------------------
	public SCBoardListItemControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener listener) {
		// Passes both the dispatcher and the request listener to the base class.
		super(resultDispatcher, listener);
	}

	/**
	 * Same as above but with no request listener.
	 */
	public SCBoardListItemControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}
	
	// -------------------------------------------------------------------------
	// Public
	// -------------------------------------------------------------------------
	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> create(SCBoardListItemType type, View view, SCViewDescription vd, SCBoardEventData data) {
		// Any null argument is rejected with an IllegalArgumentException that has no message,
		// before any controller is built.
		if(type == null || view == null|| vd == null || data == null)
			throw new IllegalArgumentException();
		
		IBoardListItemBaseController<?> controller = null;
		// Each of the eight SCBoardListItemType constants has its own case. The default is reached
		// only if a constant is added to the enum without a matching case here, and it throws
		// IllegalStateException.
		switch(type) {

		case Call:
			controller = onCreateCallItemController(view, vd, data);
			break;
		case Text:
			controller = onCreateTextItemController(view, vd, data);
			break;
		case Image:
			controller = onCreateImageItemController(view, vd, data);
			break;
		case Audio:
			controller = onCreateAudioItemController(view, vd, data);
			break;
		case Video:
			controller = onCreateVideoItemController(view, vd, data);
			break;
		case Location:
			controller = onCreateLocationItemController(view, vd, data);
			break;
		case Friend:
			controller = onCreateFriendItemController(view, vd, data);
			break;
		case File:
			controller = onCreatFileItemController(view, vd, data);
			break;
		default:
			throw new IllegalStateException("Unhandled item type: " + type);

		}
		
		// Whatever the chosen factory method returned, including null from an override that
		// returns null.
		return controller;
	}

	// -------------------------------------------------------------------------
	// Protected
	// -------------------------------------------------------------------------
	protected IBoardListItemTextController onCreateTextItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemTextController(view, vd, data);
	}

	protected IBoardListItemCallController onCreateCallItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemCallController(view, vd, data);
	}

	protected IBoardListItemRichController onCreateImageItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemImageController(view, vd, data);
	}

	protected IBoardListItemRichController onCreateAudioItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemAudioController(view, vd, data);
	}

	protected IBoardListItemRichController onCreateVideoItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemVideoController(view, vd, data);
	}

	protected IBoardListItemRichController onCreateLocationItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemLocationController(view, vd, data);
	}

	protected IBoardListItemRichController onCreateFriendItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemFriendController(view, vd, data);
	}

	/**
	 * A subclass that overrides this must match the method name exactly as it is spelled here, or
	 * create will keep calling this version.
	 */
	protected IBoardListItemRichController onCreatFileItemController(View view, SCViewDescription vd, SCBoardEventData data) {
		return new SCBoardListItemFileController(view, vd, data);
	}

	@Override
	public IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder> onCreateController(View view, SCViewDescription vd, SCBoardEventData data) {
		// data is dereferenced here before create runs its null check, so a null data throws
		// NullPointerException from this line rather than IllegalArgumentException. The item type
		// comes from the data's manager, not from the view.
		return create(data.getManager().getBoardListItemType(), view, vd, data);
	}
}
