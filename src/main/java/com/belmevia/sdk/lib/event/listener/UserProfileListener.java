/*
 * Stores the profile from each UserProfile event in a ProfileProvider, copies the VAT flag from
 * the dispatcher's current credit data onto it, and initializes UserSecurityManager with the
 * profile's id. The provider starts as a fresh instance and can be swapped through setProfileData.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.provider.profile.ProfileProvider;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.UserProfileEvent;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCProfile;

public class UserProfileListener extends BaseEventListener {
   //--------------------------------------------------------------------------
   // Member
   //--------------------------------------------------------------------------
   private ProfileProvider profileData;

   //--------------------------------------------------------------------------
   // Constructors
   //--------------------------------------------------------------------------
   public UserProfileListener(EventDispatcher owner) {
      super(owner);
      // Because a default provider exists, profile events are stored even if setUserProfileData is
      // never called.
      profileData = new ProfileProvider();
   }

   //--------------------------------------------------------------------------
   // Public
   //--------------------------------------------------------------------------
   public void handleUserProfile(SCEvent event) {
      if (event.getEventType() != C2CallEventType.UserProfile) return;
      UserProfileEvent pevent = (UserProfileEvent) event;
      SCProfile profile = pevent.getProfile();
      if (profile == null) {
         Ln.d("fc_eventlistener", "* * * Profile update: profile is null");
      } else {
         Ln.d("fc_eventlistener", "* * * Profile update: %s", profile.getId());
      }
      // Called even for a null profile, and before the credit lookup, so the profile is stored
      // even if that lookup throws.
      profileData.setProfile(profile);

      // Reads the dispatcher's credit holder, so setCreditsData() must have been called first. The
      // VAT flag is copied onto the stored profile only when credit data and a profile are present.
      SCCredit c = getOwner().getCreditsData().getData();
      if(c != null && profile != null){
         // Reads the profile back from the provider, so the flag is set on whatever setProfile
         // kept.
         profileData.getProfile().setVat(c.isVat());
      }

      if (profile != null) {
         // Runs last and only for a non-null profile. An exception in the credit step above keeps
         // it from running for this event.
         UserSecurityManager.initialize(profile.getId());
      }
   }


   //--------------------------------------------------------------------------
   // Accessors
   //--------------------------------------------------------------------------
   public void setProfileData(ProfileProvider profileData) {
      this.profileData = profileData;
   }

   public ProfileProvider getProfileData() {
      return this.profileData;
   }
}
