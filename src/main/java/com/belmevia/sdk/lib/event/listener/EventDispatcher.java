/*
 * Routes each event that arrives through ISCEventListener.onEvent to one listener object per event
 * type, and exposes those listeners' data holders to the rest of the SDK. The constructor builds
 * all listeners once, and each one gets a reference back to this dispatcher. onEvent is
 * synchronized, so events on one dispatcher are handled one at a time. State lives in the
 * listeners, not here: the set/get pairs pass straight through to them, and some handlers need
 * their holder set before matching events arrive. resolveDisplayName turns a remote id into a name
 * for display.
 */
package com.belmevia.sdk.lib.event.listener;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.lib.groupcall.GroupCallClaims;
import com.belmevia.sdk.lib.provider.common.CommonProvider;
import com.belmevia.sdk.lib.provider.connectivity.ConnectivityProvider;
import com.belmevia.sdk.lib.provider.profile.ProfileProvider;
import com.belmevia.sdk.lib.settings.BooleanStore;
import com.belmevia.sdk.lib.polling.CreditStore;
import com.belmevia.sdk.lib.ringback.CallData;
import com.belmevia.sdk.lib.ringback.callin.CallInInfo;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.thirdparty.gcm.PushUidCache;

public class EventDispatcher implements ISCEventListener {
   //--------------------------------------------------------------------------
   // Member
   //--------------------------------------------------------------------------
   private boolean ready = true;
   private boolean active = true;
   /**
    * Kept for PaymentListener, which receives it in initListeners; a null value makes the
    * constructor throw.
    */
   private final Context context;

   //--------------------------------------------------------------------------
   // Event Listener
   //--------------------------------------------------------------------------
   private BoardEventListener boardListener;
   /**
    * One listener per event type. All are assigned once in initListeners and not reassigned
    * afterwards in this class, so onEvent calls them without null checks.
    */
   private ContactsEventListener contactsListener;
   private FriendsEventListener friendsListener;
   private InsertMessageEventListener insertMessageListener;
   private PresenceListener presenceListener;
   private UserProfileListener userProfileListener;
   private CallEventListener callListener;
   private IncomingCallEventListener incomingCallListener;
   private ErrorEventListener errorListener;
   private PaymentListener paymentListener;
   private OpenInvitesListener openInvitesListener;
   private HandleInviteEventListener handleInviteListener;
   private InviteEventListener inviteListener;
   private RemoveFriendListener removeFriendListener;
   private RemoveContactListener removeContactListener;
   private CreditsEventListener creditsUpdateListener;
   private NoOpEventListener connectionLostListener;
   private NotifyStatusListener notifyStatusListener;
   private FinishedInitializationEventListener finishedInitListener;
   private NewRelationsListener newRelationsListener;
   private GroupCallEventListener groupCallListener;
   private LoginSuccessEventListener loginSuccessListener;
   private SipEventListener sipEventListener;

   //--------------------------------------------------------------------------
   // Constructor
   //--------------------------------------------------------------------------
   public EventDispatcher(Context context) {
      // Must be stored before initListeners runs, because that method checks it and passes it to
      // PaymentListener.
      this.context = context;
      initListeners();
   }

   //--------------------------------------------------------------------------
   // Private
   //--------------------------------------------------------------------------
   private void initListeners() {
      // A null context is rejected here, so constructing a dispatcher with null throws
      // IllegalArgumentException before any listener exists.
      if (this.context == null)
         throw new IllegalArgumentException();

      // Each listener gets this dispatcher as its owner; UserProfileListener, for one, reads
      // getCreditsData back through it.
      this.boardListener = new BoardEventListener(this);
      this.contactsListener = new ContactsEventListener(this);
      this.errorListener = new ErrorEventListener(this);
      this.friendsListener = new FriendsEventListener(this);
      this.insertMessageListener = new InsertMessageEventListener(this);
      this.presenceListener = new PresenceListener(this);
      this.userProfileListener = new UserProfileListener(this);
      this.callListener = new CallEventListener(this);
      this.incomingCallListener = new IncomingCallEventListener(this);
      // Only the payment listener needs the context, which it uses to open the payment URL.
      this.paymentListener = new PaymentListener(this, this.context);
      this.openInvitesListener = new OpenInvitesListener(this);
      this.handleInviteListener = new HandleInviteEventListener(this);
      this.inviteListener = new InviteEventListener(this);
      this.removeFriendListener = new RemoveFriendListener(this);
      this.removeContactListener = new RemoveContactListener(this);
      this.creditsUpdateListener = new CreditsEventListener(this);
      this.connectionLostListener = new NoOpEventListener(this);
      this.notifyStatusListener = new NotifyStatusListener(this);
      this.finishedInitListener = new FinishedInitializationEventListener(this);
      this.newRelationsListener = new NewRelationsListener(this);
      this.groupCallListener = new GroupCallEventListener(this);
      this.loginSuccessListener = new LoginSuccessEventListener(this);
      this.sipEventListener = new SipEventListener(this);
   }


