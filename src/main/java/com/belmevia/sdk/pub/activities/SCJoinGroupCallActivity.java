/*
 * Lets the user join a group call with video or audio. On creation it reads the group id and an
 * optional layout from the intent, shows the group's display name, and binds a two-item choice
 * list to a list view. Picking an item starts the call through the call manager and closes the
 * activity.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.Validate;

public class SCJoinGroupCallActivity extends Activity {

    private TextView    _textName;
    private ListView    _listChoices;
    /**
     * Group id from the intent. It is required, and it serves both for the name lookup and as the
     * call target.
     */
    private String      _userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _userid = getIntent().getStringExtra("com.belmevia.sdk.data_groupid");
        int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
        // Zero means no custom layout was given, so the default group-detail layout is used. In
        // either case the title and list views are then looked up by the same ids.
        layout = layout == 0 ? R.layout.sc_group_detail : layout;
        Ln.d("fc_tmp", "SCJoinGroupCallActivity.onCreate() - userid: %s", _userid);
        Validate.notNull(_userid, "User ID must not be null!");
        setContentView(layout);
        onInitChildren();
    }
    
    protected void onInitChildren() {
        _textName = (TextView)  findViewById(R.id.sc_groupcall_join_title);
        _listChoices = (ListView)findViewById(R.id.sc_groupcall_join_list);
        SCBaseDecorator.setText(_textName, getGroupName());
        onInitChoiceList();
    }
    
    private void onInitChoiceList() {
        SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(this);
        builder.addItem(
                R.string.sc_dlg_join_groupcall_video, 
                0, 
                0,
                new Runnable() {
                    @Override
                    public void run() {
                        // The two call items differ only in the first boolean flag, which is true
                        // here for video and false in the audio item.
                        CallManager.getInstance().rawCall(SCJoinGroupCallActivity.this, _userid, true, true);
                        SCJoinGroupCallActivity.this.finish();
                    }
                });
        builder.addItem(
                R.string.sc_dlg_join_groupcall_audio, 
                0, 
                0,
                new Runnable() {
                    @Override
                    public void run() {
                        CallManager.getInstance().rawCall(SCJoinGroupCallActivity.this, _userid, false, true);
                        SCJoinGroupCallActivity.this.finish();
                    }
                });
        builder.bindList(this, _listChoices, R.layout.sc_std_one_line_list_row);
    }
    
    protected String getGroupName() {
        // The name falls back to the raw group id when no stored friend matches or when the lookup
        // throws.
        String name = _userid;
        try  {
            SCFriendData friend = SCFriendData.dao().queryForId(_userid);
            if(friend != null) {
                name = friend.getManager().getDisplayName();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }
}
