/*
 * Rebuilds a ConnectionStatus from a parcel of tagged fields inside a header-delimited block:
 * field 1 type, 2 iD, 3 a PendingIntent and 4 an error message. Unrecognized fields are skipped.
 * Absent fields keep the defaults of 0 and null, so a parcel carrying only field 1 yields a status
 * with iD 0 and no intent or message.
 */
package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's fields stop in the parcel.
        int end = ParcelReader.readHeader(parcel);
        int type = 0;
        PendingIntent pendingIntent = null;
        String errorMessage = null;
        int iD = 0;

        while (parcel.dataPosition() < end){
            int tempID = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(tempID)) {
                case 1:
                    type = ParcelReader.readInt(parcel, tempID);
                    break;
                case 2:
                    iD = ParcelReader.readInt(parcel, tempID);
                    break;
                case 3:
                    // The nested PendingIntent is read with its own CREATOR.
                    pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, tempID, PendingIntent.CREATOR);
                    break;
                case 4:
                    errorMessage = ParcelReader.readString(parcel, tempID);
                    break;
                default:
                    ParcelReader.skipField(parcel, tempID);
                    break;
            }
        }

        // Checks, after the loop, that reading finished at the block's end.
        ParcelReader.ensureAtEnd(parcel, end);

        return new ConnectionStatus(type, iD, pendingIntent, errorMessage);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionStatus[size];
    }
}
