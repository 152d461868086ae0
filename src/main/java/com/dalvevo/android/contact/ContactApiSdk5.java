/*
 * Bridges the app's Item and Contact models to the Android ContactsContract provider. The read
 * paths query the Data, Phone, Email, StructuredPostal and PhoneLookup tables through the
 * ContentResolver and turn provider type codes into the model's type strings such as "private" or
 * "business-mobile". The write paths turn those strings back into provider codes. save builds one
 * applyBatch whose first operation inserts a raw contact that later rows reference, while
 * saveWithPhoneEditor hands the data to the system contact editor through an Insert intent. Both
 * save paths first look up the item's first phone number and write nothing when a contact already
 * matches it.
 */
package com.dalvevo.android.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;

import core.Logger;

import com.dalvevo.data.Address;
import com.dalvevo.data.Email;
import com.dalvevo.data.Item;
import com.dalvevo.data.Phone;
import com.dalvevo.data.Url;

import java.util.ArrayList;

/**
 * Implements ContactApi on the ContactsContract API. The class holds no state besides the log tag,
 * so every call does its own queries and closes its own cursors.
 */
public class ContactApiSdk5 extends ContactApi {

	/**
	 * Log tag for debug and warning output; many error paths log under the literal "esdk" instead.
	 */
	private static final String TAG = ContactApiSdk5.class.getSimpleName();

	/**
	 * Builds an Item for the contact with the given id, or returns an empty Item when no
	 * structured-name row exists or the query fails; it never returns null. The name comes from
	 * the first StructuredName data row, and addresses, phones and emails are then added through
	 * three separate queries.
	 */
	@Override
	public Item getContactItem(Context context, int id) {

		Item item = new Item();

		Logger.d(TAG, "getContactItem 1");
		Cursor c = null;
		try {
			Logger.d(TAG, "getContactItem 2");
			String[] PROJECTION = new String[] {
					ContactsContract.Data._ID,
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.StructuredName.PREFIX,
					ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					ContactsContract.CommonDataKinds.StructuredName.PREFIX,
					ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME};
			// The two arguments fill the placeholders in order: the contact id, then the
			// StructuredName mimetype. This limits the result to name rows of that one contact.
			String[] SELECTION_ARGS = {String.valueOf(id),
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
			c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION,
					ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?", SELECTION_ARGS, null);
			if (c != null) {
				Logger.d(TAG, "getContactItem c != null ");
				// Only the first matching name row is read; if the contact has more than one, the
				// rest are ignored.
				if (c.moveToFirst()) {
					// The DATA1 and Data.DISPLAY_NAME values read here are only logged; the name
					// stored on the item is read on the next statement.
					String displayName = c.getString(c.getColumnIndex(
							ContactsContract.Data.DATA1));
					Logger.d(TAG, "NAME StructuredName: " + displayName);
					displayName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					Logger.d(TAG, "NAME PhoneLookup : " + displayName);
					item.setName(c.getString(c.getColumnIndex(
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
					// The child lookups run only when a name row was found, so a contact with no
					// StructuredName row comes back with no addresses, phones or emails either.
					getAddress(context, id, item);
					getPhone(context, id, item);
					getEmail(context, id, item);
				}
			}
		} catch (Exception e) {
			Logger.e("esdk", "getContactItem", e);
		} finally {
			// The finally block closes the cursor on every exit path, and a failure to close is
			// logged rather than thrown.
			if (c != null) {
				try {
					c.close();
				} catch (Exception e2) {
					Logger.e("esdk", "close", e2);
				}
			}
		}
		return item;
	}

	/**
	 * Returns the display name of the first contact that the PhoneLookup filter matches for the
	 * given number, or null when nothing matches or the query fails. save and saveWithPhoneEditor
	 * test this result against null to decide whether the contact already exists.
	 */
	@Override
	public String findPhone(Context context, String phone) {
		Cursor c = null;
		try {
			// The number is URI-encoded and appended as a path segment, because the PhoneLookup
			// filter reads the number from the URI itself rather than from a selection clause.
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phone));
			String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
			c = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null,
					null);
			if (c != null) {
				if (c.moveToFirst()) {
					String name_index = c.getString(c.getColumnIndex(ContactsContract.Data
							.DISPLAY_NAME));
					c.close();
					return name_index;
				}
			}
		} catch (Exception e) {
			Logger.e("esdk", "find phone", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					Logger.e("esdk", "close", e);
				}
			}
		}
		return null;
	}

