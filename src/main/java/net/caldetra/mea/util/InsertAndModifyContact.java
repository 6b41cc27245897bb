/*
 * Works in two stages as an AsyncTask. doInBackground downloads the photo through Glide and
 * encodes it as JPEG bytes. onPostExecute, on the main thread, builds an insert intent for the
 * contacts app with a structured-name row, an optional photo row, the joined name and the e-mail.
 * A photo that cannot be loaded, or a missing contacts app, is logged rather than thrown.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Opens the system "add contact" screen pre-filled with a person's name, e-mail and photo. The
 * photo is fetched in the background first; without one the contact is offered without a photo.
 */
public class InsertAndModifyContact extends AsyncTask<Void, Void, byte[]> {

    private static final String TAG = "InsertAndModifyContact";

    private final Activity mActivity;
    private final String mTitle;
    private final String mLastName;
    private final String mFirstName;
    private final String mEmail;
    private final String mPhotoUrl;

    public InsertAndModifyContact(Activity activity, String title, String lastName, String firstName, String email, String photoUrl) {
        mActivity = activity;
        mTitle = title;
        mLastName = lastName;
        mFirstName = firstName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    @Override
    protected byte[] doInBackground(Void... voids) {
        // An empty url or the literal text "null" skips the download, and the contact is offered
        // without a photo.
        if (!Utils.hasContent(mPhotoUrl) || "null".equals(mPhotoUrl)) {
            return null;
        }
        try {
            // submit().get() blocks this background thread until Glide delivers the bitmap; any
            // load error or interruption ends in the catch.
            Bitmap bitmap = Glide.with(mActivity.getApplicationContext()).asBitmap().load(mPhotoUrl).submit().get();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The JPEG bytes at quality 90 become the Photo.PHOTO row below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "photo could not be loaded");
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] photo) {
        // The download can outlast the screen; without a living activity no contact screen is
        // started.
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        ArrayList<ContentValues> data = new ArrayList<>();

        ContentValues name = new ContentValues();
        // This row carries prefix, given name and family name as separate fields, while the NAME
        // extra below gets only the joined form.
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, mTitle);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, mFirstName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, mLastName);
        data.add(name);

        if (photo != null) {
            ContentValues image = new ContentValues();
            image.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            image.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
            data.add(image);
        }

        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Missing parts become empty strings and trim drops the spare space, so first name "Ana"
        // with no last name gives "Ana".
        intent.putExtra(ContactsContract.Intents.Insert.NAME, ((Utils.hasContent(mFirstName) ? mFirstName : "") + " " + (Utils.hasContent(mLastName) ? mLastName : "")).trim());
        if (Utils.hasContent(mEmail)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mEmail);
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

        try {
            // Starting the intent throws when no app handles the insert action; that case is only
            // logged.
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no contacts app");
        }
    }
}
