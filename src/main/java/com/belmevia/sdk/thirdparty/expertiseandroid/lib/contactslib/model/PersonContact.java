package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.exceptions.NoIdException;

import java.util.LinkedList;
import java.util.List;

/**
 * Maps to a RawContact on the Android contacts provider.
 */
public class PersonContact {

	public static final String PERSON_ID  = "contact_id";
	
	public static final String _ID = "_id";
	public static final String ACCOUNT_NAME = "account_name";
	public static final String ACCOUNT_TYPE = "account_type";
	
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/raw_contact";
	
	public long id;
	public long personId; 
	public String accountName, accountType;

	/**
	 * Set only when passed to recoverPersonContact or when fillName finds a name row.
	 */
	public String displayName; // not loaded always
	public PersonName name;
	public List<EmailAddress> emailAddresses;
	public List<PostalAddress> postalAddresses;
	public List<TelephoneNumber> telephoneNumbers;

	/**
	 * Creates a new PersonContact.
	 */
	public static PersonContact newPersonContact(String accountName, String accountType) {
		return new PersonContact(accountName, accountType);
	}

	/**
	 * Recovers a PersonContact from the database.
	 */
	public static PersonContact recoverPersonContact(long personId, String accountName, String accountType, String displayName) {
		return new PersonContact(personId, accountName, accountType, displayName);
	}
	
	public static PersonContact recoverPersonContact(long id, long personId, String accountName, String accountType) {
		PersonContact rawContact = recoverPersonContact(personId, accountName, accountType , null);
		rawContact.id = id;
		return rawContact;
	}
	
	/**
	 * A new contact has id 0 and personId 0, so fill() throws until an id is assigned.
	 */
	private PersonContact(String accountName, String accountType) {
		this(0, accountName, accountType, null);
	}

	private PersonContact(long personId, String accountName, String accountType, String displayName) {
		this.personId = personId;
		this.accountName = accountName;
		this.accountType = accountType;
		this.displayName = displayName;
		this.emailAddresses = new LinkedList<EmailAddress>();
		this.telephoneNumbers = new LinkedList<TelephoneNumber>();
		this.postalAddresses = new LinkedList<PostalAddress>();		
	}

	/**
	 * Loads data from the provider, based on the ID, filling the remaining attributes.
	 * The id must be set (not 0 or -1) or this method will throw a NoIdException.
	 * 
	 * @param ctx the current Context
	 * @throws NoIdException if the id is 0 or -1
	 */
	public void fill(Context ctx) throws NoIdException {
		// 0 and -1 both count as having no id, so no query is run.
		if(id == -1 || id == 0) {
			throw new NoIdException(id);
		}

		// fillName runs first because it is the step that may overwrite displayName.
		fillName(ctx);
		fillEmails(ctx);
		fillTelephones(ctx);
		fillPostals(ctx);		
	}

	/**
	 * Sets a new id for this PersonContact and for all of its data elements.
	 * 
	 * @param newId the new id
	 */
	public void setNewId(long newId) {
		this.id = newId;
		// The name is skipped when not set; a contact whose fillName found no name row has none.
		if(name != null) {
			name.setNewPersonContactId(this.id);
		}
		for(EmailAddress email : emailAddresses) {
			email.setNewPersonContactId(this.id);
		}
		for(TelephoneNumber tel : telephoneNumbers) {
			tel.setNewPersonContactId(this.id);
		}
		for(PostalAddress addr : postalAddresses) {
			addr.setNewPersonContactId(this.id);
		}
	}
	
	public void addTelephoneNumber(TelephoneNumber tn) {
		// Copies the id at the time of adding; if the id changes later, setNewId must be called so
		// the elements follow it.
		tn.personContactId = id;
		telephoneNumbers.add(tn);
	}
	
	public void addEmailAddress(EmailAddress em) {
		em.personContactId = id;
		emailAddresses.add(em);
	}
	
	public void addPostalAddress(PostalAddress addr) {
		addr.personContactId = id;
		postalAddresses.add(addr);
	}
	
	/**
	 * Fills the name attribute of the PersonContact, by loading it from the Contacts Provider.
	 * 
	 * @param ctx the current Context of the application
	 */
	public void fillName(Context ctx) {
		// Column indices used below: 0 data id, 1 raw contact id, 3 to 7 given, family, prefix,
		// middle, suffix; column 2 is selected but never read.
		String[] projection = new String[] 
				{DataElement._ID, "raw_contact_id", PersonName.DISPLAY_NAME, PersonName.GIVEN_NAME, 
				PersonName.FAMILY_NAME, PersonName.PREFIX, PersonName.MIDDLE_NAME, PersonName.SUFFIX};

		Cursor c = query(ctx, projection, PersonName.CONTENT_ITEM_TYPE);

		if(c != null) {
			try { // doesn't assume one single name per person
				// If several name rows exist, each replaces the last and only the final one is
				// kept.
				while(c.moveToNext()) {
					name = PersonName.recoverPersonName(c.getLong(1), c.getString(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7));
					name.id = c.getLong(0);
				}
				// The display name is rebuilt from the name parts, replacing any value passed in;
				// it is unchanged when there are no rows.
				if(name != null) {
					displayName = name.displayName();
				}
			}
			finally {
				if(!c.isClosed()) {
					c.close();
				}
			}		
		}			
	}

