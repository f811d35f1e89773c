package com.belmevia.sdk.pub.viewbinder;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindAnim;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnCheckedChange;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnLongClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnTouch;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindTextWatcher;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * SCViewBider is a View binding framework for Android activity developers. It eleminates the pain of eighter using 
 * the wonderful but somewhat limited library "ButterKnife" or writing the same repetitive code fragments especially 
 * for novice Android developers. 
 * <p>
 * All pain points of creating and handling booring UI bindings to code members are taken away by some Java annotations 
 * and calling the SCViewBinder.bind() method. When this is executed all annotated members are bound to their appropriate values.
 * The following methods and fields can be bound to. (Note: "view" refers to the context's view passed to the
 * bind method.)
 * <ul>
 * <li><code>{@value SCBindOnClick @SCBindOnClick(id)}</code> - onClick methods for view items specified by their id.</li>
 * <li><code>{@value SCBindOnCheckedChange SCBindOnCheckedChange(id)}</code> - onChekcChanged methods for view items 
 * specified by their id.</li>
 * <li><code>{@value SCBindOnLongClick @SCBindOnLongClick(id)}</code> - onLongClick methods for view items specified by their id.</li>
 * <li><code>{@value SCBindOnTouch @SCBindOnTouch(id)}</code> - onTouch methods for view items specified by their id.</li> 
 * <li><code>{@value @SCBindView SCBindView(id)}</code> - view items specified by their id.</li>
 * <li><code>{@value @SCBindAnim SCBindAnim(id)}</code> - animation items specified by their id.</li>
 * </ul>
 *  
 * @see SCBindAnim
 * @see SCBindOnCheckedChange
 * @see SCBindOnClick
 * @see SCBindOnLongClick
 * @see SCBindOnTouch
 * @see SCBindView
 *  
 */
public class SCViewBinder {
	/**
	 * Constructs a new {@link SCViewBinder} instance
	 * @see SCViewBinder
	 */
	public SCViewBinder(){
	}

	/**
	 * Bind the given activity to it's annotated items in it's view see {@link SCBindAnim}, {@link SCBindOnCheckedChange},
	 * {@link SCBindOnClick},	{@link SCBindOnLongClick}, {@link SCBindOnTouch}, {@link SCBindView}.
	 * @param activity The activity to apply view bindings.
	 */
	public void bind(Activity activity){		
		// android.R.id.content is the frame that holds the layout set with setContentView, so call
		// this only after setContentView; before that the annotated ids are not found and every
		// binding is skipped with a warning.
		bind(activity.findViewById(android.R.id.content), activity);
	}
	

	
	/**
	 * Bind the given controller object to it's annotated items in the given view see 
	 * {@link SCBindOnCheckedChange}, {@link SCBindOnClick},	{@link SCBindOnLongClick}, 
	 * {@link SCBindOnTouch}, {@link SCBindView}.
	 * @param view The contexts's view to apply view bindings.
	 * @param controller The controller to apply view bindings.
	 */
	public void bind(View view, Object controller){
		Validate.notNull(view, "view must not be null");
		Validate.notNull(controller, "controller must not be null!");

		// Reflection results are cached per controller class, not per instance. A second
		// controller of the same class reuses the scanned fields and methods and only repeats the
		// findViewById and listener work.
		Class<?> clazz = controller.getClass();
		_data = SCViewBinderCache.instance().get(clazz);
		if(_data==null){
			_data = new SCViewBinderStruct(view, controller);
			SCViewBinderCache.instance().put(clazz, _data);
		}
		
		// View and animation fields are assigned before any listener is attached, so a handler
		// firing later already sees its fields set.
		bindView(view, controller);
		bindAnimation(view, controller);
		bindOnClick(view, controller);
		bindOnLongClick(view, controller);
		bindOnTouch(view, controller);
		bindOnCheckChange(view, controller);
		bindTextWatcherFields(view, controller);
		bindTextWatcherMethods(view, controller);
		
		Ln.d("c2app", "SCViewBindler.bind() - controller: %s, data: %s", 
				controller, 
				_data);
	}
	
	// Private members
	// ---------------------------------------------------------------------------------
	private SCViewBinderStruct _data;
	
	// Private methods
	// ---------------------------------------------------------------------------------
	private void bindTextWatcherMethods(View view, final Object controller) {
		// Each watcher calls the annotated method with the new text as one String, after every
		// edit. The method must take a single String-compatible parameter or none; otherwise
		// invoke logs a parameter mismatch and skips the call.
		for(final SCItemAndAnnotation<Method> cur : _data.textWatcherMethods){
			final int id = ((SCBindTextWatcher)cur.annotation).value();
			final View target = view.findViewById(id);
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindTextWatcherMethods() - No item found with id: %s, controller: %s", 
						getResourceName(id),
						controller);
				continue;
			}
			// Validate.isTrue(false, ...) is used as an unconditional failure carrying the
			// message; the cast below relies on it not returning.
			if(!(target instanceof TextView)){
				Validate.isTrue(false, String.format("Bound view %s must be of type TextView, but is %s", 
						getResourceName(id), 
						target.getClass().getName()));
			}

