/*
 * Enumerates the supported banner sizes, each pairing a width and height with a numeric ad type
 * id. getBannerAdSize maps an id back to its constant, falls back to SIZE_320x480 and logs an
 * error when no id matches. Parceling writes only the ordinal, so both ends of a parcel depend on
 * the constants keeping their declaration order.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

public enum BannerAdSize implements Parcelable {
    SIZE_300x50(300, 50, 4),
    SIZE_320x50(320, 50, 5),
    SIZE_300x250(300, 250, 6),
    SIZE_320x480(320, 480, 7),
    SIZE_480x320(480, 320, 8),
    SIZE_768x1024(768, 1024, 9),
    SIZE_1024x768(1024, 768, 10);

    public static final String TAG = "obderen.BannerAdSize";
    /**
     * Lists every constant explicitly, so adding a new size to the enum does not add it to this
     * set.
     */
    public static final EnumSet<BannerAdSize> ALL_SIZES = EnumSet.of(BannerAdSize.SIZE_300x50,
            SIZE_320x50,
            SIZE_300x250,
            SIZE_320x480,
            SIZE_480x320,
            SIZE_768x1024,
            SIZE_1024x768);

    /**
     * A linear scan over values(). For example, id 6 returns SIZE_300x250, while id 3 or 11 logs
     * the error and returns SIZE_320x480.
     */
    public static BannerAdSize getBannerAdSize(int adTypeID) {
        boolean foundSize = false;
        BannerAdSize result = SIZE_320x480;
        for (BannerAdSize size : BannerAdSize.values()) {
            if(size.adTypeId == adTypeID){
                result = size;
                foundSize = true;
                break;
            }
        }

        if(!foundSize){
            ObderenLogger.e(TAG, "Requested unknown ad type " + adTypeID);
        }

        return result;
    }

    private int width;
    private int height;
    private int adTypeId;

    BannerAdSize(int w, int h, int adTypeId) {
        this.width = w;
        this.height = h;
        this.adTypeId = adTypeId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAdTypeId() {
        return adTypeId;
    }

    @Override
    public String toString() {
        return String.format("[BannerAdSize width=%d height=%d adTypeId=%d]",
                this.width,
                this.height,
                this.adTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    /**
     * Parcelable stuff
     */
    public final static Parcelable.Creator<BannerAdSize> CREATOR = new Parcelable.Creator<BannerAdSize>() {

        @Override
        public BannerAdSize createFromParcel(Parcel source) {
            // Indexes values() with the written ordinal, so an int of 2 gives SIZE_300x250.
            return BannerAdSize.values()[source.readInt()];
        }


        @Override
        public BannerAdSize[] newArray(int size) {
            return new BannerAdSize[size];
        }
    };
}
