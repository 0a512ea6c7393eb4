/*
 * Saved-state object that carries HexTable's touch state, scroll position, paste offset, marked
 * section and a flag through a Parcel. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them, after the superclass state. Changing one order without the
 * other misreads every later field. The marked section travels as a Serializable.
 */
package tuba.tools.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import tuba.tools.block.EmptyBlock;

/**
 * Needed for saving/restoring state
 */
class HexTable$TableState extends View.BaseSavedState {
    /**
     * Android rebuilds the state from a Parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator CREATOR = new TableStateCreator();
    int touchMode;
    float touchY, pinchDistance;
    long dataPointer, pasteAfter;
    int scrollRemainder, savedFlag;
    EmptyBlock markedSection;

    HexTable$TableState(Parcelable superState) {
        super(superState);
    }

    HexTable$TableState(Parcel in) {
        super(in);
        touchMode = in.readInt();
        touchY = in.readFloat();
        pinchDistance = in.readFloat();
        dataPointer = in.readLong();
        scrollRemainder = in.readInt();
        markedSection = (EmptyBlock) in.readSerializable();
        pasteAfter = in.readLong();
        savedFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(touchMode);
        out.writeFloat(touchY);
        out.writeFloat(pinchDistance);
        out.writeLong(dataPointer);
        out.writeInt(scrollRemainder);
        out.writeSerializable(markedSection);
        out.writeLong(pasteAfter);
        out.writeInt(savedFlag);
    }

}
