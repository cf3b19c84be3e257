/*
 * Static helpers. One parses the bundled theme list with Gson; the others resolve a phone number
 * through the contacts PhoneLookup table via a shared lookUp, which returns one column of the
 * first match or null.
 */
package com.eltaria.screen.incoming.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.eltaria.screen.incoming.model.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the theme list from the assets and looks callers up in the contacts.
 */
public class MethodUtils {

    /**
     * Reads a JSON array of {"thumb": ..., "gif": ...} objects from the assets; an empty list when
     * the file can't be read.
     */
    public static ArrayList<Theme> getAllTheme(Context context, String fileName) {
        // try-with-resources closes the reader, and with it the asset stream, on every path.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            // The TypeToken keeps the element type Theme, which erasure would otherwise drop, so
            // Gson builds Theme objects rather than maps.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<Theme>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The contact's name, or an empty string when the number isn't in the contacts.
     */
    public static String getContactName(Context context, String number) {
        String name = lookUp(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? "" : name;
    }

    /**
     * The contact's photo, or null when the number isn't in the contacts or has no photo.
     */
    public static Bitmap getContactsPhotoDetails(Context context, String number) {
        String id = lookUp(context, number, ContactsContract.PhoneLookup._ID);
        if (id == null) {
            return null;
        }
        // lookUp returns _ID as text, so it is parsed into the numeric id the contact URI needs.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        // A null stream means the contact has no photo, so no decode is attempted.
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }

    private static String lookUp(Context context, String number, String column) {
        // Uri.encode keeps characters such as + or # inside the single path segment the filter URI
        // expects.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the requested column is projected, so it sits at index 0. When several contacts
            // match, the first row wins.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
