package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.adapter.RunnableListAdapter;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.util.Validate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A simple dialog that shows a list of choices. Use this class to create your own choice dialogs.
 */
public class SCChoiceDialog extends Dialog {

	// ====================================================================================================
	// CONSTRUCTOR
	// ====================================================================================================
	/**
	 * Constructor 
	 * @param context Android (activity) context.
	 * @param title Title for this dialog. Leave null if you don't want to have a title.
	 * @param listData Data for the internal list. Proved a HashMap to initialize data.
	 * @param runnables Runnables for each list entry (e.g. list item click handler). The length must be
	 * exactly the length of the listData!
	 */
	public SCChoiceDialog(Context context, String title, ArrayList<HashMap<String, Object>> listData, List<Runnable> runnables) {
		this(context, title, R.layout.sc_std_two_line_row, listData, runnables);
	}
	
	/**
	 * Constructor 
	 * @param context Android (activity) context.
	 * @param title Title for this dialog. Leave null if you don't want to have a title.
	 * @param listLayout Layout definition (as Android) for a internal list entry. 
	 * @param listData Data for the internal list. Proved a HashMap to initialize data.
	 * @param runnables Runnables for each list entry (e.g. list item click handler). The length must be
	 * exactly the length of the listData!
	 */
	public SCChoiceDialog(Context context, String title, int listLayout, ArrayList<HashMap<String, Object>> listData, List<Runnable> runnables) {
		// The dialog always uses the AppThemeDialog style, whatever the title.
		super(context, R.style.AppThemeDialog);
		
		// With no title, the title bar is removed and the window background is made fully
		// transparent. requestFeature must run before setContentView or Android throws.
		if(StringExtra2.isEmpty(title)) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.sc_dialog_choice);
		} else  {
			setTitle(title);
			setContentView(R.layout.sc_dialog_choice_with_title);
		}
		setCancelable(true);
		// This must follow setContentView, because it looks up views in the inflated layout.
		// initList in turn needs the _list that initChildren assigns.
		initChildren();
        initList(listLayout, listData, runnables);
	}

	// ====================================================================================================
	// ATTRIBUTES
	// ====================================================================================================		
	private Button _buttonCancel;
	private ViewGroup _sectionButton;
	private ListView _list;	
	private boolean _cancelClicked = false;
	private final Set<Integer> _itemMask = new TreeSet<Integer>();
	
	/**
	 * Collects rows and their runnables in two parallel lists. Each addItem appends to both or to
	 * neither, so index i of _listData always belongs to index i of _runnables.
	 */
	public static class Builder {
		public Builder(Context context, int lineLayout) {
			Validate.notNull(context,"Context must not be null!");
			// The context is held weakly so the builder does not keep an activity alive. Once it
			// is collected, addItem calls are silently ignored and build returns null.
			_context = new WeakReference<Context>(context);
			_lineLayout = lineLayout;
		}
		
		public Builder(Context context) {
			this(context, R.layout.sc_std_two_line_row);
		}

		public Builder addItems(SCDialogItem[] items) {
			for(SCDialogItem item : items) {
				addItem(item.title, item.summary, item.image, item.runnable);
			}
			return this;
		}
		
		public Builder addItem(SCDialogItem item) {
			return addItem(item.title, item.summary, item.image, item.runnable);
		}
		
		/**
		 * A resource id of 0 means "no text" and stores null instead of being resolved. The image
		 * entry is an Integer resource id here and a Drawable in the Drawable overloads.
		 */
		public Builder addItem(int titleResId, int summaryResId, int imageResId, Runnable runnable) {
			Context ctx = _context.get();
			if(ctx == null) {
				return this;
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", titleResId !=0 ? ctx.getString(titleResId) : null);
			data.put("summary", summaryResId != 0 ? ctx.getString(summaryResId) : null);
			data.put("image", imageResId);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}
		
		public Builder addItem(int titleResId, int summaryResId, Drawable image, Runnable runnable) {
			Context ctx = _context.get();
			if(ctx == null) {
				return this;
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", titleResId !=0 ? ctx.getString(titleResId) : null);
			data.put("summary", summaryResId != 0 ? ctx.getString(summaryResId) : null);
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}
		
		public Builder addItem(String title, String summary, int imageResId, Runnable runnable) {
			Context ctx = _context.get();
			if(ctx == null) {
				return this;
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title);
			data.put("summary", summary);
			data.put("image", imageResId);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}
		
		public Builder addItem(String title, String summary, Drawable image, Runnable runnable) {
			Context ctx = _context.get();
			if(ctx == null) {
				return this;
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title);
			data.put("summary", summary);
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}
		
		/**
		 * With a null title, the title-less layout and transparent background are used.
		 */
		public SCChoiceDialog build() {
			return build(null);
		}

		
		public SCChoiceDialog build(String title) {
			Context ctx =_context.get();
			return ctx == null ? null : new SCChoiceDialog(ctx, title, _lineLayout, _listData, _runnables);
		}
		
		public void bindList(Context context, ListView list) {
			bindList(context, list, R.layout.sc_std_two_line_row);
		}
		
		/**
		 * This binds the items to a list outside any dialog. Unlike clicks inside the dialog,
		 * nothing is dismissed after the runnable runs.
		 */
		public void bindList(Context context, final ListView list, int lineLayout) {
			 list.setAdapter(new RunnableListAdapter(context, lineLayout, _listData, _runnables));
			 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				 @Override
				 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 // A row added with a null runnable is clickable but does nothing.
					 Runnable r = (Runnable)((RunnableListAdapter)list.getAdapter()).getItem(position);
					 if(r != null)
						 r.run();
				 }
			 });
			 
		}
		
		private final ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>(); 
		private final List<Runnable> _runnables = new ArrayList<Runnable>();
		private final WeakReference<Context> _context;
		private final int _lineLayout;
	}
	
	// ====================================================================================================
	// PUBLIC METHODS
	// ====================================================================================================	
	/**
	 * Show / hide the button section
	 * @param visible
	 */
	public void showButtonSection(boolean visible) {
		if(visible)
			_sectionButton.setVisibility(View.VISIBLE);
		else
			_sectionButton.setVisibility(View.GONE);
	}

	/**
	 * Check if cancel button has been pressed 
	 * @return
	 */
	public boolean isCancelClicked() {
		return _cancelClicked;
	}
		
	@Override
	public void show() {
		// This is reset on every show, so isCancelClicked only reports the current showing.
		_cancelClicked = false;
		super.show();
	}
	
	
	// ====================================================================================================
	// EXTENSION INTERFACE
	// ====================================================================================================	

	/**
	 * Called when the default cancel button has been clicked. You can overwrite this method to tweak the
	 * dialog behavior
	 */
	protected void onCancelClicked() {
		// The flag is set before dismiss, so dismiss listeners already see isCancelClicked as
		// true.
		_cancelClicked = true;
		dismiss();
	}
			
	// ====================================================================================================
	// PRIVATE METHODS
	// ====================================================================================================	 
	private void initChildren() {		
		// Both choice layouts must contain these ids, because initActionListeners uses the button
		// and the list without a null check.
		_buttonCancel = (Button)findViewById(R.id.view_dialog_choice_button_cancel);
		_sectionButton = (ViewGroup)findViewById(R.id.view_dialog_choice_section_button);
		_list = (ListView)findViewById(R.id.view_dialog_choice_list);		
		
		initActionListeners();
	}
	
	private void initList(int layoutResId, ArrayList<HashMap<String, Object>> listData,
			List<Runnable> handlers) {
		if(_list !=null) {
			RunnableListAdapter adapter = new RunnableListAdapter(getContext(), layoutResId, listData,			
				handlers);
			_list.setAdapter(adapter);
		}
	}

	private void initActionListeners() {
		_buttonCancel.setOnClickListener(new OnButtonCancelClickListener());
		_list.setOnItemClickListener(new OnChoiceClickedListener());
	}
	
	
	// ====================================================================================================
	// INNER TYPES
	// ====================================================================================================	
	private class OnButtonCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onCancelClicked();			
		}			
	}
	
		
	private class OnChoiceClickedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null runnable just closes the dialog.
			Runnable r = (Runnable)((RunnableListAdapter)_list.getAdapter()).getItem(position);
			if(r != null)
				r.run();
			// The dialog always closes after a choice, but only after the runnable has run, so the
			// runnable still sees it showing.
			dismiss();
		}
		
	}
}
