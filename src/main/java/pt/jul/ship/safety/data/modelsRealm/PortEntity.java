/*
 * Stores a port as a Realm object so port data can be kept on the device. The second constructor
 * copies all nine fields from a PortModel one to one, with no JSON conversion. The class offers no
 * method to turn an entity back into a PortModel.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.PortModel;

public class PortEntity extends RealmObject {

    /**
     * Realm primary key, taken from the model's id, so it must be unique among stored ports.
     */
    @PrimaryKey
    private String id;
    private String code;
    private String domain;
    private String description;
    private String locodeCode;
    private String locodeName;
    /**
     * The country is kept as three flat columns rather than a linked Realm object, so each port
     * row carries its own copy.
     */
    private String countryId;
    private String countryCode;
    private String countryDescription;

    /**
     * Realm needs this public no-argument constructor. An instance made this way has every field
     * null until the setters run.
     */
    public PortEntity() {
    }

    /**
     * Copies values straight across, so a null in the model stays null in the entity.
     */
    public PortEntity(PortModel portModel) {
        setId(portModel.getId());
        setCode(portModel.getCode());
        setDomain(portModel.getDomain());
        setDescription(portModel.getDescription());
        setLocodeCode(portModel.getLocodeCode());
        setLocodeName(portModel.getLocodeName());
        setCountryId(portModel.getCountryId());
        setCountryCode(portModel.getCountryCode());
        setCountryDescription(portModel.getCountryDescription());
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
}
