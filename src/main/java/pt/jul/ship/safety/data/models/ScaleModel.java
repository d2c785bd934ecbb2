/*
 * Holds ship and terminal details (ship name, IMO, id, risk, group, type, inspection status, agent
 * name and phone, terminal name) for one entry, and passes them between Android components as a
 * Parcelable. Instances are built empty, copied from another ScaleModel, converted from a stored
 * ScaleEntity, or rebuilt from a Parcel. TerminalModel parcels lists of these through CREATOR, so
 * the field order shared by writeToParcel and the private Parcel constructor also governs those
 * lists.
 */
package pt.jul.ship.safety.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import pt.jul.ship.safety.data.modelsRealm.ScaleEntity;

public class ScaleModel implements Parcelable {
    /**
     * Used by Android and by TerminalModel's createTypedArrayList to rebuild instances; from
     * outside the class it is the only route to the private Parcel constructor.
     */
    public static final Creator<ScaleModel> CREATOR = new Creator<ScaleModel>() {
        @Override
        public ScaleModel createFromParcel(Parcel in) {
            return new ScaleModel(in);
        }

        @Override
        public ScaleModel[] newArray(int size) {
            return new ScaleModel[size];
        }
    };

    private String Id;
    private String ShipName;
    private String ShipIMO;
    private String TerminalName;
    private String ShipId;
    private String ShipRisk;
    /**
     * Inspection status is kept as a free string here, not as the StatusInspection enum; no
     * conversion happens in this class.
     */
    private String InspectionStatus;
    private String ShipGroup;
    private String ShipType;
    private String AgentName;
    private String AgentPhone;

    /**
     * Leaves all eleven string fields null.
     */
    public ScaleModel(){};

    /**
     * Copies each field directly from the source model, including its private fields, which Java
     * allows within the same class; strings are immutable, so editing the copy leaves the source
     * unchanged.
     */
    public ScaleModel(ScaleModel model){
        this.Id = model.Id;
        this.ShipName = model.ShipName;
        this.ShipIMO = model.ShipIMO;
        this.TerminalName = model.TerminalName;
        this.ShipId = model.ShipId;
        this.ShipRisk = model.ShipRisk;
        this.InspectionStatus = model.InspectionStatus;
        this.ShipGroup= model.ShipGroup;
        this.ShipType = model.ShipType;
        this.AgentName = model.AgentName;
        this.AgentPhone = model.AgentPhone;
    }

    /**
     * Private, so outside code gets instances from a Parcel only through CREATOR; reads the eleven
     * strings in writeToParcel's order.
     */
    private ScaleModel(Parcel in) {
        Id = in.readString();
        ShipName = in.readString();
        ShipIMO = in.readString();
        TerminalName = in.readString();
        ShipId = in.readString();
        ShipRisk = in.readString();
        InspectionStatus = in.readString();
        ShipGroup = in.readString();
        ShipType = in.readString();
        AgentName = in.readString();
        AgentPhone = in.readString();
    }

    /**
     * Converts a stored ScaleEntity by reading its getters once; later entity changes are not
     * reflected.
     */
    public ScaleModel(ScaleEntity scaleEntity){
        this.Id = scaleEntity.getId();
        this.ShipName = scaleEntity.getShipName();
        this.ShipIMO = scaleEntity.getShipIMO();
        this.TerminalName = scaleEntity.getTerminalName();
        this.ShipId = scaleEntity.getShipId();
        this.ShipRisk = scaleEntity.getShipRisk();
        this.InspectionStatus = scaleEntity.getInspectionStatus();
        this.ShipGroup= scaleEntity.getShipGroup();
        this.ShipType = scaleEntity.getShipType();
        this.AgentName = scaleEntity.getAgentName();
        this.AgentPhone = scaleEntity.getAgentPhone();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings from Id to AgentPhone; keep this order in step with the Parcel
     * constructor, or parceled terminal lists will also decode wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(ShipName);
        dest.writeString(ShipIMO);
        dest.writeString(TerminalName);
        dest.writeString(ShipId);
        dest.writeString(ShipRisk);
        dest.writeString(InspectionStatus);
        dest.writeString(ShipGroup);
        dest.writeString(ShipType);
        dest.writeString(AgentName);
        dest.writeString(AgentPhone);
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

    public void setInspectionStatus(String status) {
        InspectionStatus = status;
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
