/*
 * Stores a possible report creation as a Realm object. Its constructor copies id, code and
 * description from a PossibleReportCreation and leaves portId and scaleId for the setters.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.vesselcall.PossibleReportCreation;

public class PossibleReportCreationEntity extends RealmObject {

    /**
     * Although the fields are public, code should go through the accessors.
     */
    @PrimaryKey
    public String id;
    public String code;
    public String description;
    /**
     * Not filled by the constructor, so portId and scaleId stay null until setPortId and
     * setScaleId are called.
     */
    public String portId;
    public String scaleId;

    /**
     * Public no-argument constructor, which Realm needs to create instances.
     */
    public PossibleReportCreationEntity(){
    }

    /**
     * Takes the primary key id from the source, so it must be unique among stored entries.
     */
    public PossibleReportCreationEntity(PossibleReportCreation possibleReportCreation){
        setId(possibleReportCreation.getId());
        setCode(possibleReportCreation.getCode());
        setDescription(possibleReportCreation.getDescription());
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    public String getScaleId() {
        return scaleId;
    }

    public void setScaleId(String scaleId) {
        this.scaleId = scaleId;
    }
}
