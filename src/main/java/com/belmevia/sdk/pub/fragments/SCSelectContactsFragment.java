/*
 * Hosts a contact-picking screen whose chosen entries live in the shared SCSelectionManager under
 * a selection key passed in the arguments. onCreate reads and checks the key, then empties that
 * selection, so the screen starts with nothing chosen. The controller is built with the same key.
 * The save menu item asks the controller to commit, the controller answers with a
 * FriendSelectionCommit event, and the fragment turns the stored selection into a string-array
 * extra set as the activity's OK result.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsController;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Set;

public class SCSelectContactsFragment extends SCBaseFragment<ISelectContactsController, SCSelectContactsFragment.Callbacks> {
    /**
     * Set in onCreate and used by both the controller factory and createResult. It names the
     * SCSelectionManager entry this screen fills and reads.
     */
    private String _selKey;

    /**
     * A layout of 0 puts no layout entry in the bundle. selKey is stored even if it is null or
     * empty, and is only checked later in onCreate.
     */
    public static SCSelectContactsFragment create(String selKey, int layout){

        Bundle args = new Bundle();
        args.putString("com.belmevia.sdk.sel_key_friends", selKey);
        if (layout != 0)
            args.putInt("com.belmevia.sdk.layout", layout);
        SCSelectContactsFragment f = new SCSelectContactsFragment();
        f.setArguments(args);
        return f;
    }

    public static interface Callbacks extends IFragmentCallbacks {
    }

    public SCSelectContactsFragment() {
        super(Callbacks.class);
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_select_contacts;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _selKey = getArguments().getString("com.belmevia.sdk.sel_key_friends");
        // A null or empty key stops creation with an exception, so no controller is ever built
        // without a key.
        if(StringExtra2.isEmpty(_selKey)){
            throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
        }
        // Drops any entries already stored under this key, so the result holds only what is chosen
        // on this screen.
        SCSelectionManager.instance().clear(_selKey);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sc_menu_select_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item does not close anything itself. It only triggers the commit, and the
        // resulting controller event sets the activity result.
        if(item.getItemId() == R.id.menu_save){
            getController().commitSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onControllerEvent(SCBaseControllerEvent e) {
        Ln.d("fc_tmp", "SelectContactsSFragment.onMediatorEvent() - %s", e);

        switch (e.getEventType()) {
            // The braces scope the case block, and the break after it keeps the commit case from
            // running the default branch as well.
            case FriendSelectionCommit: {
                onSelectionCommitted((SCSelectionCommitEvent) e);
            }
            break;
            default:
                super.onControllerEvent(e);
        }
    }

    /**
     * Sets RESULT_OK with the selection but does not finish the activity. Subclasses can override
     * this to change what is returned.
     */
    protected void onSelectionCommitted(SCSelectionCommitEvent e) {
        Intent intent = createResult();
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Final, so subclasses change controller construction only through the three-argument
     * overload, which receives the stored key.
     */
    @Override
    final protected ISelectContactsController onCreateController(View root,
                                                                 SCViewDescription viewDesc) {
       return onCreateController(root, viewDesc, _selKey);
    }


    protected ISelectContactsController onCreateController(View root,
                                                                 SCViewDescription viewDesc, String selKey) {
        return new SCSelectContactsController(root, viewDesc, null, selKey);
    }


    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().selectContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Copies the selection into a String array under "fc_result_selection"; a set of 3 ids becomes
     * a String[3] in the set's iteration order. When no selection is stored, the intent carries no
     * extra, so readers must treat a missing extra as an empty result.
     */
    private Intent createResult() {
        Intent intent = new Intent();
        Set<String> selection = SCSelectionManager.instance().getSelection(_selKey);
        Ln.d("fc_tmp", "SelectContactsFragment.createResult() - size: %d", selection != null ? selection.size(): 0);
        if(selection != null){
            intent.putExtra("fc_result_selection", selection.toArray(new String[selection.size()]));
        }
        return intent;
    }

}
