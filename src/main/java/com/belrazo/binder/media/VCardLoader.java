/*
 * Loads one contact card off the UI thread from a path and passes the parsed card to a listener.
 * When reading from a file, the code unfolds lines through readUnfoldedLine, which shares the open
 * reader and a one-line lookahead with the background step. It also splits PHOTO lines off from
 * the rest of the card so the photo can be handled on its own. Decoded photos larger than 360
 * pixels on a side are scaled and re-encoded as PNG. A null card reaches the listener when the
 * path is empty, the text can't be read or no card is parsed.
 */
package com.belrazo.binder.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.BinaryProperty;
import ezvcard.property.Photo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class VCardLoader extends AsyncTask<String, Void, VCard> {
    private static String TAG = VCardLoader.class.getName();
    private VCardLoadListener listener;
    /**
     * When true, the file is read line by line with the photo split off; otherwise FileUtils reads
     * the whole text at once.
     */
    private boolean fromFile = false;

    public interface VCardLoadListener {
        public void onVCardLoaded(VCard vCard);
    }

    /**
     * Opened in doInBackground and read by readUnfoldedLine, so that method only works while the
     * file path is being read.
     */
    private BufferedReader reader = null;
    /**
     * Last physical line read but not yet returned, since only the next line shows whether a
     * folded continuation follows it.
     */
    private String pendingLine;

    public VCardLoader(boolean fromFile, VCardLoadListener listener) {
        this.listener = listener;
        this.fromFile = fromFile;
    }

    @Override
    protected VCard doInBackground(String... vcfPaths) {
        // Only the first path is used; any further arguments are ignored.
        String vCardPath = vcfPaths[0];
        String vcfText = null;
        StringBuilder photoBuilder = null;

        if (vCardPath == null || vCardPath.isEmpty()) {
            Log.e(TAG, "Contact file path is empty.");
            return null;
        }

        if (this.fromFile) {
            try {
                reader = new BufferedReader(new FileReader(vCardPath));
                StringBuilder vcfBuilder = new StringBuilder();
                String line;
                // PHOTO property lines are collected separately from the rest of the card
                boolean readPhotoProp = false;
                do {
                    line = readUnfoldedLine();
                    if (line == null) {
                        break;
                    }
                    // For example, "PHOTO;ENCODING=b;TYPE=JPEG:..." starts photo mode, and lines
                    // without a colon stay in it. The next line with a colon, such as "TEL:123",
                    // ends it. Photo lines are joined with no newline between them.
                    if (line.contains("PHOTO;")) {
                        readPhotoProp = true;
                    } else if (line.contains(":")) {
                        readPhotoProp = false;
                    }
                    if (readPhotoProp) {
                        if (photoBuilder == null) {
                            photoBuilder = new StringBuilder();
                        }
                        photoBuilder.append(line);
                    } else {
                        vcfBuilder.append(line+"\n");
                    }
                } while (!line.contains("END:VCARD"));

                reader.close();
                vcfText = vcfBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            photoBuilder = null;
            vcfText = FileUtils.readTextFile(vCardPath);
        }

        if (vcfText == null) {
            Log.e(TAG, "Can not get VCF file content.");
            return null;
        }

        // Only the first parsed card is kept.
        VCard vCard = Ezvcard.parse(vcfText).first();
        if (vCard == null) {
            Log.e(TAG, "VCard is null, can not parse VCF file content.");
            return null;
        }
        if (this.fromFile && photoBuilder != null) {
            // Any of these encoding markers counts as inline base64 data; every other photo form
            // is re-parsed below.
            if (photoBuilder.toString().contains("ENCODING=BASE64") ||
                    photoBuilder.toString().contains("ENCODING=B") ||
                    photoBuilder.toString().contains("ENCODING=base64") ||
                    photoBuilder.toString().contains("ENCODING=b")) {
                // Decoding starts at the first colon, the separator between the property
                // parameters and the data.
                byte[] imageBuffer = Base64.decodeBase64(
                        photoBuilder.substring(photoBuilder.indexOf(":"), photoBuilder.length()).getBytes());
                Bitmap photoBitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
                if (photoBitmap != null) {
                    // A 720x480 image exceeds the limit and goes through BitmapUtils with 360 by
                    // 360 bounds, while a 300x200 image keeps its decoded bytes unchanged.
                    if (photoBitmap.getWidth() > 360 ||
                            photoBitmap.getHeight() > 360) {
                        Bitmap thumbnail = BitmapUtils.scaleBitmap(photoBitmap, 360, 360);
                        imageBuffer = BitmapUtils.toPngBytes(thumbnail);
                        if (thumbnail != null) {
                            thumbnail.recycle();
                        }
                    }

                    if (photoBitmap != null) {
                        photoBitmap.recycle();
                    }
                }
                // The photo is added under the PNG type whether or not it was scaled.
                Photo photo = new Photo(imageBuffer, ImageType.PNG);
                vCard.addPhoto(photo);
            } else {
                // A photo given by reference is parsed together with the rest of the card.
                int end = vcfText.lastIndexOf("END:VCARD");
                // With no END:VCARD in the text, the photo lines are appended at the very end
                // instead.
                if (end < 0) {
                    end = vcfText.length();
                }
                VCard withPhoto = Ezvcard.parse(vcfText.substring(0, end) + photoBuilder + "\n"
                        + vcfText.substring(end)).first();
                // If the re-parse yields no card, the card parsed without the photo is kept.
                if (withPhoto != null) {
                    vCard = withPhoto;
                }
            }
        } else {
            List<Photo> photos = vCard.getPhotos();
            // Only the first photo is handled, and only when it carries embedded data rather than
            // a reference.
            if (photos != null && !photos.isEmpty() && photos.get(0).getData() != null) {
                BinaryProperty photo = photos.get(0);
                ImageType imageType = (ImageType) photo.getContentType();
                byte[] imageBuffer = photo.getData();
                Bitmap photoBitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
                if (photoBitmap != null) {
                    if (photoBitmap.getWidth() > 360 ||
                            photoBitmap.getHeight() > 360) {
                        Bitmap thumbnail = BitmapUtils.scaleBitmap(photoBitmap, 360, 360);
                        imageBuffer = BitmapUtils.toPngBytes(thumbnail);
                        // Scaled bytes replace the old data but keep the photo's original content
                        // type.
                        photo.setData(imageBuffer, imageType);
                        if (thumbnail != null) {
                            thumbnail.recycle();
                        }
                    }

                    if (photoBitmap != null) {
                        photoBitmap.recycle();
                    }
                }
            }
        }
        return vCard;
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        super.onPostExecute(vCard);
        if (listener != null) {
            listener.onVCardLoaded(vCard);
        }
    }

    // Reads one logical line, joining folded continuation lines that start with a space or tab.
    protected String readUnfoldedLine() throws IOException {
        StringBuilder unfoldedLine = null;

        // Trace for "A", " b", "C": "A" becomes pending, " b" folds into "Ab", and "C" becomes
        // pending while "Ab" is returned. The next call hits end of file and returns "C".
        for(;;) {
            String line = reader.readLine();
            if (line == null) {
                if (unfoldedLine != null) {
                    return unfoldedLine.toString();
                } else if (pendingLine != null) {
                    String ret = pendingLine;
                    pendingLine = null;
                    return ret;
                }

                return null;
            }

            // A blank line ends the buffered logical line; with nothing buffered it is skipped.
            if (line.length() == 0) {
                if (unfoldedLine != null) {
                    return unfoldedLine.toString();
                } else if (pendingLine != null) {
                    String ret = pendingLine;
                    pendingLine = null;
                    return ret;
                }
            } else if (line.charAt(0) == 32 || line.charAt(0) == 9) {
                if (unfoldedLine != null) {
                    unfoldedLine.append(line.substring(1));
                } else {
                    unfoldedLine = new StringBuilder();
                    unfoldedLine.append(pendingLine);
                    pendingLine = null;
                    unfoldedLine.append(line.substring(1));
                }
            } else {
                // An ordinary line after a pending one releases the pending line and takes its
                // place as the new lookahead.
                if (pendingLine != null) {
                    String string = pendingLine;
                    pendingLine = line;
                    return string;
                }

                // When a folded line was being built, it is returned here and this line waits for
                // the next call.
                pendingLine = line;
                if (unfoldedLine != null) {
                    return unfoldedLine.toString();
                }
            }
        }
    }
}
