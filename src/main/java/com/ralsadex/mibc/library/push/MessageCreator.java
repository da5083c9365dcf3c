package com.ralsadex.mibc.library.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes Messages from a Parcel, in the order Message.writeToParcel writes them.
 */
public class MessageCreator implements Parcelable.Creator<Message> {
    @Override
    public Message createFromParcel(Parcel source) {
        return new Message(source);
    }

    @Override
    public Message[] newArray(int size) {
        return new Message[size];
    }
}