	/**
	 * Reports whether a Contacts query, filtered by a subquery on view_raw_contacts, returns at
	 * least one row. Any exception, including a null cursor, makes it return false.
	 */
	@Override
	public boolean isPhoneOrGoogleContact(Context context, Contact contact) {
		Cursor c = null;
		Logger.d(TAG, "isSyncData contact id " + contact.getId());
		try {
			// The contact id is joined straight into the SQL text, and the account filter accepts
			// raw contacts that have no account type or the type 'com.google'.
			String SELECTION =
					"_id IN (SELECT " + String.valueOf(contact.getId()) +
							" FROM view_raw_contacts WHERE account_type IS NULL " +
							"OR account_type = 'com.google')";
			c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
					SELECTION, null, null);
			// moveToFirst is true only when the cursor holds at least one row, so that becomes the
			// answer.
			boolean result = c.moveToFirst();
			return result;
		} catch (Exception e) {
			Logger.e("esdk", "isSyncData find phone", e);
			return false;
		} finally {
			try {
				c.close();
			} catch (Exception e) {
				Logger.e("esdk", "isSyncData close", e);
			}
		}
	}

	/**
	 * Looks up the number through PhoneLookup and returns a Contact built from the first match, or
	 * null when there is no match or any step throws. Such an exception is logged as a warning,
	 * not as an error.
	 */
	@Override
	public Contact getContactByPhone(Context context, String phoneNumber) {
		Cursor c = null;
		try {
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
			c = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int idIndex = c.getColumnIndex(ContactsContract.PhoneLookup._ID);
					int lookupKeyIndex = c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);
					c.getColumnIndex(ContactsContract.PhoneLookup._ID);
					int userprofilenamecolumn = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					// The lookup key, display name and id are all read before the cursor is
					// closed, because none of them can be read from a closed cursor.
					final String lookupKey = c.getString(lookupKeyIndex);
					String userProfileName = c.getString(userprofilenamecolumn);
					final String id = c.getString(idIndex);
					if (c != null) {
						c.close();
					}
					// The _ID column is read as a string and parsed to an int, so an id that is
					// not numeric throws and lands in the catch, giving null.
					return new Contact(Integer.parseInt(id), 0, lookupKey, userProfileName, phoneNumber);
				}
			}
		} catch (Exception e) {
			Logger.w(TAG, "find phone", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					Logger.e(TAG, "close", e);
				}
			}
		}
		return null;
	}

	/**
	 * Inserts the item only if no existing contact matches its first phone number, and returns
	 * whether an insert was attempted. The item must have at least one phone, or get(0) throws. A
	 * true result does not mean the batch succeeded, since saveItem swallows its own errors.
	 */
	@Override
	public boolean save(Context context, Item item) {
		if (findPhone(context, item.getPhones().get(0).getNumber()) == null) {
			saveItem(context, item);
			return true;
		}
		return false;
	}

	/**
	 * Writes the item as a new raw contact in a single applyBatch. Operation 0 inserts the raw
	 * contact; every later Data insert takes its RAW_CONTACT_ID from the result of operation 0, so
	 * that insert must stay first in the list.
	 */
	private void saveItem(Context context, Item item) {

		Logger.d("esdk", "save:" + Item.getName(item));

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name create the raw contact without an account, so it is kept only
		// on the device.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// The back reference to index 0 resolves, while the batch runs, to the row id of the raw
		// contact inserted just before.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						Item.getName(item))
				.build());

		// Passing null as the index list makes each create helper use the back reference to
		// operation 0 instead of a fixed raw contact id.
		createPhone(ops, null, item);
		createEmail(ops, null, item);
		createUrl(ops, null, item);
		createAddress(ops, null, item);

		try {
			// applyBatch runs all operations in one call to the provider. An exception is only
			// logged, so the caller gets no signal that the save failed.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Logger.e("esdk", "save", e);
		}

	}

	/**
	 * Fills an Intents.Insert intent from the item and starts the system contact editor, so the
	 * user confirms the save there. Any exception is logged as a warning and nothing is started.
	 */
	private void saveItemPhoneEditor(Activity activity, Item item) {

		try {
			Intent intent = new Intent(Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			// Name
			if (!TextUtils.isEmpty(item.getDisplayName())) {
				intent.putExtra(Intents.Insert.NAME, Item.getName(item));
			}

			// Phones
			for (Phone phone : item.getPhones()) {
				// Phone type strings map to provider codes, and anything unrecognised or null
				// becomes TYPE_OTHER. For example, "business-fax" gives TYPE_FAX_WORK and "pager"
				// gives TYPE_OTHER. This is the same mapping createPhone uses.
				int phoneTypeData = -1;
				if (phone.getType() != null) {
					if (phone.getType().equals("private")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
					} else if (phone.getType().equals("private-mobile")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
					} else if (phone.getType().equals("private-fax")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
					} else if (phone.getType().equals("business")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
					} else if (phone.getType().equals("business-mobile")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
					} else if (phone.getType().equals("business-fax")) {
						phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
					}
				}
				if (phoneTypeData == -1) {
					phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
				}
				// The PHONE and PHONE_TYPE keys are fixed, so each phone written here replaces the
				// values put by the one before.
				if (phoneTypeData != -1 && !TextUtils.isEmpty(phone.getNumber())) {
					intent.putExtra(Intents.Insert.PHONE_TYPE, phoneTypeData);
					intent.putExtra(Intents.Insert.PHONE, phone.getNumber());
				}
			}

			// Emails
			for (Email email : item.getEmails()) {
				// Emails default to TYPE_HOME, and only the exact string "business" selects
				// TYPE_WORK.
				int emailTypeData = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
				if (email.getType() != null) {
					if (email.getType().equals("business")) {
						emailTypeData = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
					}
				}

				// Emails are added only when the SDK level is above 10. There the address goes
				// both into the EMAIL extra and into a one-row DATA list that carries the type.
				if (Build.VERSION.SDK_INT > 10) {
					intent.putExtra(Intents.Insert.EMAIL, email.getAddress());
					ArrayList<ContentValues> value = new ArrayList<ContentValues>();
					ContentValues values = new ContentValues();
					values.put(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Email.TYPE, emailTypeData);
					values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getAddress());
					value.add(values);
					intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, value);
				}
			}

			// Urls
			for (Url url : item.getUrls()) {
				int urlTypeData = -1;
				if (url != null && url.getType() != null) {
					if (url.getType().equals("business")) {
						urlTypeData = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
					}
				}
				// A null type or any URL type other than "business" falls back to TYPE_HOME.
				if (urlTypeData == -1) {
					urlTypeData = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
				}

				if (Build.VERSION.SDK_INT > 10) {
					ArrayList<ContentValues> value = new ArrayList<ContentValues>();
					ContentValues values = new ContentValues();
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
							.Website.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Website.TYPE, urlTypeData);
					values.put(ContactsContract.CommonDataKinds.Website.URL, url.getAddress());
					value.add(values);
					// The DATA extra is set with a fresh list of one row, so it holds only the
					// last row put, whether that row came from an email or a URL.
					intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, value);
				}
			}

			// Addresses
			for (Address address : item.getAddresses()) {
				if (address != null) {
					// Joins the non-empty parts into one free-text postal string. Street and
					// region go on separate lines, the postal code and city share a line, and the
					// country goes on its own line. For example, street "Main St 1", no region,
					// postal code "12345", city "Springfield" and country "Land" give "Main St
					// 1\n12345 Springfield\nLand".
					String fullPostal = "";

					String street = Address.getStreet(address);
					if (!TextUtils.isEmpty(street)) {
						fullPostal += street;
					}
					String region = address.getState();
					if (!TextUtils.isEmpty(region)) {
						if (fullPostal.length() > 0) {
							fullPostal += "\n";
						}
						fullPostal += region;
					}
					String postalCode = address.getPostalCode();
					if (!TextUtils.isEmpty(postalCode)) {
						// The postal code starts a new line only after a street or region. If only
						// the postal code and city are present, the result is "12345 Springfield"
						// with no line break.
						if (fullPostal.length() > 0 && (!TextUtils.isEmpty(street) ||
								!TextUtils.isEmpty(region))) {
							fullPostal += "\n";
						}
						fullPostal += postalCode;
					}
					String locality = address.getCity();
					if (!TextUtils.isEmpty(locality)) {
						if (fullPostal.length() > 0) {
							// A city right after a postal code is joined with a space. After only
							// a street or region it starts a new line instead, so "Main St 1" and
							// "Springfield" give "Main St 1\nSpringfield".
							if (fullPostal.length() > 0 && !TextUtils.isEmpty(postalCode)) {
								fullPostal += " ";
							} else if (fullPostal.length() > 0 && (!TextUtils.isEmpty(street) ||
									!TextUtils.isEmpty(region))) {
								fullPostal += "\n";
							}
						}
						fullPostal += locality;
					}
					String country = address.getCountry();
					if (!TextUtils.isEmpty(country)) {
						if (fullPostal.length() > 0 && (!TextUtils.isEmpty(street) ||
								!TextUtils.isEmpty(region) || !TextUtils.isEmpty(postalCode) ||
								!TextUtils.isEmpty(locality))) {
							fullPostal += "\n";
						}
						fullPostal += country;
					}
					// An address whose parts are all empty adds nothing. Non-empty addresses are
					// always saved as TYPE_OTHER.
					if (fullPostal.length() > 0) {
						intent.putExtra(Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_OTHER);
						intent.putExtra(Intents.Insert.POSTAL, fullPostal);
					}
				}
			}

			// Request code 0 is passed, so any result comes back through the calling activity's
			// onActivityResult.
			activity.startActivityForResult(intent, 0);
		} catch (Exception e) {
			Logger.w("esdk", "saveWithPhoneEditor exception ", e);
		}
	}

	/**
	 * Works like save, but checks the first phone number and then opens the contact editor rather
	 * than writing directly. It returns true when the editor was requested, not when a contact was
	 * stored. The item must have at least one phone.
	 */
	@Override
	public boolean saveWithPhoneEditor(Activity activity, Item item) {
		if (findPhone(activity, item.getPhones().get(0).getNumber()) == null) {
			saveItemPhoneEditor(activity, item);
			return true;
		}
		return false;
	}

	/**
	 * Adds an Address to the item for each StructuredPostal row of the contact. Columns are
	 * resolved once before the loop, and each row's street, city, PO box, postal code, region and
	 * country are copied one to one.
	 */
	private void getAddress(Context context, int id, Item item) {
		Cursor c = null;
		try {
			Logger.d(TAG, "getContactItem 4 ");
			// The contact id is joined into the selection as a number, so no selection arguments
			// are passed.
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds
							.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.
							StructuredPostal.CONTACT_ID + " = " + id,
					null, null);
			if (c != null) {
				Logger.d(TAG, "getContactItem 5 ");
				if (c.moveToFirst()) {
					int streetColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.STREET);
					int cityColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.CITY);
					int postalCodeColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.POSTCODE);
					int stateColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.REGION);
					int poBoxColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.POBOX);
					int countryColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.
							StructuredPostal.COUNTRY);
					Logger.d(TAG, "getContactItem streetColumn " + streetColumn);
					Logger.d(TAG, "getContactItem cityColumn " + cityColumn);
					Logger.d(TAG, "getContactItem postalCodeColumn " + postalCodeColumn);
					Logger.d(TAG, "getContactItem stateColumn " + stateColumn);
					Logger.d(TAG, "getContactItem poBoxColumn " + poBoxColumn);
					Logger.d(TAG, "getContactItem countryColumn " + countryColumn);
					// A do-while loop is used because moveToFirst has already moved to the first
					// row, and moveToNext returns false after the last row.
					do {
						Address address = new Address();
						address.setStreet(c.getString(streetColumn));
						address.setCity(c.getString(cityColumn));
						address.setPoBox(c.getString(poBoxColumn));
						address.setPostalCode(c.getString(postalCodeColumn));
						address.setState(c.getString(stateColumn));
						address.setCountry(c.getString(countryColumn));
						Logger.d(TAG, "getContactItem love me DO loop ");
						Item.addAddress(item, address);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.e("esdk", "get address", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					Logger.e("esdk", "close", e);
				}
			}
		}
	}

	/**
	 * Adds one StructuredPostal insert for each address of the item, in list order.
	 */
	private void createAddress(ArrayList<ContentProviderOperation> mArguments,
	                           ArrayList<Integer> mIndex, Item item) {
		for (Address address : item.getAddresses()) {
			createAddress(mArguments, mIndex, address);
		}
	}

	/**
	 * Builds one postal insert. The PO box, when present, is added to the street after a space
	 * because no separate POBOX column is written. For example, "Main St 1" and "PO 5" give "Main
	 * St 1 PO 5".
	 */
	private void createAddress(ArrayList<ContentProviderOperation> mArguments,
	                           ArrayList<Integer> mIndex, Address address) {
		String street = "";
		if (Address.getPoBox(address) != null) {
			street = Address.getStreet(address) + " " + Address.getPoBox(address);
		} else {
			street = Address.getStreet(address);
		}
		// A non-null index list gives the raw contact id directly from its first element. Null
		// makes the row use the back reference to batch operation 0, which is the form saveItem
		// depends on.
		if (mIndex != null) {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, mIndex.get(0))
					.withValue(ContactsContract.Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
					.withValue(StructuredPostal.STREET, street)
					.withValue(StructuredPostal.CITY, address.getCity())
					.withValue(StructuredPostal.REGION, address.getState())
					.withValue(StructuredPostal.POSTCODE, address.getPostalCode())
					.withValue(StructuredPostal.COUNTRY, address.getCountry())
					.build());
		} else {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
					.withValue(StructuredPostal.STREET, street)
					.withValue(StructuredPostal.CITY, address.getCity())
					.withValue(StructuredPostal.REGION, address.getState())
					.withValue(StructuredPostal.POSTCODE, address.getPostalCode())
					.withValue(StructuredPostal.COUNTRY, address.getCountry())
					.build());
		}
	}

	/**
	 * Adds a Phone to the item for each phone row of the contact. Type codes are turned into
	 * strings, and rows whose type is missing or not numeric, or whose number is empty, are
	 * skipped.
	 */
	public void getPhone(Context context, int id, Item item) {

		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.
					CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
					" = " + id, null, null);

			if (pCur != null) {
				int typeColumn = pCur.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.TYPE);
				int numberColumn = pCur.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.NUMBER);
				if (pCur.moveToFirst()) {
					do {
						Phone phone = new Phone();
						// Here -1 marks a type that could not be read. For example, a null type
						// string stays -1 and the row is dropped, while "2" parses to TYPE_MOBILE
						// and becomes "private-mobile".
						int type = -1;
						String sType = pCur.getString(typeColumn);
						if (sType != null && sType.length() > 0) {
							try {
								type = Integer.parseInt(sType);
							} catch (Exception e) {
								// not a number, type stays -1
							}
						}
						// Codes outside the six handled ones, such as TYPE_OTHER, become
						// "unknown". Those rows are still kept, because only -1 is filtered out
						// below.
						switch (type) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								phone.setType("private");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								phone.setType("private-mobile");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								phone.setType("private-fax");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								phone.setType("business");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								phone.setType("business-fax");
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
								phone.setType("business-mobile");
								break;
							default:
								phone.setType("unknown");
								break;
						}
						// The number is stored only when it is non-empty, so rows with a null or
						// blank number add nothing to the item.
						if (type != -1) {
							if (pCur.getString(numberColumn) != null && pCur.getString
									(numberColumn).length() > 0) {
								phone.setNumber(pCur.getString(numberColumn));
								Item.addPhone(item, phone);
							}
						}
					} while (pCur.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.e("esdk", "get phone", e);
		} finally {
			if (pCur != null) {
				try {
					pCur.close();
				} catch (Exception e) {
					Logger.e("esdk", "close", e);
				}
			}
		}
	}

	/**
	 * Replaces the item's phone list with the numbers read for the contact id, which is passed as
	 * a bound selection argument. The type mapping and filtering are the same as in getPhone.
	 */
	public void setPhoneNumbersInItem(Context context, String id, Item item) {
		ArrayList<Phone> phones = new ArrayList<Phone>();
		Cursor pCur = null;
		try {
			String[] PROJECTION = new String[]{
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.DATA1};
			// The projection asks for DATA1, and Phone.NUMBER is the name of that same column, so
			// the index lookup for NUMBER below finds it.
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.
					CONTENT_URI, PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
					" = ?", new String[]{id}, null);

			int typeColumn = pCur.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.TYPE);
			int numberColumn = pCur.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			if (pCur.moveToFirst()) {
				do {
					Phone phone = new Phone();
					String typeString = "";
					int type = -1;
					String sType = pCur.getString(typeColumn);
					if (sType != null && sType.length() > 0) {
						try {
							type = Integer.parseInt(sType);
						} catch (Exception e) {
							// not a number, type stays -1
						}
					}
					switch (type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							typeString = "private";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							typeString = "private-mobile";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							typeString = "private-fax";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							typeString = "business";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							typeString = "business-fax";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							typeString = "business-mobile";
							break;
						default:
							typeString = "unknown";
							break;
					}
					if (type != -1) {
						if (pCur.getString(numberColumn) != null && pCur.getString
								(numberColumn).length() > 0) {
							phone.setNumber(pCur.getString(numberColumn));
							phone.setType(typeString);
							phones.add(phone);
						}
					}
				} while (pCur.moveToNext());
			}
		} catch (Exception e) {
			Logger.e("esdk", "get phone", e);
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}
		// setPhones runs even after an exception, so a failed query leaves the item with an empty
		// list or with the phones read before the failure.
		item.setPhones(phones);
	}

	/**
	 * Adds one phone insert for each phone of the item, in list order.
	 */
	private void createPhone(ArrayList<ContentProviderOperation> mArguments,
	                         ArrayList<Integer> mIndex, Item item) {
		for (Phone phone : item.getPhones()) {
			createPhone(mArguments, mIndex, phone);
		}
	}

	/**
	 * Turns the phone's type string back into a provider code, which is the reverse of getPhone.
	 * "unknown", null and any other string become TYPE_OTHER, so a phone read by getPhone can be
	 * written back.
	 */
	private void createPhone(ArrayList<ContentProviderOperation> mArguments,
	                         ArrayList<Integer> mIndex, Phone phone) {

		int phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
		if (phone.getType() != null) {
			if (phone.getType().equals("private")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
			} else if (phone.getType().equals("private-mobile")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			} else if (phone.getType().equals("private-fax")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
			} else if (phone.getType().equals("business")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
			} else if (phone.getType().equals("business-mobile")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
			} else if (phone.getType().equals("business-fax")) {
				phoneTypeData = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
			}
		}
		if (phoneTypeData != -1) {
			// As with addresses, the index list chooses a fixed raw contact id and null chooses
			// the back reference to operation 0.
			if (mIndex != null) {
				mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, mIndex.get(0))
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneTypeData)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber())
						.build());
			} else {
				mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneTypeData)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber())
						.build());
			}
		}
	}

	/**
	 * Adds an Email to the item for each email row of the contact. Only TYPE_WORK maps to
	 * "business"; every other numeric code maps to "private".
	 */
	private void getEmail(Context context, int id, Item item) {
		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.
					CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID +
					" = " + id, null, null);

			if (pCur != null) {
				int typeColumn = pCur.getColumnIndex(
						ContactsContract.CommonDataKinds.Email.TYPE);
				int addressColumn = pCur.getColumnIndex(
						ContactsContract.CommonDataKinds.Email.ADDRESS);
				if (pCur.moveToFirst()) {
					do {
						Email email = new Email();
						int type = -1;
						String sType = pCur.getString(typeColumn);
						if (sType != null && sType.length() > 0) {
							try {
								type = Integer.parseInt(sType);
							} catch (Exception e) {
								// not a number, type stays -1
							}
						}
						switch (type) {
							case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
								email.setType("business");
								break;
							default:
								email.setType("private");
								break;
						}
						// Rows whose type is missing or not numeric are skipped, and so are rows
						// with an empty address. For example, type "1" with a non-empty address is
						// kept as "private".
						if (type != -1) {
							if (pCur.getString(addressColumn) != null && pCur.getString
									(addressColumn).length() > 0) {
								email.setAddress(pCur.getString(addressColumn));
								Item.addEmail(item, email);
							}
						}
					} while (pCur.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.e("esdk", "get email", e);
		} finally {
			if (pCur != null) {
				try {
					pCur.close();
				} catch (Exception e) {
					Logger.e("esdk", "close", e);
				}
			}
		}
	}

	/**
	 * Adds one email insert for each email of the item, in list order.
	 */
	private void createEmail(ArrayList<ContentProviderOperation> mArguments,
	                         ArrayList<Integer> mIndex, Item item) {

		for (Email email : item.getEmails()) {
			createEmail(mArguments, mIndex, email);
		}
	}

	/**
	 * Only "business" becomes TYPE_WORK; every other value, including null, is written as
	 * TYPE_HOME.
	 */
	private void createEmail(ArrayList<ContentProviderOperation> mArguments,
	                         ArrayList<Integer> mIndex, Email email) {

		int emailTypeData = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
		if (email.getType() != null) {
			if (email.getType().equals("business")) {
				emailTypeData = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
			}
		}
		if (mIndex != null) {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, mIndex.get(0))
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailTypeData)
					.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS,
							email.getAddress())
					.build());
		} else {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailTypeData)
					.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS,
							email.getAddress())
					.build());
		}
	}

	/**
	 * Adds one website insert for each URL of the item, in list order.
	 */
	private void createUrl(ArrayList<ContentProviderOperation> mArguments,
	                       ArrayList<Integer> mIndex, Item item) {
		for (Url url : item.getUrls()) {
			createUrl(mArguments, mIndex, url);
		}
	}

	/**
	 * URL types follow the email rule: "business" becomes TYPE_WORK and everything else becomes
	 * TYPE_HOME. The index list chooses between a fixed raw contact id and the back reference to
	 * operation 0.
	 */
	private void createUrl(ArrayList<ContentProviderOperation> mArguments,
	                       ArrayList<Integer> mIndex, Url url) {

		int urlTypeData = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
		if (url.getType() != null) {
			if (url.getType().equals("business")) {
				urlTypeData = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
			}
		}

		if (mIndex != null) {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, mIndex.get(0))
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
							.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE, urlTypeData)
					.withValue(ContactsContract.CommonDataKinds.Website.URL,
							url.getAddress())
					.build());
		} else {
			mArguments.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
							.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE, urlTypeData)
					.withValue(ContactsContract.CommonDataKinds.Website.URL,
							url.getAddress())
					.build());
		}
	}
}
