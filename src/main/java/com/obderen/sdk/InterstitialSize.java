/*
 * Lists the fixed interstitial sizes, each with a width and height in pixels and an ad type id,
 * and lets a size travel in a Parcel. writeToParcel writes only the ordinal, and CREATOR reads it
 * back as an index into values(), so both sides depend on the same constant order.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

/**
 * <p><h4>INTERNAL ONLY - NOT PUBLIC</h4></p>
 * <p>an enumeration of standard interstitial sizes.  WxH.</p>
 * <p/>
 *
 *
 */
@Deprecated()
public enum InterstitialSize implements Parcelable{

    /**
     * The ids run from 4 to 10 and differ from the ordinals, which run from 0 to 6; for example,
     * SIZE_300x250 has ordinal 2 but id 6.
     */
    SIZE_300x50(300, 50, 4),
    SIZE_320x50(320, 50, 5),
    SIZE_300x250(300, 250, 6),
    SIZE_320x480(320, 480, 7),
    SIZE_480x320(480, 320, 8),
    SIZE_768x1024(768, 1024, 9),
    SIZE_1024x768(1024, 768, 10);

    /**
     * Holds all seven constants.
     */
    public static final EnumSet<InterstitialSize> ALL_SIZES =
            EnumSet.of(SIZE_300x50, SIZE_320x50, SIZE_300x250, SIZE_320x480, SIZE_480x320, SIZE_768x1024, SIZE_1024x768);

    InterstitialSize(int w, int h, int adTypeId)
    {
        width = w;
        height = h;
        this.adTypeId = adTypeId;
    }

    private int width;
    private int height;
    private int adTypeId;

    /**
     * @return width in pixels
     */
    public int getWidth()
    {
        return width;
    }
    /**
     * @return height in pixels
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * @return This ad size's identifier.
     */
    public int getAdTypeId()
    {
        return adTypeId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("[InterstitialSize width=%d height=%d adTypeId=%d]",
                width, height, adTypeId);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering constants or inserting new ones changes which size a given ordinal decodes
        // to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<InterstitialSize> CREATOR = new Parcelable.Creator<InterstitialSize>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public InterstitialSize createFromParcel(Parcel source) {
            // An int outside 0 to 6 makes this index throw ArrayIndexOutOfBoundsException.
            return InterstitialSize.values()[source.readInt()];
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public InterstitialSize[] newArray(int size) {
            return new InterstitialSize[size];
        }
    };
}
