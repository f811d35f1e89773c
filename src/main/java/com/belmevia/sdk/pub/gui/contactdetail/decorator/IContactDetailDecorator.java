/*
 * Declares the callbacks a contact detail screen's decorator implements to fill in each part of
 * that screen from its controller: price info, favorite state, mode, number rows, picture, labels
 * and the various buttons. Each method receives the controller, and the table methods also get the
 * TableLayout to fill.
 */
package com.belmevia.sdk.pub.gui.contactdetail.decorator;

import android.widget.TableLayout;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IContactDetailDecorator extends IDecorator<IContactDetailController> {

	/**
	 * One value per phone number type.
	 */
	class NumberStruct<T> {
		public final T work;
		public final T mobile;
		public final T home;
		public final T other;

		/**
		 * Stores the four references as given; they are final, so a struct cannot change once
		 * built and can be shared.
		 */
		public NumberStruct(T work, T mobile, T home, T other) {
			this.work = work;
			this.mobile = mobile;
			this.home = home;
			this.other = other;
		}
	}

	void onDecoratePriceInfo(IContactDetailController controller);
	/**
	 * Gets the price texts for all four number types together in one NumberStruct, plus the table
	 * to show them in.
	 */
	void onDecoratePriceInfos(IContactDetailController controller, NumberStruct<String> infos, TableLayout table);
	void onDecorateFavorite(IContactDetailController controller);
	void onDecorateModus(IContactDetailController controller);
	void onDecorateNumberVisibilities(IContactDetailController controller, boolean numbers);
	/**
	 * The editable flag comes with each call rather than from the controller.
	 */
	void onDecorateTableNumbers(IContactDetailController controller, TableLayout table, IBaseFriendData data, boolean editable);
	void onDecoratePicture(IContactDetailController controller);
	void onDecorateLabels(IContactDetailController controller);
	void onDecorateButtonStates(IContactDetailController controller);
	void onDecorateSaveButton(IContactDetailController controller);
	void onDecorateAddNumberButton(IContactDetailController controller);
	void onDecoratePhoneCallButtons(IContactDetailController controller);
	void onDecorateProfileCallButtons(IContactDetailController controller);
	void onDecorateInviteButton(IContactDetailController controller);
	void onDecorateCallAndMsgButtons(IContactDetailController controller);
}
