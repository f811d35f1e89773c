/*
 * Drives a group-detail screen around one SCFriendGroup. setData records ownership and whether the
 * group has a public key, redraws through the decorator, points a member-list loader at the group
 * and, when secure messaging is on, starts a background key sync. The view holder's name field,
 * call, video, message, edit and secure-checkbox controls are bound to handlers. Pressing edit
 * once puts the member list into Select mode, and pressing it again saves: a changed copy of the
 * group is sent in the background and replaces _data only after the service accepts it. Between
 * onCreate and onDestroy the controller listens on the core event bus for picture transfers of
 * this group.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.activities.resulthandlers.SCUserImageResultHandler;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCEditModusChangedEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IGroupDetailLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCGroupDetailLoaderHandler;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.groupdetail.decorator.IGroupDetailDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.decorator.SCGroupDetailDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.SCGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SCGroupDetailController extends SCBasePictureController<IGroupDetailViewHolder> implements
		IGroupDetailController {
	/**
	 * The group shown. It stays null until setData. onActivityResult, onPictureViewClick,
	 * refreshUserPicture and the wrapped-key task dereference it without a check, so they need
	 * setData to have run first.
	 */
	SCFriendGroup _data;
	/**
	 * setData calls decorate on this field without a null check, so setDecorator must not be given
	 * null if setData will run afterwards.
	 */
	private IGroupDetailDecorator _detailDecorator = new SCGroupDetailDecorator();
	private boolean _isEditing = false;
	/**
	 * Copied from the group's isOwner in setData. It gates the picture dialog and the visibility
	 * of the secure checkbox.
	 */
	private boolean _isModerator = false;
	private IGroupDetailLoaderHandler<?> _loaderHandler = null;
	/**
	 * True after setData when the group's public key is non-empty. enableSecureMessage sets it to
	 * the requested state before its task runs, and the task's failure path resets it to false.
	 */
	private boolean _isSecure = false;
	/**
	 * Each task field is non-null only while its task runs. Each start method drops a new request
	 * while its field is set, so at most one task of each kind runs at a time.
	 */
	private SimpleAsyncTask<Boolean> _enableSecureMessageTask;
	private SimpleAsyncTask<Boolean> _updateKeysTask;
	private AsyncTask<Void, Void, Boolean> _updateGroupTask;

	public SCGroupDetailController(View view, SCViewDescription viewDescription) {
		super(view, viewDescription);
	}

	public void setDecorator(IGroupDetailDecorator decorator) {
		_detailDecorator = decorator;
	}

	@Override
	public void setEditing(boolean value) {
		Ln.d("fc_tmp", "SCGroupDetailController.setEditing(%b)", value);
		// Only a real change touches the list mode and redraws, so repeated setEditing(true) calls
		// do not restart the loader.
		if (_isEditing != value) {
			_isEditing = value;
			updateAdapterModus();
			onEditModusChanged(value);
		}

	}

	/**
	 * Redraws through the decorator first, then tells the request listener, if one is set, with an
	 * SCEditModusChangedEvent. Subclasses can override this.
	 */
	protected void onEditModusChanged(boolean value) {
		if (_detailDecorator != null) {
			_detailDecorator.decorate(this);
		}

		if (getRequestListener() != null) {
			getRequestListener().onControllerEvent(new SCEditModusChangedEvent());
		}
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);

		// Subscribing lets the annotated onEvent methods receive download and upload events.
		// onDestroy unsubscribes.
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public void onDestroy() {
		// Running tasks are cancelled before the event subscription and the loader handler are
		// released.
		cancelTask(_enableSecureMessageTask);
		cancelTask(_updateKeysTask);
		cancelTask(_updateGroupTask);

		_updateKeysTask = null;
		_enableSecureMessageTask = null;
		_updateKeysTask = null;

		SCCoreFacade.instance().unsubscribe(this);

		if (_loaderHandler != null) {
			_loaderHandler.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void setData(SCFriendGroup data) {
		_data = data;
		if (_data != null) {
			Ln.d("fc_tmp", "SCGroupDetailController.setData() - group: %s", getData().toXml());
			_isModerator = getData().isOwner();
			// A group whose public key is empty counts as not secure.
			_isSecure = !StringExtra2.isEmpty(_data.getPublicKey());
			if (getViewHolder() != null) {
				// The checkbox is shown only to the owner. It may be hidden again below when
				// secure messaging is off.
				setVisibility(getViewHolder().getItemCheckboxSecure(), _isModerator);
			}
			_detailDecorator.decorate(this);
			// initLoaderHandler dereferences getViewHolder() unconditionally, so the view holder
			// must exist by this point.
			initLoaderHandler();

			if (SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context())) {
				// Runs on every setData while secure messaging is on, including the setData posted
				// after a successful updateGroup. asyncUpdateWrappedKeys itself skips groups this
				// user does not own.
				onUpdateWrappedKeys();

			} else {
				if (getViewHolder() != null) {
					setVisibility(getViewHolder().getItemCheckboxSecure(), false);
				}
			}
		}

	}

	protected void onUpdateWrappedKeys() {
		asyncUpdateWrappedKeys();
	}

	/**
	 * Calls SCFriendManager.updateWrappedKeys for _data on a background task. The success callback
	 * refreshes the friend list and shows a sync toast, and the failure callback shows the generic
	 * error toast.
	 */
	private void asyncUpdateWrappedKeys() {
		Ln.d("fc_tmp", "SCGroupDetailController.asyncSaveGroup()");

		// A request made while a sync is running is dropped, not queued.
		if (_updateKeysTask != null) {
			Ln.w("fc_tmp", "* * * Warning: SCGroupDetailController.asyncUpdateWrappedKeys() - updateKeysTask is already running");

		} else if (!_data.isOwner()) {
			Ln.d("fc_tmp", "SCGroupDetailController.asyncSaveGroup() - we are not the owner of this group");

		} else {
			cancelTask(_updateKeysTask);

			_updateKeysTask = new SimpleAsyncTask<Boolean>(getContext()) {

				@Override
				protected Boolean doInBackground(Void... params) {

					return SCFriendManager.updateWrappedKeys(_data);
				}

				@Override
				protected void onFailure() {
					ToastExtra.showToast(SCGroupDetailController.this.getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
				}

				@Override
				protected void onSuccess(Boolean data) {
					SCCoreFacade.instance().updateFriendList();
					ToastExtra.showToast(SCGroupDetailController.this.getContext(), R.string.sc_msg_synchronize_group_key_success, Toast.LENGTH_SHORT,
							Gravity.CENTER);
				}

				@Override
				protected void onFinished() {
					// Clearing the field here lets the next setData start a new sync.
					_updateKeysTask = null;

				}
			};
			_updateKeysTask.execute();

		}

	}

	@Override
	public boolean isEditing() {
		return _isEditing;
	}

	@Override
	public boolean isModerator() {
		return _isModerator;
	}

	/**
	 * The first call creates the handler through onCreateLoaderHandler and calls its onCreate.
	 * Later calls reuse the handler: they point it at the new group, reset it to Normal mode
	 * whatever _isEditing is, and restart it. Nothing happens when the holder has no member list.
	 */
	private void initLoaderHandler() {
		if (getViewHolder().getItemListMembers() != null) {
			if (_loaderHandler != null) {
				_loaderHandler.setGroup(_data);
				_loaderHandler.setListModus(SCListModus.Normal);
				_loaderHandler.restart();
			} else {
				if (getContext() instanceof ILoaderHandlerContext) {
					// Both providers look up the context and the list view on each call. The
					// handler therefore gets null for the list view once the view holder is gone.
					_loaderHandler = onCreateLoaderHandler(new ILoaderHandlerContextProvider() {

						@Override
						public ILoaderHandlerContext getLoaderActivity() {
							return (ILoaderHandlerContext) getContext();
						}

					}, new IListViewProvider() {

						@Override
						public ListView getListView() {
							return getViewHolder() != null ? getViewHolder().getItemListMembers() : null;
						}

					});
				} else {
					// The context must implement ILoaderHandlerContext. Otherwise the first
					// setData on a holder with a member list throws.
					throw new IllegalStateException(String.format("Your context \"%s\" must implement ILoaderHandlerContext",
							getContext()));
				}

				// An overriding onCreateLoaderHandler may return null, and then onCreate is
				// skipped.
				if (_loaderHandler != null) {
					_loaderHandler.onCreate();
				}
			}
		}
	}

	/**
	 * Subclass hook. The default builds member row controllers through a factory that uses the
	 * result dispatcher, and passes the factory's default view description.
	 */
	protected IGroupDetailLoaderHandler<?> onCreateLoaderHandler(ILoaderHandlerContextProvider provider,
			IListViewProvider listViewProvider) {
		SCGroupMemberListItemControllerFactory factory = new SCGroupMemberListItemControllerFactory(getResultDispatcher());

		return new SCGroupDetailLoaderHandler(getData(), provider, listViewProvider, factory,
				factory.getDefaultViewDescription());
	}

	@Override
	public SCFriendGroup getData() {
		return _data;
	}

	@Override
	public void onPictureViewClick(View v) {

		if (isModerator() && _isEditing) {
			// The temp file is named after the group id, e.g. id "g42" gives "g42.png".
			SCChoiceDialog dlg = onCreatePictureDialog(getData().getId() + ".png");
			if (dlg != null) {
				dlg.show();
			}
		} else {
			Ln.d("c2app", "SCGroupDetailController.onPictureViewClick() - not in edit mode!");
		}

	}

	protected SCChoiceDialog onCreatePictureDialog(String tempfileName) {
		return C2CallSdk.dialogFactory().createPhotoDialog(this, tempfileName);
	}

	@Override
	public void onEditGroupNameFocusChange(View v) {

	}

	@Override
	public void onEditGroupNameTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onButtonCallClick(View v) {
		call(false);
	}

	@Override
	public void onButtonVideoCallClick(View v) {
		call(true);
	}

	@Override
	public void onButtonMessageClick(View v) {
		sendMessage();
	}

	@Override
	public void onButtonEditClick(View v) {
		// The first press enters edit mode. The second press saves, and the save task leaves edit
		// mode when it completes.
		if (_isEditing) {
			save();
		} else {
			setEditing(true);
		}
	}

	@Override
	public void onCheckedChangedSecure(CompoundButton v) {
		// Reached only from real user presses, because the listener bound in onBindSecureMessage
		// filters on isPressed.
		enableSecureMessage(v.isChecked());
	}

	@Override
	public boolean isSecureMessage() {
		return _isSecure;
	}

	/**
	 * Queries the friend rows whose _id is among the group members. It returns false at the first
	 * row with an empty public key, and also when any exception is thrown. Members with no row are
	 * not checked, so an empty query result gives true.
	 */
	protected boolean checkEnableSecureMessage() {
		Ln.d("fc_tmp", "SCGroupDetailController.checkEnableSecureMessage()");
		boolean result = true;

		try {
			List<SCFriendData> members = SCFriendData.dao().queryBuilder().where().in("_id", _data.getMembers()).query();
			Ln.d("fc_tmp", "SCGroupDetailController.checkEnableSecureMessage() - members: %s", Arrays.toString(members.toArray()));
			for (SCFriendData member : members) {
				if (StringExtra2.isEmpty(member.getPublicKey())) {
					Ln.d("fc_tmp", "SCGroupDetailController.checkEnableSecureMessage() - no public key for: %s", member);
					return false;
				}
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;

	}

	@Override
	public void enableSecureMessage(boolean enabled) {
		Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - enabled : %b", enabled);
		if (_enableSecureMessageTask != null) {
			Ln.w("fc_tmp", "* * * Warning: SCGroupDetailController.enableSecureMessage() - enableSecurMessageTask is already running");

		} else {
			cancelTask(_enableSecureMessageTask);
			// Set before the background work so onSuccess can pick its toast from the requested
			// state.
			_isSecure = enabled;
			_enableSecureMessageTask = new SimpleAsyncTask<Boolean>(getContext(), 0L, null, null) {
				// Set only by the background check, so onFailure can choose between its two
				// toasts.
				private boolean _errorNotAllMembersSecure = false;

				@Override
				protected Boolean doInBackground(Void... params) {
					Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - doInBackground...");
					boolean result = true;

					// When enabling, every member row found must carry a public key. One empty key, or any
					// exception from the query, stops the toggle before the group is changed and
					// picks the "not all members secure" toast.
					if (enabled && !checkEnableSecureMessage()) {
						Ln.d("fc_tmp", "SCGroupDetailController.doInBackground() - checkEnableSecureMessage failed");
						_errorNotAllMembersSecure = true;
						result = false;

					} else {
						// The steps are chained. Only when enableSecurity succeeds on the
						// in-memory group is the group sent with updateFriendGroup. Only when that
						// succeeds is the group's own friend row given the new public key and
						// stored.
						result = _data.enableSecurity(enabled);
						String xml = _data.toXml();
						Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - checked: %b, setLockSuccess: %b, xml: %s", _isSecure, result, xml);

						if (result) {
							Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - updating group...");
							result = SCCoreFacade.instance().updateFriendGroup(_data);
							Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - updating group... - done");

							if (result) {
								SCFriendData user = null;
								try {
									// A SQLException leaves user null. The local store is then
									// skipped, but result stays true.
									user = SCFriendData.dao().queryForId(_data.getId());
								} catch (SQLException e) {
									e.printStackTrace();
								}
								Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - group user from db: %s", user);
								if (user != null) {
									user.setPublicKey(_data.getPublicKey());
									Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - insert group to database - key: %s", user.getPublicKey());
									user.getManager().storeAll(true);
								}
							}
						}
						Ln.d("fc_tmp", "SCGroupDetailController.enableSecureMessage() - doInBackground... done");

					}

					return result;
				}

				@Override
				protected void onFailure() {
					// For example, enabling with a member who has no key gives the long "not all
					// members secure" toast. Any other failure gives the unknown-error toast.
					int resId = _errorNotAllMembersSecure ? R.string.sc_groupdetail_not_all_members_secure : R.string.sc_msg_unknown_error;
					ToastExtra.showToast(SCGroupDetailController.this.getContext(), resId, Toast.LENGTH_LONG, Gravity.CENTER);

					// This happens even when a disable request failed: the flag becomes false and
					// the box is unchecked. The isPressed filter keeps this programmatic change
					// from starting a new task.
					_isSecure = false;
					if (getViewHolder() != null) {
						SCBaseController.setChecked(getViewHolder().getItemCheckboxSecure(), _isSecure);
					}
				}

				@Override
				protected void onSuccess(Boolean data) {
					// Enabling gives the generated-keypair toast, and disabling gives the
					// removed-keypair toast.
					int resId = _isSecure ? R.string.sc_msg_generated_keypair_success : R.string.sc_msg_removed_keypair_success;
					SCCoreFacade.instance().updateFriendList();
					ToastExtra.showToast(SCGroupDetailController.this.getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
				}

				@Override
				protected void onFinished() {
					// Clearing the field allows the next toggle. The lock is redrawn whether the
					// task succeeded or failed.
					_enableSecureMessageTask = null;
					if (_detailDecorator != null) {
						_detailDecorator.onDecorateSecureLock(SCGroupDetailController.this);
					}

				}

			};
			_enableSecureMessageTask.execute();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Requires _data. The group id is passed so the image result is stored for this group.
		String id = getData().getId();
		SCUserImageResultHandler.instance().onActivityResult(getContext(), getFragment(), requestCode, resultCode, data, id);
	}

	@Override
	public void save() {
		Ln.d("fc_tmp", "SCGroupDetailController.save()");

		asyncUpdateGroup();
	}

	@Override
	protected IGroupDetailViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
		return new SCGroupDetailViewHolder(view, viewDescription);
	}

	@Override
	protected void onBindViewHolder(IGroupDetailViewHolder itemHolder) {
		super.onBindViewHolder(itemHolder);

		onBindEditGroupName(itemHolder);
		onBindButtonCall(itemHolder);
		onBindButtonViedoCall(itemHolder);
		onBindButtonMessage(itemHolder);
		onBindButtonEdit(itemHolder);
		onBindSecureMessage(itemHolder);

	}

	protected void onBindSecureMessage(IGroupDetailViewHolder itemHolder) {
		Ln.d("fc_tmp", "SCGroupDetailController.onBindSecureMessage() - isSecureMessagingEnabled: %b", SCSecurityFacade.instance().isSecureMessagingEnabled(getContext()));
		// With secure messaging off, the checkbox is hidden and no listener is bound.
		if (!SCSecurityFacade.instance().isSecureMessagingEnabled(getContext())) {
			setVisibility(itemHolder.getItemCheckboxSecure(), false);

		} else {
			// The state is set before the listener is bound. The listener acts only when
			// buttonView.isPressed(), so a setChecked call from code never toggles security.
			setChecked(itemHolder.getItemCheckboxSecure(), _isSecure);
			bindCheckChangedListener(itemHolder.getItemCheckboxSecure(), new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Ln.d("fc_tmp", "SCGroupDetailController.onCheckedChanged() - checked: %b", isChecked);
					if (buttonView.isPressed()) {
						onCheckedChangedSecure(buttonView);
					}
				}
			});
		}
	}

	protected void onBindButtonEdit(IGroupDetailViewHolder itemHolder) {
		bindClickListener(itemHolder.getItemButtonEdit(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonEditClick(v);
			}
		});

	}

	protected void onBindEditGroupName(IGroupDetailViewHolder itemHolder) {
		bindTextWacther(itemHolder.getItemEditGroupName(), new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only logs whether the name is non-empty. No validation or button state is
				// applied.
				Ln.d("fc_tmp", "Title changed; is valid: %b", s.length() > 0);
				if (_isEditing) {
					Ln.d("fc_tmp", "* * * TODO: handle edit/save button state!");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	protected void onBindButtonCall(IGroupDetailViewHolder itemHolder) {
		bindClickListener(itemHolder.getItemButtonCall(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonCallClick(v);
			}
		});
	}

	protected void onBindButtonViedoCall(IGroupDetailViewHolder itemHolder) {
		bindClickListener(itemHolder.getItemButtonVideoCall(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonVideoCallClick(v);
			}
		});

	}

	protected void onBindButtonMessage(IGroupDetailViewHolder itemHolder) {
		bindClickListener(itemHolder.getItemButtonMessage(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonMessageClick(v);
			}
		});

	}

	@Override
	public void refreshUserPicture() {
		refreshUserPicture(true);
	}

	/**
	 * An empty image key gives the default picture. Otherwise the file name is the host part of
	 * the key URI, looked up among the group's profile media. An existing file is opened here and
	 * decoded on the handler, and the stream is closed after decoding. A missing file is
	 * downloaded when download is true. Any exception falls back to the default picture.
	 */
	@Override
	public void refreshUserPicture(boolean download) {
		try {
			if (getViewHolder().getItemPicture() != null) {
				Ln.d("fc_tmp", "refreshUserPicture() - %s", getData().toXml());
				final String key = _data.getImage();
				if (StringExtra2.isEmpty(key)) {
					setDefaultPicture();
				} else {
					// Check if we have the user picture
					final String fname = UriUtils.getHost(key);
					File file = MediaUtil.getProfileMediaFile(_data.getId(), fname);
					if (file != null && file.exists()) {
						final InputStream stream = new BufferedInputStream(new FileInputStream(file));
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								try {
									getViewHolder().getItemPicture().setImageBitmap(BitmapFactory.decodeStream(stream));
								} finally {
									try {
										stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else {
						if (download) {
							// A finished download whose key contains the group id and no "/thumb-"
							// reaches onImageUploaded, which calls refreshUserPicture again.
							tryDownloadImage();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			setDefaultPicture();
		}
	}

	/**
	 * Derives the target file the same way as refreshUserPicture and hands the URL and that
	 * absolute path to the rich-messaging loader. An empty URL or a null file starts nothing.
	 */
	private void tryDownloadImage() {
		String url = _data.getImage();
		Ln.d("fc_tmp", "SCGroupDetailController.tryDownloadImage() - %s", url);
		if (!StringExtra2.isEmpty(url)) {
			String fileName = UriUtils.getHost(url);
			File file = MediaUtil.getProfileMediaFile(_data.getId(), fileName);
			if (file == null) {
				Ln.w("fc_tmp", "* * * Warning: SCGroupDetailController.tryDownloadImage() - userPictureFile is null!");

			} else {
				final String path = file.getAbsolutePath();
				SCRichMessagingManager.instance().loadFile(url, path);
			}
		}
	}

	private void setDefaultPicture() {
		if (getViewHolder().getItemPicture() != null) {
			getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_group_src);
		}
	}

	private void call(boolean video) {
		try {
			// The call goes to CallManager with the group id, the video flag and fixed false and
			// true arguments. It starts only when getData() is non-null and
			// ConnectionGuard.isConnected returns false for this context. Exceptions are printed
			// and swallowed.
			if (getData() != null && !ConnectionGuard.isConnected(getContext(), null)) {

				CallManager.getInstance().startCall(this, getData().getId(), false, video, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendMessage() {
		try {
			// Uses the same ConnectionGuard condition as call. It then opens the sc_board layout
			// for the group id as an Activity, passing the message button.
			if (!ConnectionGuard.isConnected(getContext(), null)) {
				C2CallSdk.instance().getStartControl()
						.openBoard(getContext(), getViewHolder().getItemButtonMessage(), R.layout.sc_board, getData().getId(),
								StartType.Activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entering Select mode restarts the loader, while returning to Normal only sets the mode.
	 * Nothing happens before the loader exists.
	 */
	private void updateAdapterModus() {
		if (getViewHolder().getItemListMembers() != null && _loaderHandler != null) {
			if (_isEditing) {

				_loaderHandler.setListModus(SCListModus.Select);
				_loaderHandler.restart();
			} else {
				_loaderHandler.setListModus(SCListModus.Normal);
			}
		}
	}

	/**
	 * Clears the selection stored under modus and adds every member id. getSelectedItems reads the
	 * "group_members" key, so save picks up these ids only when modus is "group_members".
	 */
	protected void addGroupMembersToSelection(String modus) {
		if (_data != null) {
			SCSelectionManager.instance().clear(modus);
			for (String user : _data.getMembers()) {
				Ln.d("fc_tmp", "SCGroupDetailController.addGroupMembersToSelection() - %s", user);
				SCSelectionManager.instance().addToSelection(modus, user);
			}
		}
	}

	protected Set<String> getSelectedItems() {
		return SCSelectionManager.instance().getSelection("group_members");
	}

	/**
	 * Shows the progress dialog, runs updateGroup in the background, then leaves edit mode, hides
	 * the dialog and shows a success or failure toast.
	 */
	public void asyncUpdateGroup() {
		if (_updateGroupTask != null) {
			Ln.w("fc_tmp", "* * * Warning: SCGroupDetailController.asyncUpdateGroup() - updateGroupTask is already running.");

		} else {
			cancelTask(_updateGroupTask);
			_updateGroupTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog(true);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return updateGroup();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					_updateGroupTask = null;
					setEditing(false);
					showProgressDialog(false);
					int resId = result ? R.string.sc_msg_success : R.string.sc_msg_create_group_fail;
					// setEditing(false) updates the list mode only when the state changes. This
					// call also puts the list back in Normal mode when editing was already off.
					updateAdapterModus();
					ToastExtra.showToast(getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			};
			_updateGroupTask.execute();
		}
	}

	/**
	 * Runs on the background thread of asyncUpdateGroup. It edits a copy, so _data changes only
	 * after the service mediator accepts the group XML. Empty XML, a rejected update or any
	 * exception gives false.
	 */
	public boolean updateGroup() {
		if (_data == null)
			return false;

		Ln.d("fc_tmp", "SCGroupDetailController.updateGroup()");
		boolean ret = true;
		try {
			final SCFriendGroup dataClone = new SCFriendGroup(_data);
			// In edit mode the copy takes the selected member ids and the name field's text, and
			// the soft keyboard is hidden.
			if (isEditing()) {
				TextView etName = getViewHolder().getItemEditGroupName();
				if (etName != null) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
				}

				Set<String> members = getSelectedItems();
				Ln.d("fc_tmp", "SelectedItems: %s", members == null ? -1 : members.size());
				Ln.d("fc_tmp", "SelectedItems: %s", Arrays.toString(members.toArray()));
				dataClone.setMembers(members);
				if (etName != null) {
					dataClone.setName(etName.getText().toString());
				}

			}

			String xml = dataClone.toXml();
			Ln.d("fc_tmp", "SCGroupDetailController.updateGroup() - %s", xml);
			if (StringExtra2.isEmpty(xml)) {
				ret = false;
			} else {
				ret = C2CallServiceMediator.getInstance().updateGroup(xml);
				if (ret) {
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							// Posted to the handler, where setData reruns decoration, the loader
							// restart and the key sync for the saved copy.
							setData(dataClone);
							SCCoreFacade.instance().updateFriendList();

						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	public String getUserid() {
		return _data != null ? _data.getId() : null;

	}

	/**
	 * Posts to the handler and calls the superclass method directly, so an override of
	 * showProgressDialog is not used.
	 */
	public void showProgressDialogFromBackground(final boolean show) {
		this.getHandler().post(new Runnable() {

			@Override
			public void run() {
				SCGroupDetailController.super.showProgressDialog(show);
			}
		});
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	public void onEvent(SCDownloadEvent data) {

		onTransferEvent(data);
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	public void onEvent(SCUploadEvent data) {

		onTransferEvent(data);
	}

	/**
	 * Only events whose key contains the group id as a substring are handled. A key containing
	 * "/thumb-" marks a thumbnail. Started shows the progress dialog, Pending only logs progress,
	 * and other states are ignored.
	 */
	public void onTransferEvent(SCBaseTransferEvent data) {
		if (getData() == null) {
			Ln.w("fc_tmp", "* * * Warning: SCGroupDetailController.onTransferEvent() - data is null!");
			return;
		}

		if (!data.getKey().contains(getData().getId())) {
			return;
		}
		boolean isThumb = data.getKey().contains("/thumb-");

		switch (data.getState()) {
		case Finished:
			if (isThumb) {
				String filename = data.getPath();
				Ln.d("fc_tmp", "SCGroupDetailController.onTransferEvent() - thumb : %s", filename);
				// The local path is only checked for emptiness. The transfer key, not the path, is
				// stored as the group row's small image.
				if (!StringExtra2.isEmpty(filename)) {
					try {
						Dao<SCFriendData, String> dao = SCFriendData.dao();
						SCFriendData user = dao.queryForId(getData().getId());
						if (user != null) {
							user.setImageSmall(data.getKey());
							dao.update(user);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				onImageUploaded(data);
			}
			break;
		case Pending:
			int progress = data.getProgress();
			Ln.d("fc_tmp", "SCGroupDetailController.onTransferEvent() - progress: %d", progress);
			break;
		case Started:
			showProgressDialogFromBackground(true);
			break;
		default:
			break;

		}
	}

	/**
	 * The new key is set on the in-memory group first. If the database update throws, the error is
	 * logged and the refresh, the progress dialog dismissal and the save still run.
	 */
	protected void onImageUploaded(SCBaseTransferEvent data) {
		getData().setImage(data.getKey());
		try {
			Dao<SCFriendData, String> dao = SCFriendData.dao();
			SCFriendData user = dao.queryForId(getData().getId());
			if (user != null) {
				user.setImageLarge(data.getKey());
				dao.update(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshUserPicture();
		showProgressDialog(false);

		// Only uploads trigger save, so a finished download updates the picture without sending
		// the group again.
		if (data.getTransferType() == SCBaseTransferEvent.TransferType.Upload) {
			save();
		}
	}
}
