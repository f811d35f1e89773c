/*
 * Holds friends in display order. setFriends, also called by the constructor, reorders the array
 * through TreeMap keys, and the lookups scan that array linearly by position, user id or email.
 */
package com.telnevex.lib.c2call;

import java.util.TreeMap;

public class C2CFriends {
	
	private C2CFriend[] friends;
	
	public C2CFriends(C2CFriend[] friends) {
		setFriends(friends);
	}

	public C2CFriend[] getFriends() {
		return friends;
	}

	public void setFriends(C2CFriend[] friends) {
		if(friends == null) {
			this.friends = null;
		} else {
			// Sort by name, then first name, then email; the index keeps keys unique
			TreeMap<String, C2CFriend> map = new TreeMap<String, C2CFriend>();
			for(int i = 0; i < friends.length; i++) {
				C2CFriend friend = friends[i];
				if(friend.getName() != null) map.put("1:" + friend.getName() + i, friend); 
				else if(friend.getFirstName() != null) map.put("2:" + friend.getFirstName() + i, friend);
				else map.put("3:" + friend.getEmail() + i, friend);
			}
			this.friends = map.values().toArray(new C2CFriend[]{});
		}
	}
	
	public C2CFriend getFriend(int pos) {
		// Positions at or beyond size() give null rather than an array index error.
		return pos < size() ? friends[pos] : null;
	}
	
	public C2CFriend getFriendForId(String id) {
		if(size() == 0) return null;
		
		for(int i = 0; i < size(); i++) if(getFriend(i).getUserid() != null && getFriend(i).getUserid().equals(id)) return getFriend(i);
		return null;
	}
	
	
	public int getFriendIndexByUserID(String id)
	{
		if(size() == 0) return -1;
		
		for(int i = 0; i < size(); i++)
		{
			if(getFriend(i).getUserid() != null)
				if(getFriend(i).getUserid().equals(id)) return i;
		}
		return -1;
	}
	
	/**
	 * Matches by exact, case-sensitive equals; the first hit in sorted order wins, and friends
	 * without an email are skipped.
	 */
	public C2CFriend getFriendByEmail(String email) {
		if(size() == 0) return null;
		
		for(int i = 0; i < size(); i++){
			if(getFriend(i).getEmail() != null)
				if(getFriend(i).getEmail().equals(email))
					return getFriend(i);
		}
		return null;
	}
	
	
	public int size() {
		return friends != null ? friends.length : 0;
	}
}
