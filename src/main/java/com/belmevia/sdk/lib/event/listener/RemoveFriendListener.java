/*
 * Requests a friends refresh through C2CallServiceMediator when a RemoveFriend event asks for one
 * via getRefreshFriends(). Null events, other event types and events with the flag unset do
 * nothing.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.RemoveFriendEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class RemoveFriendListener extends BaseEventListener {

   //--------------------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------------------
   public RemoveFriendListener(EventDispatcher owner) {
      super(owner);
   }

   //--------------------------------------------------------------------------
   // Public
   //--------------------------------------------------------------------------
   public void handleRemoveFriend(SCEvent event){
      if(event == null || event.getEventType() != C2CallEventType.RemoveFriend)
         return;

      RemoveFriendEvent evt = (RemoveFriendEvent)event;

      // Nothing is removed here; the refresh request is the listener's only effect.
      if(evt.getRefreshFriends()) {
         C2CallServiceMediator.getInstance().refreshFriends();
      }
   }


}
