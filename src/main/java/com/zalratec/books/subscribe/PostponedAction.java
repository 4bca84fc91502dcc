/*
 * Immutable pair of an int action type and a long value that can travel through a Parcel.
 * writeToParcel writes the int and then the long. The Parcel constructor reads them back in that
 * same order, so both must be changed together or the fields will be read back swapped or
 * corrupted.
 */
package com.zalratec.books.subscribe;

import android.os.Parcel;
import android.os.Parcelable;

public class PostponedAction implements Parcelable{

    public static final Creator<PostponedAction> CREATOR = new Creator<PostponedAction>() {
        @Override
        public PostponedAction createFromParcel(Parcel in) {
            return new PostponedAction(in);
        }

        @Override
        public PostponedAction[] newArray(int size) {
            return new PostponedAction[size];
        }
    };

    private final int actionType;
    private final long value;

    protected PostponedAction(Parcel in) {
        actionType = in.readInt();
        value = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType);
        dest.writeLong(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PostponedAction(int actionType, long value) {
        this.actionType = actionType;
        this.value = value;
    }

    public int getActionType() {

        return actionType;

    }

    public long getValue() {

        return value;

    }

}
