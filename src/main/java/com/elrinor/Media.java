package com.elrinor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media item of a place: its type (image, text, audio, video) and its source (a URL, or the
 * text itself).
 */
public class Media implements Parcelable {
    public String type;
    public String source;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(source);
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            Media media = new Media();
            media.type = in.readString();
            media.source = in.readString();
            return media;
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
