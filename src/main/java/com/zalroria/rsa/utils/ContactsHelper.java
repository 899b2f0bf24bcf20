/*
 * Inserts one new raw contact through a single ContentResolver batch: the name, two phone rows
 * and, when the drawable decodes, a PNG photo. Callers fill a ContactInfo obtained from
 * getContactInfoInstance and pass it to insertContact. ContactInfo is an inner class, so each
 * instance is created through a ContactsHelper instance that serves no other purpose.
 */
package com.zalroria.rsa.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Writes the call centre into the phone's contacts, so a call to it shows its name and photo.
 */
public final class ContactsHelper {
	/**
	 * Private, so the only instances are the outer objects that getContactInfoInstance makes for
	 * each ContactInfo.
	 */
	private ContactsHelper() {}

	/**
	 * @return a new, empty ContactInfo
	 */
	public static ContactInfo getContactInfoInstance() {
		// ContactInfo is non-static and needs an enclosing instance; the one made here is not used
		// again.
		return new ContactsHelper().new ContactInfo();
	}

	/**
	 * Adds the contact: name, phone number, the full number with its DTMF tail, and photo.
	 */
	public static void insertContact(Context context, ContactInfo contactInfo) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates the raw contact, with null account type and name, so it is not tied
		// to any account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// withValueBackReference(RAW_CONTACT_ID, 0) fills in the id produced by operation 0, so
		// the raw-contact insert must stay first in ops for every data row to attach to it.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, contactInfo.getName()).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, contactInfo.getPhoneNumber())
				.withValue(Phone.TYPE, Phone.TYPE_WORK).build());
		// The second phone row holds the number with its DTMF tail and is typed Other, so it stays
		// apart from the Work number above.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, contactInfo.getFullPhoneDTMFNumber())
				.withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
		// decodeResource returns null when the resource does not decode to a bitmap; the contact
		// is then saved without a photo row.
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(), contactInfo.getPhotoResourceId());
		if (photo != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; the encoded bytes become
			// the Photo row.
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, stream.toByteArray()).build());
		}
		try {
			// A RemoteException or OperationApplicationException is only logged, so the caller
			// gets no sign that the insert failed.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			LogTool.e("ContactsHelper", "insertContact", e);
		} catch (OperationApplicationException e) {
			LogTool.e("ContactsHelper", "insertContact", e);
		}
	}

	/**
	 * The contact to write.
	 */
	public class ContactInfo {
		/**
		 * Fields start as null or 0 and are read as they stand by insertContact, so any value left
		 * unset is written into its row as is.
		 */
		private String mName;
		private int mPhotoResourceId;
		private String mPhoneNumber;
		private String mFullPhoneDTMFNumber;

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			mName = name;
		}

		public int getPhotoResourceId() {
			return mPhotoResourceId;
		}

		public void setPhotoResourceId(int photoResourceId) {
			mPhotoResourceId = photoResourceId;
		}

		public String getPhoneNumber() {
			return mPhoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			mPhoneNumber = phoneNumber;
		}

		/**
		 * The number with its DTMF tail, as dialled.
		 */
		public String getFullPhoneDTMFNumber() {
			return mFullPhoneDTMFNumber;
		}

		public void setFullPhoneDTMFNumber(String fullPhoneDTMFNumber) {
			mFullPhoneDTMFNumber = fullPhoneDTMFNumber;
		}
	}
}
