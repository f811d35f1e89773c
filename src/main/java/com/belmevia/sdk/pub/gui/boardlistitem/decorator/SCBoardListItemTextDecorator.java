/*
 * Decorates a plain-text board list item: after the base decoration, it sets the message text from
 * the event's display text and colors it by the event's direction.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextViewHolder;

public class SCBoardListItemTextDecorator extends SCBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder> implements IBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder>{	

	public SCBoardListItemTextDecorator() {
		super(true, false);
	}

	@Override
	public void decorate(IBoardListItemTextController ctrl){
		super.decorate(ctrl);
		// Invalid input is only logged; the base decorate() has already run by this point.
		if(ctrl != null && ctrl.getData() != null && ctrl.getViewHolder() != null){
			try{
				onDecorateText(ctrl);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			Ln.e("fc_error", "* * * Error: BoardListItemTextDecorator.decorate() - invalid data: %s", ctrl);
		}
	}
		
	/**
	 * A missing TextView is only logged, so layouts without a text view are tolerated.
	 */
	public void onDecorateText(IBoardListItemTextController ctrl){
		TextView tvMessage = ctrl.getViewHolder().getTextView(); 
		if(tvMessage == null){
			Ln.d("fc_error", "* * * Warning - BoardListItemTextDecorator.decorateText() - TextView not defined!");

		}else{
			tvMessage.setText(getText(ctrl));
			tvMessage.setTextColor(getTextColor(ctrl));
		}	
	}
	
	/**
	 * Subclasses can override this to show text other than the event's display text.
	 */
	protected String getText(IBoardListItemTextController ctrl){
		return ctrl.getData().getManager().getDisplayText();
	}
	
	/**
	 * Returns a resolved color value, not a resource id, unlike the rich decorator's multipart
	 * color method.
	 */
	public int getTextColor(IBoardListItemTextController ctrl){
		return ctrl.getData().getManager().getEventType().isIncoming() ?
				ctrl.getContext().getResources().getColor(R.color.sc_board_incoming_text) :
				ctrl.getContext().getResources().getColor(R.color.sc_board_outgoing_text);
	}

}
