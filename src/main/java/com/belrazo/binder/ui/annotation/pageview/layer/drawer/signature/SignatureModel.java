/*
 * Ties a signature to its files in a data store: a binary stroke file with a fixed name, and a PNG
 * path made unique by user, time and kind. Construction reads the stroke width and points from the
 * stroke file when that file exists. exportTo copies a rendered PNG into the sign file, and
 * exportSignature copies the sign file out to a fresh random name.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class SignatureModel {
    private static String dataFileName = "belrazo_signature.data";
    private String baseName, dataFile, signFile;
    // Object Members
    private ArrayList<BezierCurve.TimedPoint> points = new ArrayList<>();
    private int strokeWidth = 0;

    public SignatureModel(String dataStore, String userId, boolean isInitials) {
        baseName = dataStore;
        // This is plain concatenation, so the store path needs its trailing separator: "/d/" gives
        // "/d/belrazo_signature.data".
        dataFile = baseName + dataFileName;
        signFile = baseName + "_" + userId + "_" + System.currentTimeMillis() + (isInitials ? "_initials.png" : "_sign.png");
        load();
    }

    private void load() {
        readPoints();
    }

    private void readPoints() {
        try {
            File dataFileObj = new File(dataFile);
            if (!dataFileObj.exists())
                return;
            FileInputStream fis = new FileInputStream(dataFileObj);
            DataInputStream dis = new DataInputStream(fis);
            // Layout, in DataInput big-endian order: int version, int stroke width, int count,
            // then for each point float x, float y, long time and two booleans.
            int version = dis.readInt();
            strokeWidth = dis.readInt();
            Integer pointNumber = dis.readInt();
            points.clear();
            for (int i = 0; i < pointNumber; i++) {
                float x = dis.readFloat();
                float y = dis.readFloat();
                long time = dis.readLong();
                boolean caret = dis.readBoolean();
                boolean ended = dis.readBoolean();
                BezierCurve.TimedPoint point = new BezierCurve.TimedPoint(x, y, time, caret, ended);
                points.add(point);
            }
            dis.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException eof) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new path even when the copy fails, since copyFile only logs the error.
     */
    public String exportSignature() {
        String outFile = baseName + UUID.randomUUID() + ".png";
        copyFile(signFile, outFile);
        return outFile;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The argument is the source file, and it overwrites the sign file.
     */
    public void exportTo(String toFile) {
        copyFile(toFile, signFile);
    }

    private void copyFile(String inFile, String outFile) {
        try {
            FileUtils.copyFile(new File(inFile), new File(outFile));
        } catch (IOException e) {
            Log.e("SignatureModel", "Error when copy file.", e);
        }
    }
}
