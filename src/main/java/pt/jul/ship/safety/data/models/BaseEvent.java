/*
 * Carries creation and version metadata (authors, substitutes, app names, transaction ids, dates,
 * a version number) plus an external id and a ZonaArq value, and makes it Parcelable. Fields are
 * filled through setters after the no-argument constructor, or restored from a Parcel.
 * writeToParcel and the Parcel constructor walk the same sequence of string and int fields, so any
 * change to one must be mirrored in the other. Getters and setters only read and assign the
 * fields, with no validation or copying.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BaseEvent implements Parcelable {

    /**
     * Lets Android rebuild a BaseEvent from a Parcel, and create typed arrays of it.
     */
    public static final Creator<BaseEvent> CREATOR = new Creator<BaseEvent>() {
        @Override
        public BaseEvent createFromParcel(Parcel in) {
            return new BaseEvent(in);
        }

        @Override
        public BaseEvent[] newArray(int size) {
            return new BaseEvent[size];
        }
    };

    private String CreateAuthor;
    /**
     * Held by reference; getCreateDate returns this same Date object, so changes a caller makes to
     * it show up here.
     */
    private Date CreateDate;
    private String CreateSubstitute;
    private String CreateSubstituteRole;
    private String CreateAppName;
    private String CreateTransactionId;
    private String VersionAuthor;
    /**
     * Same reference handling as CreateDate: the getter hands out the stored Date itself.
     */
    private Date VersionDate;
    private String VersionSubstitute;
    private String VersionAppName;
    private String VersionTransactionId;
    /**
     * Version counter; stays 0 until setVersionNumber is called or a parceled value is read.
     */
    private int VersionNumber;
    private String ExternalId;
    private int ZonaArq;

    /**
     * Leaves every field at its default: null references, and zero for VersionNumber and ZonaArq.
     */
    public BaseEvent(){}

    /**
     * Reads strings and ints in the same sequence writeToParcel writes them; a mismatch in order
     * or type would assign values to the wrong fields or fail.
     */
    protected BaseEvent(Parcel in) {
        CreateAuthor = in.readString();
        CreateSubstitute = in.readString();
        CreateSubstituteRole = in.readString();
        CreateAppName = in.readString();
        CreateTransactionId = in.readString();
        VersionAuthor = in.readString();
        VersionSubstitute = in.readString();
        VersionAppName = in.readString();
        VersionTransactionId = in.readString();
        VersionNumber = in.readInt();
        ExternalId = in.readString();
        // Last value read, matching the final writeInt in writeToParcel.
        ZonaArq = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags; each value is written as a plain string or int, and null strings are handled
     * by Parcel.writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CreateAuthor);
        dest.writeString(CreateSubstitute);
        dest.writeString(CreateSubstituteRole);
        dest.writeString(CreateAppName);
        dest.writeString(CreateTransactionId);
        dest.writeString(VersionAuthor);
        dest.writeString(VersionSubstitute);
        dest.writeString(VersionAppName);
        dest.writeString(VersionTransactionId);
        dest.writeInt(VersionNumber);
        dest.writeString(ExternalId);
        dest.writeInt(ZonaArq);

    }

    public String getCreateAuthor() {
        return CreateAuthor;
    }

    public void setCreateAuthor(String createAuthor) {
        CreateAuthor = createAuthor;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public String getCreateSubstitute() {
        return CreateSubstitute;
    }

    public void setCreateSubstitute(String createSubstitute) {
        CreateSubstitute = createSubstitute;
    }

    public String getCreateSubstituteRole() {
        return CreateSubstituteRole;
    }

    public void setCreateSubstituteRole(String createSubstituteRole) {
        CreateSubstituteRole = createSubstituteRole;
    }

    public String getCreateAppName() {
        return CreateAppName;
    }

    public void setCreateAppName(String createAppName) {
        CreateAppName = createAppName;
    }

    public String getCreateTransactionId() {
        return CreateTransactionId;
    }

    public void setCreateTransactionId(String createTransactionId) {
        CreateTransactionId = createTransactionId;
    }

    public String getVersionAuthor() {
        return VersionAuthor;
    }

    public void setVersionAuthor(String versionAuthor) {
        VersionAuthor = versionAuthor;
    }

    public Date getVersionDate() {
        return VersionDate;
    }

    public void setVersionDate(Date versionDate) {
        VersionDate = versionDate;
    }

    public String getVersionSubstitute() {
        return VersionSubstitute;
    }

    public void setVersionSubstitute(String versionSubstitute) {
        VersionSubstitute = versionSubstitute;
    }

    public String getVersionAppName() {
        return VersionAppName;
    }

    public void setVersionAppName(String versionAppName) {
        VersionAppName = versionAppName;
    }

    public String getVersionTransactionId() {
        return VersionTransactionId;
    }

    public void setVersionTransactionId(String versionTransactionId) {
        VersionTransactionId = versionTransactionId;
    }

    public int getVersionNumber() {
        return VersionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        VersionNumber = versionNumber;
    }

    public String getExternalId() {
        return ExternalId;
    }

    public void setExternalId(String externalId) {
        ExternalId = externalId;
    }

    public int getZonaArq() {
        return ZonaArq;
    }

    public void setZonaArq(int zonaArq) {
        ZonaArq = zonaArq;
    }
}
