/*
 * Stores one ScaleModel as a Realm object keyed by Id, with ship identity, terminal, risk,
 * inspection status, group, type and agent contact as plain string columns. The ScaleModel
 * constructor copies all eleven columns. Realm uses the empty constructor when it materialises
 * stored rows. Any column can be null because every field is a String.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.ScaleModel;

public class ScaleEntity extends RealmObject {

    /**
     * Unique key: an insert-or-update with an existing Id replaces that row, and a plain insert
     * with it fails.
     */
    @PrimaryKey
    private String Id;
    /**
     * ShipId is an ordinary column, not the key, so several records may carry the same ShipId.
     */
    private String ShipId;
    private String ShipIMO;

    private String TerminalName;

    private String ShipName;
    /**
     * Risk and status are kept as free text, so no range or allowed-value check happens on store.
     */
    private String ShipRisk;
    private String InspectionStatus;
    private String ShipGroup;
    private String ShipType;

    private String AgentName;
    private String AgentPhone;


    /**
     * Required by Realm to build instances when reading rows.
     */
    public ScaleEntity() {
    }

    /**
     * Copies each of the eleven columns from the model, so the model must be non-null. The new
     * object stays unmanaged until copied into a Realm, and any field added later needs its own
     * setter call here.
     */
    public ScaleEntity(ScaleModel mScaleModel) {

        this.setId(mScaleModel.getId());

        this.setShipName(mScaleModel.getShipName());
        this.setShipIMO(mScaleModel.getShipIMO());
        this.setTerminalName(mScaleModel.getTerminalName());
        this.setShipId(mScaleModel.getShipId());
        this.setShipRisk(mScaleModel.getShipRisk());
        this.setInspectionStatus(mScaleModel.getInspectionStatus());
        this.setShipGroup(mScaleModel.getShipGroup());
        this.setShipType(mScaleModel.getShipType());

        this.setAgentName(mScaleModel.getAgentName());
        this.setAgentPhone(mScaleModel.getAgentPhone());
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getShipName() {
        return ShipName;
    }

    public void setShipName(String shipName) {
        ShipName = shipName;
    }

    public String getShipIMO() {
        return ShipIMO;
    }

    public void setShipIMO(String shipIMO) {
        ShipIMO = shipIMO;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public String getShipId() {
        return ShipId;
    }

    public void setShipId(String shipId) {
        ShipId = shipId;
    }

    public String getShipRisk() {
        return ShipRisk;
    }

    public void setShipRisk(String shipRisk) {
        ShipRisk = shipRisk;
    }

    public String getInspectionStatus() {
        return InspectionStatus;
    }

    public void setInspectionStatus(String inspectionStatus) {
        InspectionStatus = inspectionStatus;
    }

    public String getShipGroup() {
        return ShipGroup;
    }

    public void setShipGroup(String shipGroup) {
        ShipGroup = shipGroup;
    }

    public String getShipType() {
        return ShipType;
    }

    public void setShipType(String shipType) {
        ShipType = shipType;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getAgentPhone() {
        return AgentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        AgentPhone = agentPhone;
    }

}
