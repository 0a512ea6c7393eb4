/*
 * Parcelable creator for the saved table state: createFromParcel hands the parcel to the state's
 * parcel constructor, and newArray makes an empty array of the asked size.
 */
package tuba.tools.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a saved HexTable state from its parcel.
 */
class TableStateCreator implements Parcelable.Creator<HexTable$TableState> {

    @Override
    public HexTable$TableState createFromParcel(Parcel in) {
        return new HexTable$TableState(in);
    }

    @Override
    public HexTable$TableState[] newArray(int size) {
        return new HexTable$TableState[size];
    }
}
