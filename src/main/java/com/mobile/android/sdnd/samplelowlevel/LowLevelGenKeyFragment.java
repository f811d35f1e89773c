/*
 * Lets the user create or delete the SDK keypair for the signed-in account and shows its
 * fingerprint. Both buttons run the SCSecurityFacade call in a SimpleAsyncTask; each onSuccess
 * re-reads the fingerprint and rewrites the label, while onFailure only posts an error. The label
 * is also filled once while the view is built, so it reflects a key that already exists.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.LogUtil;
import com.mobile.android.sdnd.util.Str;

import java.security.KeyPair;

public class LowLevelGenKeyFragment extends Fragment {

    private static final String PICK_NUMBER_TAG = "com.mobile.android.sdnd.LOWLEVEL_MSG_PICK_NUMBER";

    public static LowLevelGenKeyFragment create(){
        return new LowLevelGenKeyFragment();
    }

    private View         _btnGenKey;
    private View         _btnDelKey;
    private TextView     _txtFingerprint;
    private TextView     _txtInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_lowlevel_keygen, container, false);
        onInitChildren(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!SCCoreFacade.isOnline()){
            LogUtil.postError("You should login first!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onInitChildren(View v){
        _btnGenKey      = v.findViewById(R.id.app_lowlevel_genkey_btn_genkey);
        _btnDelKey      = v.findViewById(R.id.app_lowlevel_genkey_btn_delkey);
        _txtFingerprint = (TextView)v.findViewById(R.id.app_lowlevel_genkey_txt_fingerprint);
        _txtInfo        = (TextView)v.findViewById(R.id.app_lowlevel_genkey_txt_info);

        // Lets the info text scroll within its own bounds once it grows past the view's height.
        _txtInfo.setMovementMethod(new ScrollingMovementMethod());

        _btnGenKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateKey();
            }
        });

        _btnDelKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteKey();
            }
        });


        // Runs on the main thread while the view is built, so this first getFingerprint call is
        // synchronous.
        updateFingerprint();

    }

    private void updateFingerprint(){
        // Length of the fingerprint shown in the label; the log in generateKey passes -1
        // instead.
        final int fingerprintLength = 8;
        String fingerprint =  SCSecurityFacade.instance().getFingerprint(fingerprintLength);
        // An empty result means no key and picks the no-key string; the empty fingerprint is still
        // passed as its format argument.
        String msg = !Str.isEmpty(fingerprint)
                ? getString(R.string.app_lowlevel_genkey_fingerprint, fingerprint)
                : getString(R.string.app_lowlevel_genkey_no_keyt, fingerprint);
        _txtFingerprint.setText(msg);
    }

    private void generateKey(){
        new SimpleAsyncTask<KeyPair>(getActivity(), 0){

            @Override
            protected KeyPair doInBackground(Void... voids) {
                LogUtil.postLog("Generating new keypair for this user....");
                // Runs off the main thread; onSuccess does not use the returned KeyPair and reads
                // the fingerprint back from the facade instead.
                return SCSecurityFacade.instance().generateKeypair(getActivity(), true);
            }

            @Override
            protected void onSuccess(KeyPair result) {
                LogUtil.postLog("New keypair: %s", SCSecurityFacade.instance().getFingerprint(-1));
                // Refreshing the label is what shows the new shortened fingerprint to the user.
                updateFingerprint();
            }

            @Override
            protected void onFailure() {
                LogUtil.postError("Generating keypair failed");
            }
        }.execute();

    }

    private void deleteKey(){
        new SimpleAsyncTask<Boolean>(getActivity(), 0){
            @Override
            protected Boolean doInBackground(Void... voids) {
                LogUtil.postLog("Deleting keypair for this user....");
                // The Boolean result is passed to onSuccess but not read there.
                return SCSecurityFacade.instance().deleteAndUpdateKeypair(getActivity());
            }

            @Override
            protected void onSuccess(Boolean result) {
                LogUtil.postLog("Deleting keypair for this user.... - done.");
                // Re-reads the fingerprint so the label matches whatever key the facade holds
                // after deletion.
                updateFingerprint();
            }

            @Override
            protected void onFailure() {
                LogUtil.postError("Deleting keypair failed");
            }
        }.execute();
    }
}