	public void fillEmails(Context ctx) {
		// The list is replaced, so repeated calls do not duplicate rows, but elements added with
		// addEmailAddress are dropped.
		emailAddresses = new LinkedList<EmailAddress>();

		String[] projection = new String[] 
				{DataElement._ID, "raw_contact_id", EmailAddress.EMAIL, EmailAddress.TYPE, EmailAddress.LABEL};

		Cursor c = query(ctx, projection, EmailAddress.CONTENT_ITEM_TYPE);

		if(c != null) {
			try { // doesn't assume one single email per person
				while(c.moveToNext()) {
					EmailAddress em = 
							EmailAddress.recoverEmailAddress(c.getLong(1), c.getString(2), c.getInt(3), c.getString(4));
					em.id = c.getLong(0);
					emailAddresses.add(em);
				}
			}
			finally {
				if(!c.isClosed()) {
					c.close();
				}
			}		
		}			
	}

	public void fillTelephones(Context ctx) {
		// The list is replaced here too, dropping numbers added with addTelephoneNumber.
		telephoneNumbers = new LinkedList<TelephoneNumber>();

		// data1, data2 and data3 arrive as columns 2, 3 and 4 and are passed as a string, an int
		// and a string.
		String[] projection = new String[] 
				{DataElement._ID, "raw_contact_id", "data1", "data2", "data3"};

		Cursor c = query(ctx, projection, "vnd.android.cursor.item/phone_v2");

		if(c != null) {
			try { // doesn't assume one single telephone per person
				while(c.moveToNext()) {
					TelephoneNumber tel = 
							TelephoneNumber.recoverTelephoneNumber(c.getLong(1), c.getString(2), c.getInt(3), c.getString(4));
					tel.id = c.getLong(0);
					telephoneNumbers.add(tel);
				}				
			}
			finally {
				if(!c.isClosed()) {
					c.close();
				}
			}		
		}

	}

	public void fillPostals(Context ctx) {
		// The list is replaced, dropping addresses added with addPostalAddress.
		postalAddresses = new LinkedList<PostalAddress>();

		String[] projection = new String[] 
				{DataElement._ID, "raw_contact_id", PostalAddress.TYPE, PostalAddress.LABEL, PostalAddress.STREET, 
				PostalAddress.POBOX, PostalAddress.NEIGHBORHOOD, PostalAddress.CITY, 
				PostalAddress.REGION, PostalAddress.POSTCODE, PostalAddress.COUNTRY};

		Cursor c = query(ctx, projection, PostalAddress.CONTENT_ITEM_TYPE);
		
		if(c != null) {
			try { // doesn't assume one single postal address per person

				while(c.moveToNext()) {
					// Column 2 is the int type and columns 3 to 10 run from label to country;
					// data1 is not selected and is rebuilt by formattedAddress.
					PostalAddress addr = PostalAddress.recoverPostalAddress(c.getLong(1), c.getInt(2), c.getString(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
							c.getString(10));
					addr.id = c.getLong(0);
					postalAddresses.add(addr);
				}
			}
			finally {
				if(!c.isClosed()) {
					c.close();
				}
			}		
		}		

	}

	private Cursor query(Context ctx, String[] projection, String contentItemType) {
		// Rows are matched on this contact's id, bound as an argument, and on the mime type, which
		// is written into the selection text.
		return ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
				projection,
				"raw_contact_id=? AND " + DataElement.MIMETYPE + "='" + contentItemType + "'",
				new String[] {String.valueOf(id)},
				null);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();		
		sb.append(id)
		.append("//")
		.append(accountType)
		.append('/')
		.append(accountName)
		.append('/')
		.append(displayName)
		.append(" [")
		.append(name)
		.append("] :: ");

		// These lists are never null after construction or any fill call.
		for(EmailAddress address : emailAddresses) {
			sb.append(address).append('/');
		}
		for(TelephoneNumber tel : telephoneNumbers) {
			sb.append(tel).append('/');
		}
		for(PostalAddress addr : postalAddresses) {
			sb.append(addr).append('/');
		}

		return sb.toString();
	}
}
