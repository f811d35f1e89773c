/*
 * Builds a three-entry choice dialog for adding credit, with each entry bound to a runnable that
 * keeps the controller passed to build. The offer-wall entry opens the offer wall as an activity.
 * The voucher entry shows a text-input dialog, and confirmed text goes to handleRedeemVoucher.
 * Redemption runs on a SimpleAsyncTask through the service mediator, and onSuccess asks the
 * mediator to refresh the user's credit.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.InputTextDialog;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class DialogBuilderAddCredit {

	public static SCChoiceDialog build(IController<?> controller)
	{
		// The builder is created on the controller's Activity, and the entries are added in the
		// order offer wall, credit card, voucher.
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg
			.addItem(
					R.string.sc_dlg_addcredit_offerwall_title,
					R.string.sc_dlg_addcredit_offerwall_summary,
					0,
					new OfferRunnable(controller))
			.addItem(
					R.string.sc_dlg_addcredit_creditcard_title,
					R.string.sc_dlg_addcredit_creditcard_summary,
					0,
					new CreditRunnable(controller))
			.addItem(
					R.string.sc_dlg_addcredit_voucher_title,
					R.string.sc_dlg_addcredit_voucher_summary,
					0,
					new VoucherRunnable(controller));



		return dlg.build();
	}
	
	public static class OfferRunnable extends BaseItemRunnable<IController<?>>
	{
		public OfferRunnable(IController<?> controller) {
			super(controller);
		}

		public void run()
		{
            // The offer wall is started as a separate Activity with the sc_offerwall layout, using
            // the context held by the base runnable.
            C2CallSdk.startControl().openOfferwall(getContext(), null, R.layout.sc_offerwall, StartType.Activity);
		}
	}
	
	public static class CreditRunnable extends BaseItemRunnable<IController<?>>
	{
		
		public CreditRunnable(IController<?> controller) {
			super(controller);
		}

		public void run()
		{
            Ln.w("fc_error", "* * * Warning: DialogBuilderAddCredit.creditRunnable - implement me!");
		}
	}
	
	public static class VoucherRunnable extends BaseItemRunnable<IController<?>>
	{		
		public VoucherRunnable(IController<?> controller) {
			super(controller);
		}

		public void run()
		{
			// The input dialog is created when the entry is picked, not when the menu is built, so
			// each pick starts with an empty field.
			final InputTextDialog voucherDialog = new InputTextDialog(getContext());
			voucherDialog.setTitle(getContext().getString(R.string.sc_dlg_voucher_title));			
			voucherDialog.setListener(new DialogListener() {
				@Override
				public void onDismiss(DialogAction action, Object... args) {
					try{
						// Only a Positive dismissal reads the text; cancelling discards whatever
						// was typed.
						if(action == DialogAction.Positive)
						{
							String code = voucherDialog.getText();
							handleRedeemVoucher(getController(), code);
						}
					}
					catch(Exception e)
					{
						// Failures while reading or redeeming are printed and swallowed, so
						// nothing escapes the dialog's dismiss callback.
						e.printStackTrace();
					}				
				}
			});
			voucherDialog.show();
		}
	}
	
	private static void handleRedeemVoucher(IController<?> controller, final String voucherCode)
	{
		// A null or empty code returns at once with no task started and no message shown, so
		// confirming a blank field does nothing.
		if(!StringExtra.isNullOrEmpty(voucherCode))
		{			
			Activity context = controller.getContext();
			// The success and failure strings are resolved here on the calling thread and handed
			// to SimpleAsyncTask; the network call itself runs in doInBackground.
			new SimpleAsyncTask<Boolean>(context, 
					0L,
					context.getString(R.string.sc_msg_voucher_success),
					context.getString(R.string.sc_msg_voucher_failed)
			)
			{
				@Override protected Boolean doInBackground(Void... params) {
					// The mediator's Boolean result for this code becomes the task result.
					return C2CallServiceMediator.getInstance().redeemVoucher(voucherCode);
				}
				@Override protected void onSuccess(Boolean result) {
					// After a redemption, the user's credit is refreshed so the new balance is
					// picked up.
					C2CallServiceMediator.getInstance().refreshUserCredit();
				}					
			}.execute();
			
		}
	}
}