   //--------------------------------------------------------------------------
   // Event Dispatcher
   //--------------------------------------------------------------------------
   @Override
   public synchronized void onEvent(IC2CallEvent.Stub eventStub) {
      try {
         // Only SCEvent subclasses carry an event type; any other stub is logged by class name and
         // dropped.
         if (!(eventStub instanceof SCEvent)) {
            Ln.d("fc_eventlistener", "Received event: eventStub is not of type C2CallEvent, but: %s", eventStub.getClass().getName());
            return;
         }
         SCEvent event = (SCEvent) eventStub;

         Ln.d("fc_eventlistener", "Received event: %s", event.getEventType().toString());

         event.getEventType();
         // Each event type goes to exactly one listener, and the method called differs per
         // listener. Types with no case here fall into default and are ignored.
         switch (event.getEventType()) {
            case FinishedInitialization:
               finishedInitListener.handleEvent(event);
               break;
            case BoardEvent:
               boardListener.handleEvent(event);
               break;
            case Contacts:
               contactsListener.handleEvent(event);
               break;
            case Friends:
               friendsListener.handleEvent(event);
               break;
            case Presence:
               presenceListener.handlePresence(event);
               break;
            case InsertMessage:
               insertMessageListener.handleEvent(event);
               break;
            case UserProfile:
               // Reads the credit holder, so setCreditsData has to come before the first profile
               // event.
               userProfileListener.handleUserProfile(event);
               break;
            case IncomingCall:
               incomingCallListener.handleEvent(event);
               break;
            case Call:
               callListener.handleEvent(event);
               break;
            case Payment:
               paymentListener.handlePayment(event);
               break;
            case OpenInvites:
               // Has no effect until a feed has been set through setOpenInvites.
               openInvitesListener.handleOpenInvites(event);
               break;
            case HandleInvite:
               handleInviteListener.handleEvent(event);
               break;
            case Invite:
               inviteListener.handleEvent(event);
               break;
            case RemoveContact:
               removeContactListener.handleRemoveContact(event);
               break;
            case RemoveFriend:
               removeFriendListener.handleRemoveFriend(event);
               break;
            case CreditsUpdate:
               creditsUpdateListener.handleEvent(event);
               break;
            case ConnectionLost:
               connectionLostListener.handleEvent(event);
               break;
            case NotifyStatusChanged:
               // Throws IllegalStateException when setNotifyStatusData has not been called; the
               // catch below absorbs it, so that status change is lost.
               notifyStatusListener.handleNotifyStatus(event);
               break;
            case NewRelations:
               newRelationsListener.handleNewRelations(event);
               break;
            case GroupCall:
               groupCallListener.handleEvent(event);
               break;
            case LoginSuccess:
               loginSuccessListener.handleEvent(event);
               break;
            case SipEvent:
               sipEventListener.handleSipEvent(event);
               break;
            case Error:
               errorListener.handleEvent(event);
               break;
            default: break;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   //--------------------------------------------------------------------------
   // Public
   //--------------------------------------------------------------------------
   public void setFinishedInitState(BooleanStore loginHolder) {
      // The dispatcher stores none of these holders itself. Each setter hands its object to the
      // listener that updates it, and each getter reads it back from there.
      this.finishedInitListener.setLoginHolder(loginHolder);
   }

   public BooleanStore getFinishedInitState() {
      return this.finishedInitListener.getLoginHolder();
   }

   public void setCreditsData(CreditStore creditHolder) {
      this.creditsUpdateListener.setCreditHolder(creditHolder);
   }

   public CreditStore getCreditsData() {
      return this.creditsUpdateListener.getCreditHolder();
   }

   public void setOpenInvites(CommonProvider openInvitesFeed) {
      this.openInvitesListener.setOpenInvitesFeed(openInvitesFeed);
   }

   public CommonProvider getOpenInvites() {
      return this.openInvitesListener.getOpenInvitesFeed();
   }

   public void setIncomingCallData(CallInInfo callState){
      this.incomingCallListener.setCallState(callState);
   }

   public CallInInfo getIncomingCallData() {
      return this.incomingCallListener.getCallState();
   }

   public void setCallData(CallData callData) {
      this.callListener.setCallData(callData);
   }

   public CallData getCallData() {
      return this.callListener.getCallData();
   }

   public void setUserProfileData(ProfileProvider profileData) {
      this.userProfileListener.setProfileData(profileData);
   }

   public ProfileProvider getUserProfileData() {
      return this.userProfileListener.getProfileData();
   }

   public void setNotifyStatusData(ConnectivityProvider statusData) {
      this.notifyStatusListener.setStatusData(statusData);
   }

   public ConnectivityProvider getNotifyStatusData() {
      return this.notifyStatusListener.getStatusData();
   }

   public void setGroupCallData(GroupCallClaims groupCalls) {
      this.groupCallListener.setGroupCalls(groupCalls);
   }

   public GroupCallClaims getGroupCallData() {
      return (groupCallListener == null) ? null : this.groupCallListener.getGroupCalls();
   }

   /**
    * Returns the friend's display name when remoteUid has a row in the friend table. Otherwise it
    * returns a non-empty value cached for it in PushUidCache, and otherwise remoteUid unchanged.
    * For example, "u1" with no friend row and a cached "p1" gives "p1"; with nothing cached it
    * gives "u1".
    */
   public String resolveDisplayName(String remoteUid) {
      if (remoteUid == null) {
         // Null input yields an empty string rather than null.
         remoteUid = "";
      } else {
         try {
            SCFriendData friend = SCFriendData.dao().queryForId(remoteUid);
            if(friend == null){
               String pushUid = PushUidCache.instance().get(remoteUid);
               if(!StringExtra2.isEmpty(pushUid)){
                  remoteUid = pushUid;
               }
            }else{
               remoteUid = friend.getDisplayName();
            }
         }
         catch (Exception e) {
            e.printStackTrace();
            // A failed lookup also yields an empty string, not the raw id.
            remoteUid = "";
         }
      }


      return remoteUid;


   }
}