			TextView tv = (TextView)target;
			tv.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					SCViewBinderUtil.invoke(cur.item, controller, s.toString());
				}
			});
			
		}
	}

	private void bindTextWatcherFields(View view, final Object controller) {
		for(final SCItemAndAnnotation<Field> cur : _data.textWatcherFields){
			// This is checked before the view lookup, so a field of the wrong type fails
			// validation even when its view is absent. Because String is final, only String fields
			// pass.
			SCViewBinderUtil.ensureFieldType(cur.item, String.class);
			final int id = ((SCBindTextWatcher)cur.annotation).value();
			final View target = view.findViewById(id);
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindTextWatcherFields() - No item found with id: %s, controller: %s", 
						getResourceName(id),
						controller);
				continue;
			}
			if(!(target instanceof TextView)){
				Validate.isTrue(false, String.format("Bound view %s must be of type TextView, but is %s", 
						getResourceName(id), 
						target.getClass().getName()));
			}

			TextView tv = (TextView)target;
			tv.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit overwrites the field with the full current text. Errors from
					// setting the field are printed and swallowed, so typing never throws into the
					// UI.
					try {
						cur.item.setAccessible(true);
						cur.item.set(controller, s.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}		
	}

	private void bindView(View view, Object controller) {
		for(SCItemAndAnnotation<Field> cv : _data.views){
			int id = ((SCBindView)cv.annotation).value();
			View target = view.findViewById(id);
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindView() - No item found with id: %s, controller: %s", 
						getResourceName(id),
						controller);
				continue;
			}
			try {
				// setAccessible lets private annotated fields be assigned. A missing view leaves
				// the field at its previous value, which is null on first bind.
				cv.item.setAccessible(true);
				cv.item.set(controller, target);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private void bindAnimation(View view, Object controller) {
		for(SCItemAndAnnotation<Field> cv : _data.animations){
			int id = ((SCBindAnim)cv.annotation).value();
			// The annotation value is an animation resource id, not a view id. It is loaded from
			// the bound view's context, not from the root of the controller.
			Animation anim = AnimationUtils.loadAnimation(view.getContext(), id);
			if(anim==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindAnimation() - No animation found with id: %s, controller: %s", 
						getResourceName(id),
						controller);
				continue;
			}
			try {
				cv.item.setAccessible(true);
				cv.item.set(controller, anim);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}			
		}
	}

	private void bindOnClick(View view, final Object controller) {
		for(final SCItemAndAnnotation<Method> oc : _data.onClickMethods){
			int id = ((SCBindOnClick)oc.annotation).value();
			View target = view.findViewById(id);  
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindOnClick() - No item found with id: %s, controller: %s", 
						getResourceName(id),
						controller);
				continue;
			}
			target.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler receives the clicked view. A handler with no parameters is
					// called with no arguments instead.
					SCViewBinderUtil.invoke(oc.item, controller, v);
				}
			});
		}
	}

	private void bindOnLongClick(View view, final Object controller) {
		for(final SCItemAndAnnotation<Method> oc : _data.onLongClickMethods){
			int id = ((SCBindOnLongClick)oc.annotation).value();
			View target = view.findViewById(id);  
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindOnLongClick() - No item found with id: %s, controller: %s", 
						C2CallSdk.context().getResources().getResourceName(id),
						controller);
				continue;
			}
			target.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A Boolean result is passed through. Anything else counts as consumed: a void
					// method returns null, a parameter mismatch returns null, and both give true.
					// If the call throws, invoke returns Boolean false, so the long click is not
					// consumed.
					Object ret = SCViewBinderUtil.invoke(oc.item, controller, v);
					if(ret instanceof Boolean){
						return (Boolean)ret;
					}
					return true;
				}
			});
		}
	}

	private void bindOnTouch(View view, final Object controller) {
		for(final SCItemAndAnnotation<Method> oc : _data.onTouchMethods){
			int id = ((SCBindOnTouch)oc.annotation).value();
			View target = view.findViewById(id);  
			if(target==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindOnTouch() - No item found with id: %s, controller: %s", 
						C2CallSdk.context().getResources().getResourceName(id),
						controller);
				continue;
			}
			target.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The same rule applies as for long clicks. Returning true here consumes the
					// touch stream, so a click listener on the same view will not see the gesture.
					Object ret = SCViewBinderUtil.invoke(oc.item, controller, v, event);
					if(ret instanceof Boolean){
						return (Boolean)ret;
					}
					return true;
				}
			});
		}
	}

	private void bindOnCheckChange(View view, final Object controller) {
		for(final SCItemAndAnnotation<Method> oc : _data.onCheckedChangeMethods){
			int id = ((SCBindOnCheckedChange)oc.annotation).value();
			// The view with this id must be a CompoundButton; any other view type throws
			// ClassCastException here rather than logging a warning.
			CompoundButton cb = (CompoundButton) view.findViewById(id);  
			if(cb==null){
				Ln.w("c2app", "* * * Warning: SCViewBindler.bindOnCheckChange() - No item found with id: %s, controller: %s", 
						C2CallSdk.context().getResources().getResourceName(id),
						controller);
				continue;
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SCViewBinderUtil.invoke(oc.item, controller, buttonView, isChecked);
				}
			});
		}
	}
	
	/**
	 * Resolves through the SDK's global context rather than the bound view's context, so the id
	 * must belong to that context's resources.
	 */
	private static String getResourceName(int id){
		return C2CallSdk.context().getResources().getResourceName(id);
	}
}
