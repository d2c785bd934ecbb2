/*
 * Three Strings that travel between screens through Android's Parcel mechanism: writeToParcel
 * writes id, code and description in that order, and CREATOR rebuilds an object by calling the
 * protected constructor, which reads them back in the same order. Gson can also fill the public
 * fields directly, as the chooser test does.
 */
package pt.jul.ship.safety.data.models.vesselcall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A report that can still be created for a vessel call. id is a report configuration id, the same
 * value as InspectionReportConfigurationModel.id. It is Parcelable because a list of them is
 * passed to the chooser screen in an Intent.
 */
public class PossibleReportCreation implements Parcelable {

    public static final Creator<PossibleReportCreation> CREATOR = new Creator<PossibleReportCreation>() {
        @Override
        public PossibleReportCreation createFromParcel(Parcel in) {
            return new PossibleReportCreation(in);
        }

        @Override
        public PossibleReportCreation[] newArray(int size) {
            // Used when a typed array of these is read back from a parcel.
            return new PossibleReportCreation[size];
        }
    };

    public String id;
    public String code;
    public String description;

    /**
     * Reads id, code and description. The order must mirror writeToParcel, because values are
     * matched by position only.
     */
    protected PossibleReportCreation(Parcel in) {
        id = in.readString();
        code = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing id comes back as null after the round trip
        // instead of failing.
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(description);
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
