/*
 * Describes a port by id, code, domain, description, locode code and name, and country id, code
 * and description, and passes it between Android components as a Parcelable. It can be filled
 * through setters, copied from another PortModel, converted from a stored PortEntity, or rebuilt
 * from a Parcel. The copy and entity constructors read the same nine fields through getters, and
 * the Parcel constructor reads them in the order writeToParcel writes them.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import pt.jul.ship.safety.data.modelsRealm.PortEntity;

public class PortModel implements Parcelable {


    /**
     * Lets Android rebuild a PortModel, or an array of them, from a Parcel.
     */
    public static final Creator<PortModel> CREATOR = new Creator<PortModel>() {
        @Override
        public PortModel createFromParcel(Parcel in) {
            return new PortModel(in);
        }

        @Override
        public PortModel[] newArray(int size) {
            return new PortModel[size];
        }
    };

    private String id;
    private String code;
    private String domain;
    private String description;
    private String locodeCode;
    private String locodeName;
    private String countryId;
    private String countryCode;
    private String countryDescription;


    /**
     * Leaves all nine string fields null until setters or another constructor fill them.
     */
    public PortModel(){}
    /**
     * Reads the nine strings in the same order writeToParcel writes them, from id through
     * countryDescription; reordering either side would put values into the wrong fields.
     */
    protected PortModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        domain = in.readString();
        description = in.readString();
        locodeCode = in.readString();
        locodeName = in.readString();
        countryId = in.readString();
        countryCode = in.readString();
        countryDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only strings; null values survive the round trip because Parcel.writeString and
     * readString support null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(domain);
        dest.writeString(description);
        dest.writeString(locodeCode);
        dest.writeString(locodeName);
        dest.writeString(countryId);
        dest.writeString(countryCode);
        dest.writeString(countryDescription);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocodeCode() {
        return locodeCode;
    }

    public void setLocodeCode(String locodeCode) {
        this.locodeCode = locodeCode;
    }

    public String getLocodeName() {
        return locodeName;
    }

    public void setLocodeName(String locodeName) {
        this.locodeName = locodeName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryDescription() {
        return countryDescription;
    }

    public void setCountryDescription(String countryDescription) {
        this.countryDescription = countryDescription;
    }
    /**
     * Field-by-field copy; strings are immutable, so the new model can be changed through setters
     * without affecting the source.
     */
    public PortModel(PortModel port){
        this.id = port.getId();
        this.code = port.getCode();
        this.domain = port.getDomain();
        this.description = port.getDescription();
        this.locodeCode = port.getLocodeCode();
        this.locodeName = port.getLocodeName();
        this.countryId = port.getCountryId();
        this.countryCode = port.getCountryCode();
        this.countryDescription = port.getCountryDescription();
    }
    /**
     * Converts a stored PortEntity by reading each of its getters once, at construction; later
     * changes to the entity are not reflected here.
     */
    public PortModel(PortEntity port){
        this.id = port.getId();
        this.code = port.getCode();
        this.domain = port.getDomain();
        this.description = port.getDescription();
        this.locodeCode = port.getLocodeCode();
        this.locodeName = port.getLocodeName();
        this.countryId = port.getCountryId();
        this.countryCode = port.getCountryCode();
        this.countryDescription = port.getCountryDescription();
    }
}
