/*
 * Extends the text style settings with the data of one tag or bubble annotation: type flags,
 * resource id and index, text, voice path and an id string. generateId packs the type, resIndex
 * and flip flag into the id with a random UUID, and parseId reads those three back out of an id.
 * writeToParcel and the Parcel constructor move the same fields in the same fixed order.
 * applyChanges compares another instance's voice path and text with this one and records only
 * whether they differ.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BubbleTagData extends TextStyleData implements Parcelable {
    public boolean isBubble;
    public boolean isVoice;
    public boolean isFlipped;
    public int resId;
    public int resIndex;

    public String textString;
    public String voicePath;

    public String id;

    /**
     * Starts true for both constructors and is recomputed only by applyChanges.
     */
    private boolean changed = true;

    public BubbleTagData(boolean isBubble) {
        super();
        this.isBubble = isBubble;
    }

    /**
     * Example: a flipped text tag with resIndex 2 gets "textTag_2_1_" plus a UUID. A bubble always
     * uses the "audioBubble" prefix and 0 for the flip field, whatever isFlipped holds. Because
     * UUID text uses hyphens, not underscores, parseId's first three groups stay intact.
     */
    public void generateId() {
        if (!isBubble) {
            id = String.format("%s_%d_%d_%s", isVoice ? "audioTag" : "textTag", resIndex, isFlipped ? 1 : 0, UUID.randomUUID().toString());
        } else {
            id = String.format("%s_%d_%d_%s", "audioBubble", resIndex, 0, UUID.randomUUID().toString());
        }
    }

    /**
     * The prefix sets isBubble and isVoice, and "textTag" leaves both false. resId is not rebuilt.
     * An id with fewer than three underscore groups throws ArrayIndexOutOfBoundsException, and a
     * non-numeric second group throws NumberFormatException.
     */
    public void parseId() {
        if (id != null) {
            String[] group = id.split("_");
            isBubble = group[0].equals("audioBubble");
            isVoice = group[0].equals("audioTag");
            resIndex = Integer.parseInt(group[1]);
            isFlipped = group[2].equals("1");
        }
    }

    /**
     * Nothing is copied into this object. A null argument leaves changed as it was. Voice cases:
     * argument non-null compares with this path; argument null but this non-null gives true; both
     * null gives false. Example: same voice and new text "b" versus "a" gives false || true =
     * true. A null argument text keeps only the voice result.
     */
    public void applyChanges(BubbleTagData modifyData) {
        if (modifyData == null) {
            return;
        }
        if (modifyData.voicePath != null) {
            changed = !modifyData.voicePath.equals(voicePath);
        } else if (voicePath != null) {
            changed = true;
        } else {
            changed = false;
        }

        // A non-null text result is combined with the voice comparison, so either difference
        // is reported as changed.
        if (modifyData.textString != null) {
            changed = changed || !modifyData.textString.equals(textString);
        }
    }

    @Override
    public String toString() {
        return "BubbleTagData{" +
                "mIsBubble=" + isBubble +
                ", mIsVoice=" + isVoice +
                ", mResId=" + resId +
                ", mResIndex=" + resIndex +
                ", mIsFlip=" + isFlipped +
                ", mTextString='" + textString + '\'' +
                ", mVoicePath='" + voicePath + '\'' +
                ", mId='" + id + '\'' +
                ", mFontName='" + fontName + '\'' +
                ", mAlign='" + align + '\'' +
                ", mIsFontBold=" + isFontBold +
                ", mIsFontItalic=" + isFontItalic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order, so any field added or moved must
        // change both methods together.
        dest.writeByte((byte) (isBubble ? 1 : 0));
        dest.writeByte((byte) (isVoice ? 1 : 0));
        dest.writeByte((byte) (isFlipped ? 1 : 0));

        dest.writeByte((byte) (isFontBold ? 1 : 0));
        dest.writeByte((byte) (isFontItalic ? 1 : 0));

        dest.writeInt(resId);
        dest.writeInt(resIndex);

        // writeValue is used because the colours are Integer and may be null; readValue returns
        // the null back.
        dest.writeValue(fontColor);
        dest.writeValue(outlineColor);

        dest.writeString(textString);
        dest.writeString(voicePath);
        dest.writeString(id);

        dest.writeString(fontName);
        dest.writeString(align);

        dest.writeFloat(fontSize);
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };

    /**
     * The implicit super() runs first, so outlineWidth, which is not parcelled, is 5.0f after
     * reading, and changed is back to true.
     */
    public BubbleTagData(Parcel in) {
        this.isBubble = in.readByte() != 0;
        this.isVoice = in.readByte() != 0;
        this.isFlipped = in.readByte() != 0;
        this.isFontBold = in.readByte() != 0;
        this.isFontItalic = in.readByte() != 0;

        this.resId = in.readInt();
        this.resIndex = in.readInt();

        this.fontColor = (Integer) in.readValue(null);
        this.outlineColor = (Integer) in.readValue(null);

        this.textString = in.readString();
        this.voicePath = in.readString();
        this.id = in.readString();

        this.fontName = in.readString();
        this.align = in.readString();

        this.fontSize = in.readFloat();
    }
}
