/*
 * Drives the incoming-call screen. On create it registers as a listener on the shared
 * incoming-call data, marks call-in as active and starts the call indication, and on destroy it
 * undoes those three steps. Reject, from the button or from back, stops the indication, clears the
 * caller's missed-call entry, hangs up and finishes. Take, for audio or video, stops the
 * indication, opens the call bar, finishes, and then accepts the call on a background thread,
 * reconnecting if that fails. Data changes arrive in onDataChanged and are applied on the handler,
 * which updates the cached ids, redecorates, and finishes once the call reaches a termination
 * status.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.app.Activity;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.decorator.ICallInDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.decorator.SCCallInDecorator;

public class SCIncomingCallController extends SCBasePictureController<IIncomingCallViewHolder> 
implements IDataChangedListener<SCCallInData>, IIncomingCallController{
	private SCCallInData _data;
	/**
	 * Fallback caller id, copied from the call data in onDataChanged; getInterlocutorId uses it
	 * only when _data has no non-empty id.
	 */
	private String _interlocutorId;
	/**
	 * Fallback target, filled in the same way as _interlocutorId and read by getTo.
	 */
	private String _to;
	private final ICallInDecorator _decorator;
	/**
	 * Set to true by onReject and to false by onTake; onDataChanged only logs it.
	 */
	private boolean _rejected = false;
	
	public SCIncomingCallController(View view, SCViewDescription viewDescription) {
		super(view, viewDescription);
    	_decorator = new SCCallInDecorator();
	}


    @Override
    public void onCreate(Activity activity, SCActivityResultDispatcher resultDispatcher) {
        super.onCreate(activity, resultDispatcher);
        // Paired with the removal in onDestroy, so the listener does not stay attached after this
        // screen is gone.
        ServiceAccessors.getIncomingCallData().addDataChangedListener(this);
        ServiceAccessors.getIncomingCallData().setCallInActive(true);
        onIndicateCall();
    }

    /**
     * Protected hook, so a subclass can replace or suppress the ringing indication that onCreate
     * starts.
     */
    protected void onIndicateCall(){
        SCMediaFacade.instance().startCallIndication(getContext());
    }
	
	@Override
	public void onDestroy() {
        ServiceAccessors.getIncomingCallData().removeDataChangedListener(this);
        SCMediaFacade.instance().stopCallIndication(getContext(false));
        ServiceAccessors.getIncomingCallData().setCallInActive(false);
		super.onDestroy();
	}

	@Override
	public void setData(SCCallInData data) {
		_data = data;
        // Replacing the data triggers an immediate redraw of the caller name and picture.
        onDecorate();
	}
	
	@Override
	public SCCallInData getData() {
		return _data;
	}

    @Override
	public void onButtonRejectClick(View v){
        onReject();
	}
	
	/**
	 * The finally block makes the screen close even when stopping the indication, clearing the
	 * missed call or hanging up throws; the exception is only printed.
	 */
	private void onReject(){
        _rejected = true;
        try{
            SCMediaFacade.instance().stopCallIndication(getContext());
            SCMissedCallManager.clear(getInterlocutorId());
            C2CallServiceMediator.getInstance().hangup();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            finish();
        }
	}
	

	@Override
	public void onButtonTakeAudioClick(View v){
        onTake(false);
	}
	

	@Override
	public void onButtonTakeVideoClick(View v){
        onTake(true);
	}

    /**
     * The order matters: internalOpenCallbar reads the caller id and target before finish closes
     * this screen, and the call is accepted only afterwards, asynchronously.
     */
    protected void onTake(final boolean video){
        _rejected = false;
        SCMediaFacade.instance().stopCallIndication(getContext());
        internalOpenCallbar(video);
        finish();
        onSendInviteOk(video);
    }

    protected void onSendInviteOk(final boolean isVideo){
        // takeCall runs on its own thread, off the caller's thread; a false result makes the
        // service mediator reconnect.
        new Thread(){
            @Override
            public void run() {
                SCMissedCallManager.clear(getInterlocutorId());
                if(!SCCoreFacade.instance().takeCall(isVideo)){
                    Ln.e("fc_error", "* * * Error - SCIncomingCallController.onCall() -  sendInviteOk failed -> reconnect");
                    C2CallServiceMediator.getInstance().reconnect();
                }
            }
        }.start();
    }

	/**
	 * Prefers a non-empty id from _data and falls back to the cached _interlocutorId. For example,
	 * data with an empty id and a cached "u1" gives "u1". The result is null if neither is set.
	 */
	public String getInterlocutorId(){
        String result = _interlocutorId;
        if(_data != null && !StringExtra2.isEmpty(_data.getInterlocutorId())){
            result = _data.getInterlocutorId();
        }
        return result;
	}
	
	/**
	 * Uses the same precedence as getInterlocutorId: a non-empty getTo() from _data, otherwise the
	 * cached _to.
	 */
	public String getTo(){
        String result = _to;
        if(_data != null && !StringExtra2.isEmpty(_data.getTo())){
            result = _data.getTo();
        }
        return result;
	}
    
    protected void internalOpenCallbar(boolean isVideo){
        onOpenCallbar(getInterlocutorId(), getTo(), isVideo);
    }
    
    /**
     * Protected hook that opens the call bar as an Activity, using the ids resolved by
     * internalOpenCallbar and the layout from getCallbarLayout.
     */
    protected void onOpenCallbar(String interlocutorId, String to, boolean isVideo){
        C2CallSdk.startControl().openCallbar(getContext(), null, 
                interlocutorId, to, getCallbarLayout(isVideo), StartType.Activity);
    }

    /**
     * Returns the same layout for audio and video; a subclass can override this to choose by
     * isVideo.
     */
    protected int getCallbarLayout(boolean isVideo){
        return R.layout.sc_callbar;
    }
	
	@Override
	protected IIncomingCallViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
		return new SCCallInViewHolder(view, viewDescription);
	}
	
	@Override
	protected void onBindViewHolder(IIncomingCallViewHolder vh) {
		// The base binding runs first, then the three buttons are wired to the overridable click
		// methods.
		super.onBindViewHolder(vh);
		onBindButtonReject(vh);
		onBindButtonTakeAudio(vh);
		onBindButtonTakeVideo(vh);
	}
	
	private void onBindButtonReject(final IIncomingCallViewHolder vh){
		bindClickListener(vh.getItemButtonReject(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonRejectClick(v);
			}
		});
	}
	
	private void onBindButtonTakeAudio(final IIncomingCallViewHolder vh){
		bindClickListener(vh.getItemButtonTakeAudio(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonTakeAudioClick(v);
			}
		});
	}
	
	private void onBindButtonTakeVideo(final IIncomingCallViewHolder vh){
		bindClickListener(vh.getItemButtonTakeVideo(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonTakeVideoClick(v);
			}
		});
	}
	
	@Override
	public void onDecorate(){
		if(_decorator != null){
			_decorator.decorate(this);
		}
	}
	
	@Override
	public boolean onBackPressed() {
        // Back is handled like reject, and returning true consumes the event.
        onReject();
		return true;
	}


	@Override
	public void onDataChanged(final SCCallInData data) {
        Ln.d("fc_tmp", "SCIncomingCallController.onDataChanged() - data: %s", data);
		// The update is posted to the handler, so the fields and views change on the handler's
		// thread rather than on the thread that reported the change.
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				_data = data;
				// The ids come from the shared call data, not from the data parameter. A null
				// value keeps the previously cached id, and the redraw happens only when an
				// interlocutor id is present.
				final String interlocutorId = ServiceAccessors.getCallData().getInterlocutorId();
				final String to =  ServiceAccessors.getCallData().getTo();
				if(interlocutorId != null){
					_interlocutorId = interlocutorId;
					onDecorate();
				}
				if(to != null){
					_to = to;
				}
				// The screen closes only when data is non-null, its status is marked valid and
				// that status is a termination status; the rejected flag is only logged.
				if(data != null && data.isValid(SCCallInData.ValidContent.Status)){
					if(data.getStatus().isTerminationStatus()){
                        Ln.d("fc_tmp", "SCIncomingCallController.onDataChanged() - termination status: %s / rejected: %b", data.getStatus(), _rejected);
						if(!_rejected){
						}
						finish();
					}
				}
			}
		});
	
	}
}
