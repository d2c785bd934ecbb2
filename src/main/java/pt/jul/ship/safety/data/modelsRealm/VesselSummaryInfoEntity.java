/*
 * Keeps the summary of one vessel call in Realm, keyed by vesselCallId, with thirteen columns
 * copied from a VesselSummaryInfo. Most values are stored as given. shippingAgent and
 * shipParticularsRiskIndex are instead turned into Gson JSON text, so code reading them must parse
 * that text with the original types. eta, tob and etd are plain strings, so no date parsing or
 * ordering happens here.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;

public class VesselSummaryInfoEntity extends RealmObject {

    /**
     * Taken from the source object's own vesselCallId, so storing two summaries for the same call
     * with insert-or-update keeps only the later one.
     */
    @PrimaryKey
    public String vesselCallId;
    public String vesselCallNumber;
    public String shipParticularsName;
    public String shipParticularsGroupCode;
    public String shipParticularsIMO;
    /**
     * Holds JSON text produced by Gson, not a plain name, while shippingAgentPhone below stays a
     * plain string.
     */
    public String shippingAgent;
    public String shippingAgentPhone;
    /**
     * JSON text of the risk index object. The numeric score is kept separately in
     * shipParticularsRiskIndexScore.
     */
    public String shipParticularsRiskIndex;
    public String PortId;
    public String eta;
    public String tob;
    public String etd;
    /**
     * Primitive int, so it reads as 0 when never set and is never null in the store.
     */
    public int shipParticularsRiskIndexScore;

    /**
     * Realm uses this to create instances when reading rows.
     */
    public VesselSummaryInfoEntity() {
    }


    // Shipping agent and risk index are stored as JSON strings
    public VesselSummaryInfoEntity(VesselSummaryInfo vesselSummaryInfo) {
        // The source must be non-null. Setter order does not matter here, because the object is
        // unmanaged until copied into a Realm.
        setShipParticularsIMO(vesselSummaryInfo.getShipParticularsIMO());
        setShipParticularsName(vesselSummaryInfo.getShipParticularsName());
        setShipParticularsGroupCode(vesselSummaryInfo.getShipParticularsGroupCode());
        setVesselCallId(vesselSummaryInfo.getVesselCallId());
        setVesselCallNumber(vesselSummaryInfo.getVesselCallNumber());
        setEta(vesselSummaryInfo.getEta());
        setTob(vesselSummaryInfo.getTob());
        setEtd(vesselSummaryInfo.getEtd());
        // A null agent is written as the text null rather than a null column, because Gson
        // serializes null to that literal.
        setShippingAgent(new Gson().toJson(vesselSummaryInfo.getShippingAgent()));
        setPortId(vesselSummaryInfo.getPortId());
        setShippingAgentPhone(vesselSummaryInfo.getShippingAgentPhone());
        setShipParticularsRiskIndexScore(vesselSummaryInfo.getShipParticularsRiskIndexScore());
        // Each call builds its own Gson instance, and the same null rule applies: a null index
        // becomes the text null.
        setShipParticularsRiskIndex(new Gson().toJson(vesselSummaryInfo.getShipParticularsRiskIndex()));
    }


    public String getShipParticularsIMO() {
        return shipParticularsIMO;
    }

    public void setShipParticularsIMO(String shipParticularsIMO) {
        this.shipParticularsIMO = shipParticularsIMO;
    }


    public String getShipParticularsName() {
        return shipParticularsName;
    }

    public void setShipParticularsName(String shipParticularsName) {
        this.shipParticularsName = shipParticularsName;
    }

    public String getShipParticularsGroupCode() {
        return shipParticularsGroupCode;
    }

    public void setShipParticularsGroupCode(String shipParticularsGroupCode) {
        this.shipParticularsGroupCode = shipParticularsGroupCode;
    }

    public String getVesselCallId() {
        return vesselCallId;
    }

    public void setVesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }

    public String getVesselCallNumber() {
        return vesselCallNumber;
    }

    public void setVesselCallNumber(String vesselCallNumber) {
        this.vesselCallNumber = vesselCallNumber;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getTob() {
        return tob;
    }

    public void setTob(String tob) {
        this.tob = tob;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    /**
     * Returns the raw JSON string written by the constructor, not a parsed agent object.
     */
    public String getShippingAgent() {
        return shippingAgent;
    }

    public void setShippingAgent(String shippingAgent) {
        this.shippingAgent = shippingAgent;
    }

    public String getPortId() {
        return PortId;
    }

    public void setPortId(String portId) {
        PortId = portId;
    }

    public String getShippingAgentPhone() {
        return shippingAgentPhone;
    }

    public void setShippingAgentPhone(String shippingAgentPhone) {
        this.shippingAgentPhone = shippingAgentPhone;
    }

    public int getShipParticularsRiskIndexScore() {
        return shipParticularsRiskIndexScore;
    }

    public void setShipParticularsRiskIndexScore(int shipParticularsRiskIndexScore) {
        this.shipParticularsRiskIndexScore = shipParticularsRiskIndexScore;
    }

    /**
     * Returns JSON text, so callers must deserialize it before use.
     */
    public String getShipParticularsRiskIndex() {
        return shipParticularsRiskIndex;
    }

    public void setShipParticularsRiskIndex(String shipParticularsRiskIndex) {
        this.shipParticularsRiskIndex = shipParticularsRiskIndex;
    }
}
