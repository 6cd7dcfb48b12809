/*
 * Reads a whole text file from the application's assets into one string, returning an empty string
 * when the file cannot be opened or read.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads plain-text content from the app's assets folder.
 */
public class AssetTextReader {
    /**
     * Line terminators are dropped, so an asset holding "a\nb" comes back as "ab"; any exception
     * is printed and ends in the empty-string return at the bottom.
     */
    public static String readAsset(final Context context, final String filename) {
        InputStreamReader isr = null;
        BufferedReader bf = null;
        try {
            isr = new InputStreamReader(context.getResources().getAssets().open(filename));
            bf = new BufferedReader(isr);
            StringBuffer sBuffer = new StringBuffer();
            String line = null;
            while ((line = bf.readLine()) != null) {
                sBuffer.append(line);
            }
            return sBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
