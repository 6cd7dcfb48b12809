package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Contacts as vCard files: a device contact exported to a .vcf file in the app's storage, and a
 * vCard shared with other apps.
 */
public class VCardUtil {
    private static final String TAG = "VCardUtil";

    private static File vcfFile(File dir, String name) {
        String safe = TextUtils.isEmpty(name) ? "contact" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(dir, safe + ".vcf");
    }

    private static File storageDir(Context context) {
        String dir = BinderSdkController.getStorageDir();
        return TextUtils.isEmpty(dir) ? context.getCacheDir() : new File(dir);
    }

    /**
     * Builds a vCard from the contact row the cursor stands on (name, phone numbers and emails)
     * and writes it to a file; returns the file's path, or null when writing fails.
     */
    public static String buildVCardFromCursor(Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        VCard vCard = new VCard();
        vCard.setFormattedName(name);
        ContentResolver resolver = context.getContentResolver();
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                vCard.addTelephoneNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            phones.close();
        }
        Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (emails != null) {
            while (emails.moveToNext()) {
                vCard.addEmail(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
            }
            emails.close();
        }
        File file = vcfFile(storageDir(context), name);
        try {
            Ezvcard.write(vCard).go(file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "buildVCardFromCursor", e);
            return null;
        }
    }

    /**
     * Writes the picked contact's vCard, as the contacts provider gives it, to a file; falls back
     * to building it from the contact's data. Returns the path, or null.
     */
    public static String exportContactVCard(Activity activity, Uri contactUri) {
        if (activity == null || contactUri == null) {
            return null;
        }
        Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            File file = vcfFile(storageDir(activity), name);
            try (InputStream in = activity.getContentResolver().openInputStream(vcardUri);
                 OutputStream out = new FileOutputStream(file, false)) {
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "exportContactVCard: building it from the contact", e);
                return buildVCardFromCursor(activity, cursor);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Offers the vCard, as a .vcf file, to the apps that can receive one.
     */
    public static void shareVCard(Activity activity, VCard vCard) {
        if (activity == null || vCard == null) {
            return;
        }
        String name = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
        File file = vcfFile(activity.getCacheDir(), name);
        try {
            Ezvcard.write(vCard).go(file);
        } catch (IOException e) {
            Log.e(TAG, "shareVCard", e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
