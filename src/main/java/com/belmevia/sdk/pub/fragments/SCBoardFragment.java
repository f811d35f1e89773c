/*
 * Shows the board list for one user id, optionally filtered by an integer mask, and acts as its
 * own communication object towards the host activity. create packs the user id, mask and layout
 * into the arguments, onCreate copies them into fields, and onControllerPostCreate pushes them to
 * the controller once it exists. The fragment owns one activity-result dispatcher: that same
 * instance goes to the list-item controller factory and is returned from
 * onCreateResultDispactcher. The options menu offers clearing the history and toggling a filter
 * input.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IBoardFragmentCommunictation;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardFragment extends SCBaseFragment<IBoardController, SCBoardFragment.Callbacks> implements IBoardFragmentCommunictation{
	
	public static interface Callbacks extends IFragmentCallbacks{
		
		public void onRegisterBoardCommunictation(IBoardFragmentCommunictation comm);
	}
	
	/********************* Static ****************************/
	public static SCBoardFragment create(String userid, int layout){
		// This overload stores a mask of 0, and because 0 passes the ">= 0" test in
		// onControllerPostCreate, the controller is explicitly given mask 0.
		return create(userid, 0, layout);
	}
	
	public static SCBoardFragment create(String userid, int filterMask, int layout){
		final SCBoardFragment f = new SCBoardFragment();
		final Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.userid", userid);
		args.putInt("com.belmevia.sdk.filtermask", filterMask);
		args.putInt("com.belmevia.sdk.layout", layout);
		f.setArguments(args);
		return f;
	}

	/******************** Attributes ******************************/
	private String _userid;
	
	/**
	 * The value is -1 when arguments exist but carry no mask, and any negative value leaves the
	 * controller's filter mask untouched. With no arguments at all it stays at Java's default of
	 * 0, which is then applied.
	 */
	private int _filterMask;
	
	/**
	 * Created together with the fragment, so the item controller factory and
	 * onCreateResultDispactcher always share this one dispatcher.
	 */
	private final SCActivityResultDispatcher _resultDispatcher = new SCActivityResultDispatcher();

	/******************** Construction ****************************/
	public SCBoardFragment() {
		super(Callbacks.class);
		
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_board_part_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Without arguments both fields keep their Java defaults, so _userid is null and
		// _filterMask is 0.
		if(args != null){
			_userid = args.getString("com.belmevia.sdk.userid");
			_filterMask = args.getInt("com.belmevia.sdk.filtermask", -1);
		}
		
	}
	
	@Override
	protected IFragmentCommunication onCreateCommunication() {
		// The fragment itself serves as the communication object, and onBindCommunication gives
		// that same object to the activity's callbacks.
		return this;
	}
	
	@Override
	protected void onBindCommunication(Callbacks callbacks) {
		callbacks.onRegisterBoardCommunictation(this);
	}
	
	@Override
	protected IBoardController onCreateController(View view, SCViewDescription vd) {
		// The board controller receives the board description as vd, the list-item description
		// from the SDK, and a factory built around the shared _resultDispatcher. The last argument
		// is passed as null.
		return new SCBoardController(view, vd, C2CallSdk.instance().getVD().boardListItem(), new SCBoardListItemControllerFactory(_resultDispatcher), null);
	}
	
	@Override
	protected SCActivityResultDispatcher onCreateResultDispactcher() {
		return _resultDispatcher;
	}

	
	@Override
	protected void onControllerPostCreate(IBoardController ctrl) {
		super.onControllerPostCreate(ctrl);
		ctrl.setUserId(_userid);
		// For example, create(id, layout) stores 0, which is applied, while a bundle without the
		// mask key yields -1, which is skipped.
		if(_filterMask >= 0)
			ctrl.setFilterMask(_filterMask);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().board();
	}

	@Override
	public void setFilterByUserid(String userid) {
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Does not call super, so only the board's own menu resource is inflated here.
		inflater.inflate(R.menu.sc_menu_board, menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Ln.d("fc_tmp", "SCBoardFragment.onOptionsItemSelected() - %d", item.getItemId());
		// Item ids are looked up by resource name at runtime through ResourceHelper, not compared
		// with R.id constants.
		if(item.getItemId() == ResourceHelper.getResourceId("menu_clear")){
			getController().clearHistory();
			return true;
		}
		else if(item.getItemId() == ResourceHelper.getResourceId("menu_search")){
			getController().toggleFilterInput();
			// After the filter input is toggled, the activity's content root is invalidated and
			// laid out again so the change takes effect in the layout straight away.
			final View root = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			root.invalidate();
			root.requestLayout();
			return true;
		}
		else {
			// Items this fragment does not handle go to the base class.
			return super.onOptionsItemSelected(item);	
		}
	}
	
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}

	public String getUserid() {
		return _userid;
	}

}
