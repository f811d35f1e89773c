/*
 * Builds the verification controller from the SDK's view description and fills in its starting
 * state. The number field gets the saved number preference or, if that is empty, the device's
 * phone number. If SCVerifyNumberFacade still holds verification data from an earlier send, the
 * PIN prompt is filled and focused and PIN entry is shown; otherwise it is hidden.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class VerifyNumberFactory extends
        SCBaseFactory<IVerifyNumberController> {

    public VerifyNumberFactory() {
        // By default the controllers come from SCVerifyNumberControlllerFactory, constructed with
        // null.
        this(new SCVerifyNumberControlllerFactory(null));
    }

    public VerifyNumberFactory (IControllerFactory<IVerifyNumberController> factory) {
        super(factory);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().verifyNumber();
    }

    @Override
    protected void onInitController(IVerifyNumberController controller) {
        String number = PreferenceHelper.getStringPref(controller.getContext(), R.string.key_verifynumber_saved_number, null);
        // An empty or missing saved number falls back to the number reported by DeviceInfo.
        number = StringExtra2.isEmpty(number) ? DeviceInfo.getPhoneNumber(controller.getContext()) : number;
        // Calling setNumber creates the controller's input handler, which a later send needs.
        controller.setNumber(number);
        boolean needPinInput = false;
        SCVerifyNumberFacade.VerificationData verificationData = SCVerifyNumberFacade.instance().getVerificationData(controller.getContext());
        // Pending data means a code was already sent, so the screen resumes at PIN entry.
        needPinInput = (verificationData != null);
        if(needPinInput) {
            controller.setNumberOfSMS(verificationData.number);
            final EditText itemEdit = controller
                    .getViewHolder()
                    .getItemEditPinCode();
            if(itemEdit != null) {
                itemEdit.requestFocus();
            }
        }
        // Runs in both cases, so PIN entry is hidden explicitly whenever no verification is
        // pending.
        controller.onShowPinCodeInput(needPinInput);


    }
}
