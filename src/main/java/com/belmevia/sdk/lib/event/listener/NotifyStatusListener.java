/*
 * Turns a NotifyStatusChanged event into an Online or Offline connectivity status and stores it in
 * the ConnectivityProvider set through setStatusData. Going offline also marks the connection
 * dirty in GlobalPrefs before the status is stored; going online changes nothing else.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.provider.connectivity.ConnectivityProvider;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;

import java.util.Properties;

public class NotifyStatusListener extends BaseEventListener{
   //--------------------------------------------------------------------------
   // Member
   //--------------------------------------------------------------------------
   private ConnectivityProvider statusData;


   //--------------------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------------------
   public NotifyStatusListener(EventDispatcher owner) {
      super(owner);
   }



   //--------------------------------------------------------------------------
   // Public
   //--------------------------------------------------------------------------
   public synchronized void handleNotifyStatus(SCEvent event){

      // Null and other event types are dropped quietly, but a missing provider is an error, so
      // setStatusData must run before the first matching event.
      if(event == null || event.getEventType() != C2CallEventType.NotifyStatusChanged)
         return;

      if(statusData == null)
         throw new IllegalStateException();

      NotifyStatusChangeEvent newEvent = (NotifyStatusChangeEvent) event;
      boolean online = isOnline(newEvent);
      SCConnectivityStatus status = online ? SCConnectivityStatus.Online : SCConnectivityStatus.Offline;
      Ln.d("fc_onlinestatus", "StatusChangeEventListener.handleEvent() - Online: %b", online);

      if (online) {
         onOnline();
      } else {
         onOffline();
      }

         // The provider is updated last, after any offline flag has been written.
         statusData.setData(status);
   }

   //--------------------------------------------------------------------------
   // Private
   //--------------------------------------------------------------------------
   private void onOnline() {
      // Nothing to do when coming online
   }

   private void onOffline() {
      Ln.d("fc_onlinestatus", "StatusChangeEventListener.handleOffline() - Set network dirty");
      // Nothing in this class resets the flag; coming back online leaves it set.
      GlobalPrefs.getInstance().putBoolean("sc_connection_dirty", true);
   }


   /**
    * Being protected, this rule can be overridden by a subclass.
    */
   protected boolean isOnline(NotifyStatusChangeEvent event) {
      // Defaults to online: an event without details counts as online, and only a status equal to
      // STATUS_OFFLINE gives false. For example, details holding STATUS_OFFLINE give Offline, and
      // any other status string gives Online.
      boolean bReturn = true;
      Properties details = event.getDetails();
      if (details != null) {
         String status = details.getProperty(NotifyStatusChangeEvent.KEY_STATUS);
         Ln.d("fc_onlinestatus", "StatusChangeEventListener.isOnline() - %s", status);
         if (status.equals(NotifyStatusChangeEvent.STATUS_OFFLINE)) {
            bReturn = false;
         }
      }
      return bReturn;
   }

   //--------------------------------------------------------------------------
   // Accessors
   //--------------------------------------------------------------------------
   public void setStatusData(ConnectivityProvider statusData) {
      this.statusData = statusData;
   }

   public ConnectivityProvider getStatusData() {
      return statusData;
   }

}
