/*
 * Rebuilds an AccountInfo from a parcel of tagged fields inside a header-delimited block: field 1
 * is the name, 2 the type and 3 the id. Unknown fields are skipped, and missing ones keep the
 * defaults of null name, type 0 and id -1.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class AccountInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks the data position where this object's fields stop; the loop reads fields until
        // the parcel reaches it.
        int end = ParcelReader.readHeader(parcel);
        long id = -1;
        String name = null;
        int type = 0;

        while (parcel.dataPosition() < end) {
            int temp = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(temp)){
                case 1:
                    name = ParcelReader.readString(parcel, temp);
                    break;
                case 2:
                    type = ParcelReader.readInt(parcel, temp);
                    break;
                case 3:
                    id = ParcelReader.readLong(parcel, temp);
                    break;
                default:
                    ParcelReader.skipField(parcel, temp);
                    break;
            }
        }

        // Checks, after the loop, that reading finished at the block's end.
        ParcelReader.ensureAtEnd(parcel, end);

        return new AccountInfo(name, type, id);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountInfo[size];
    }
}
