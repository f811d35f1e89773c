/*
 * Shows a single-field text entry dialog whose positive button is enabled only while the current
 * text passes an optional Validator. Views are inflated and wired in the constructor. Every text
 * change re-runs validate(), which stores the result in state, toggles the positive button and
 * swaps an icon on the right of the field. Either button reports its action and the current text
 * to one DialogListener. The close button always dismisses; the positive button dismisses only
 * while closeOnPositive is true.
 */
package com.belmevia.sdk.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.lib.validation.Validator;

public class InputTextDialog extends Dialog {

	protected static final int acceptIconId = R.drawable.ic_sc_navigation_accept_green; 
	protected static final int invalidIconId = R.drawable.sc_std_validation_icon_invalid; 
	
	private final int inputType;
	private EditText inputField;
	private Button positiveButton;
	private Button negativeButton;

	private Validator validator;
	private boolean closeOnPositive = true;

	/**
	 * Replaced by the first validate() call in onCreate and again on every text change; updateIcon
	 * reads it.
	 */
	private ValidationResult state = new ValidationResult(false); 

	private Drawable acceptDrawable;
	private Drawable invalidDrawable;
	
	public InputTextDialog(Context context) {
		this(context, InputType.TYPE_CLASS_TEXT);
	}
	
	/**
	 * @param inputType : InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, ...
	 */
	public InputTextDialog(Context context, int inputType){
		super(context);
		this.inputType = inputType;
		// getDialogTitle() is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		setTitle(getDialogTitle());
		setContentView(R.layout.sc_std_input_text_dialog);
		// Binding happens in the constructor, so getInputField(), getText() and selectAll()
		// already work before the dialog is shown.
		bindViews();
	}

	private DialogListener listener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the button and icon for the initial text; without this the positive button keeps
		// its layout default until the first edit.
		validate();
	}

	protected String getDialogTitle(){
		return "Title";
	}
	
	private void bindViews() {
		this.inputField = (EditText)findViewById(R.id.std_input_text_dialog_edittext);
		this.positiveButton = (Button)findViewById(R.id.std_input_text_dialog_button_positive);
		this.negativeButton = (Button)findViewById(R.id.std_input_text_dialog_button_negative);
		
		inputField.setInputType(inputType);
		loadIcons();
		bindListeners();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputField, 0);
	}

	private void bindListeners() {
		positiveButton.setOnClickListener(new PositiveListener());
		negativeButton.setOnClickListener(new CloseListener());
		inputField.addTextChangedListener(new InputTextWatcher());
	}

	private void loadIcons(){
		acceptDrawable = 	getContext().getResources().getDrawable(acceptIconId);
		invalidDrawable = 	getContext().getResources().getDrawable(invalidIconId);
		sizeIcon(acceptDrawable);
		sizeIcon(invalidDrawable);
	}
	
	private void sizeIcon(Drawable icon){
		// Scales the icon to one text line and keeps its aspect ratio. A 20x30 icon on a 40 px
		// line gives scale 1.333, width round(26.67) = 27 and bounds 27x40. setCompoundDrawables
		// needs these bounds to draw the icon.
		float scale = (float)inputField.getLineHeight() / icon.getIntrinsicHeight();
		int iw = Math.round(icon.getIntrinsicWidth() * scale);
		int ih = inputField.getLineHeight();
		icon.setBounds(0, 0, iw, ih);
	}
	
	public void setValidator(Validator validator){
		// Takes effect at the next validate(), which runs in onCreate or on the next text change;
		// setting a validator later does not re-check the text already entered.
		this.validator = validator;
	}
	
	public String getText(){
		return inputField.getText().toString();
	}
	
	public EditText getInputField(){
		return inputField;
	}
	
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	private void notifyListener(DialogAction action){
		if(listener != null){
			listener.onDismiss(action, inputField.getText().toString());
		}
	}
	
	private void validate(){
		state = createState();
		positiveButton.setEnabled(state.isValid());
		updateIcon();
	}
	
	private void updateIcon(){
		// No validator means no icon is set. A state that is neither valid nor invalid leaves
		// whichever icon was set last.
		if(validator != null){
			if(state.isValid()){
				inputField.setCompoundDrawables(null, null, acceptDrawable, null);
			}
			else if(state.isInvalid()){
				inputField.setCompoundDrawables(null, null, invalidDrawable, null);				
			}
		}
	}
	
	public void selectAll(){
		inputField.setSelection(0, inputField.getText().length());		
	}
	
	
	private class PositiveListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The listener is notified before dismiss, so it receives the text as it was at click
			// time.
			notifyListener(DialogAction.Positive);
			if(closeOnPositive)
				dismiss();
		}
		
	}
	
	private class CloseListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			notifyListener(DialogAction.Close);
			dismiss();
		}
		
	}

	private class InputTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validate();
		}
		
	}
	
	protected ValidationResult createState(){
		
		// Without a validator any text, including an empty one, counts as valid and the positive
		// button stays enabled.
		return validator != null 
				? validator.validate(getText()) 
				: ValidationResult.VALID;
	}

	public void setCloseOnPositive(boolean closeOnPositive) {
		this.closeOnPositive = closeOnPositive;
	}
	
	
}
