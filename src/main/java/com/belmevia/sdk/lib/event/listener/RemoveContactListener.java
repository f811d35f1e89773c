/*
 * Requests a contact refresh through C2CallServiceMediator when a RemoveContact event asks for one
 * via doRefresh(). Null events, other event types and events with the flag unset do nothing.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.RemoveContactEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class RemoveContactListener extends BaseEventListener {
   //--------------------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------------------
   public RemoveContactListener(EventDispatcher owner) {
      super(owner);
   }

   //--------------------------------------------------------------------------
   // Public
   //--------------------------------------------------------------------------
   public void handleRemoveContact(SCEvent event){
      if(event == null || event.getEventType() != C2CallEventType.RemoveContact)
         return;

      RemoveContactEvent evt = (RemoveContactEvent)event;

      // Nothing is removed here; the refresh request is the listener's only effect.
      if(evt.doRefresh()){
         C2CallServiceMediator.getInstance().refreshContacts();
      }
   }


}
