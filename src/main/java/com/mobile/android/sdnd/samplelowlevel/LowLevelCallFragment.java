/*
 * Places and ends audio or video calls through SCCoreFacade and shows the live call status. The
 * callee comes either from typing in the edit field or from SCPickNumberActivity, whose pick
 * reaches this fragment through the SDK event bus; both paths write _userid, which getUserId
 * prefers over the raw field text. The fragment subscribes to the bus in onActivityCreated and
 * unsubscribes in onDestroy, and both event handlers run on the main thread so they can touch
 * views. Calls and hangups run as SimpleAsyncTask background work.
 */
package com.mobile.android.sdnd.samplelowlevel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCPickNumberActivity;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.util.LogUtil;
import com.mobile.android.sdnd.util.Str;

public class LowLevelCallFragment extends Fragment {

    /**
     * Tag extra handed to SCPickNumberActivity together with the layout it should inflate.
     */
    private static final String PICK_NUMBER_TAG = "com.mobile.android.sdnd.LOWLEVEL_CALL_PICK_NUMBER";

    public static LowLevelCallFragment create(){
        return new LowLevelCallFragment();
    }

    private EditText            _editCallee;
    private View                _btnChoose;
    private View                _btnAudioCall;
    private View                _btnVideoCall;
    private View                _btnHangup;
    private TextView            _txtCallStatus;
    /**
     * Id actually dialed when non-empty; it can differ from the field text, since after a pick the
     * field shows the friend's name while this holds the number.
     */
    private String              _userid;
    /**
     * When true, the next text change is swallowed: the flag resets and _userid is left as it was.
     */
    private boolean             _calleChangedByCode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_lowlevel_call, container, false);
        onInitChildren(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the onEvent handlers below; the matching unsubscribe is in onDestroy, so the
        // bus stops delivering once the fragment is destroyed.
        SCCoreFacade.instance().subscribe(this);
        if(!SCCoreFacade.isOnline()){
            LogUtil.postError("You should login first!");
        }
    }

    @Override
    public void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    private void onInitChildren(View v){
        _editCallee     = (EditText)v.findViewById(R.id.app_lowlevel_call_edit_callee);
        _btnChoose      = v.findViewById(R.id.app_lowlevel_call_btn_choose);
        _btnAudioCall   = v.findViewById(R.id.app_lowlevel_call_btn_audio);
        _btnVideoCall   = v.findViewById(R.id.app_lowlevel_call_btn_video);
        _btnHangup      = v.findViewById(R.id.app_lowlevel_call_btn_hangup);
        _txtCallStatus  = (TextView)v.findViewById(R.id.app_lowlevel_call_status);

        _btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFriend();
            }
        });

        _btnAudioCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call(getUserId(), false);
            }
        });

        _btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call(getUserId(), true);
            }
        });

        _btnHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hangup();
            }
        });

        _editCallee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Ln.d("c2app", "LowLevelCallFragment.afterTextChanged() - changed by code: %b", _calleChangedByCode);
                if(_calleChangedByCode){
                    _calleChangedByCode = false;
                }else{
                    // Any typed change replaces a picked id, so editing the field after a pick
                    // dials the text as typed.
                    _userid = editable.toString();
                }
            }


        });

    }

    private String getUserId(){
        // Uses _userid when set, otherwise the field text; if both are empty, call() rejects the
        // empty id and logs an error.
        return !Str.isEmpty(_userid) ? _userid : _editCallee.getText().toString();

    }

    private void call(final String userid, final boolean isVideo) {
        if(Str.isEmpty(userid)){
            LogUtil.postError("Unable to call - userid is empty");
        }else{
            new SimpleAsyncTask<Boolean>(getActivity(), 0){

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The group lookup runs inside doInBackground along with the call itself,
                    // keeping both off the main thread.
                    boolean isGroup = SCFriendManager.isGroup(userid);
                    LogUtil.postLog("Calling %s, isVideo: %b, isGroup: %b", userid, isVideo, isGroup);
                    return SCCoreFacade.instance().call(userid, isVideo, isGroup);
                }
            }.execute();
        }
    }

    private void hangup(){
        new SimpleAsyncTask<Boolean>(getActivity(), 0){
            @Override
            protected Boolean doInBackground(Void... voids) {
                LogUtil.postLog("Hangup");
                SCCoreFacade.instance().hangup();
                // The outcome of hangup is not inspected; the task reports true every time.
                return true;
            }
        }.execute();
    }

    private void selectFriend(){

        Intent intent = new Intent(getActivity(), SCPickNumberActivity.class);
        intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_picknumber);
        intent.putExtra("com.belmevia.sdk.tag", PICK_NUMBER_TAG);
        // Plain startActivity with no result callback: the pick comes back only through the
        // SCPickNumberEvent handler below.
        startActivity(intent);

    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCPickNumberEvent evt){
        LogUtil.postLog("Picked friend: %s", evt.getNumber());
        // Order matters: setText fires afterTextChanged, which with the flag false stores the name
        // in _userid; the next line then overwrites it with the number. Picking name N with number
        // 123 leaves the field showing N and _userid holding 123.
        _editCallee.setText(evt.getName());
        _userid = evt.getNumber();

    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCallEvent evt){
        // Produces text of the form "<status> (interlocutor: <userid>)" from the event's two
        // fields.
        _txtCallStatus.setText(evt.getStatus() + " (interlocutor: " + evt.getUserid() + ")");
    }
}
