/*
 * Keeps contacts in display order. setContacts, which the constructor also calls, reorders the
 * given array through sorted keys, and the lookups scan that ordered array linearly.
 */
package com.telnevex.lib.c2call;

import java.util.TreeMap;

public class C2CContacts {
	
	private C2CContact[] contacts;
	
	public C2CContacts(C2CContact[] contacts) {
		setContacts(contacts);
	}

	public C2CContact[] getContacts() {
		return contacts;
	}

	public void setContacts(C2CContact[] contacts) {
		if(contacts == null) {
			this.contacts = null;
		} else {
			// Sort by name, then first name, then email; the index keeps keys unique
			TreeMap<String, C2CContact> map = new TreeMap<String, C2CContact>();
			for(int i = 0; i < contacts.length; i++) {
				C2CContact contact = contacts[i];
				// The prefix decides the group. For example, a contact named "Bob" at index 0 gets
				// key "1:Bob0", and a first-name-only "Ann" at index 1 gets "2:Ann1", so Bob sorts
				// first.
				if(contact.getName() != null) map.put("1:" + contact.getName() + i, contact); 
				else if(contact.getFirstName() != null) map.put("2:" + contact.getFirstName() + i, contact);
				else map.put("3:" + contact.getEmail() + i, contact);
			}
			this.contacts = map.values().toArray(new C2CContact[]{});
		}
	}
	
	public C2CContact getContact(int pos) {
		return pos < size() ? contacts[pos] : null;
	}
	
	public C2CContact getContactForId(String id) {
		if(size() == 0) return null;
		
		// A null id never matches, since String.equals(null) is false; contacts without a user id
		// are skipped.
		for(int i = 0; i < size(); i++) if(getContact(i).getUserid() != null && getContact(i).getUserid().equals(id)) return getContact(i);
		return null;
	}
	
	public int getContactIndexByUserID(String id)
	{
		if(size() == 0) return -1;
		
		for(int i = 0; i < size(); i++)
		{
			if(getContact(i).getUserid() != null)
				if(getContact(i).getUserid().equals(id)) return i;
		}
		return -1;
	}
	
	
	public int size() {
		return contacts != null ? contacts.length : 0;
	}
}
