/*
 * Decorates call entries in the board list, with the header shown and the footer hidden. After the
 * base decoration, it sets a left icon on the header: a missed-call icon when the event id is
 * registered as missed, otherwise an incoming or outgoing icon. It must run after the base steps,
 * because the header decoration clears the header's compound drawables.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallViewHolder;

public class SCBoardListItemCallDecorator extends SCBoardListItemBaseDecorator<IBoardListItemCallController, IBoardListItemCallViewHolder> implements IBoardListItemCallDecorator {
	public SCBoardListItemCallDecorator(){
		super(true, false);		
	}

	@Override
	public void decorate(final IBoardListItemCallController controller) {
		super.decorate(controller);		
		// super.decorate already returns early on a null controller or null data; this check also
		// stops when the view holder is null, since the icon is set on one of its views.
		if(controller == null || controller.getData() == null || controller.getViewHolder() == null){
			Ln.e("fc_tmp", "* * * Warning - BoardListItemCallDecorator.decorate() -- Invalid data!");
			return;
		}
		
		onDecorateCallIcon(controller);		
	}
	
	@Override
	public void onDecorateCallIcon(final IBoardListItemCallController controller){
		int resIcon = 0;
		// A missed-call lookup by event id takes precedence over direction, so a missed CallIn
		// shows the missed icon.
		final boolean isMissed = SCMissedCallLookupManager.isMissed(controller.getData().getId()) ;
		if(isMissed){
			resIcon = R.drawable.ic_sc_call_histroy_icon_missedcall_src;
		}else {
			// Any event type other than CallIn gets the outgoing call icon.
			final boolean isAnswered = controller.getData().getManager().getEventType() == SCBoardEventType.CallIn;
			if(isAnswered){
				resIcon = R.drawable.ic_sc_call_histroy_icon_callin_online_src;
			}
			else {
				resIcon = R.drawable.ic_sc_call_histroy_icon_callout_online_src;
			}
		}		
		
		// The icon goes on the left of the header at its intrinsic size, and 0 leaves the other
		// three sides without a drawable.
		controller.getViewHolder().getItemHeaderView().setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);		
	}
}
