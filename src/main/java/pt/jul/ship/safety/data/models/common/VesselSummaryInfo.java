/*
 * Holds summary data for a vessel call: ship particulars, call id and number, the eta, tob and etd
 * strings, the shipping agent and its phone, the port id and risk index data. An instance is built
 * either as a copy of another one or from a VesselSummaryInfoEntity, whose shipping agent and risk
 * index are stored as JSON strings that Gson turns back into ShippingAgent and ExternalData
 * objects. Fields are public and also have getters and setters, and there is no no-argument
 * constructor.
 */
package pt.jul.ship.safety.data.models.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pt.jul.ship.safety.data.models.ShippingAgent;
import pt.jul.ship.safety.data.modelsRealm.VesselSummaryInfoEntity;

public class VesselSummaryInfo {

    public String shipParticularsIMO;
    public String shipParticularsName;
    public String shipParticularsGroupCode;
    public String vesselCallId;
    public String vesselCallNumber;
    public String eta;
    public String tob;
    public String etd;
    public ShippingAgent shippingAgent;
    public String PortId;
    public String shippingAgentPhone;
    /**
     * Primitive int, so a score that was never set reads as 0, while the risk index object can be
     * null.
     */
    public int shipParticularsRiskIndexScore;
    public ExternalData shipParticularsRiskIndex;

    /**
     * Shallow copy: the strings and the score carry over by value, but shippingAgent and
     * shipParticularsRiskIndex refer to the same objects as the source, so changing one of those
     * objects affects both instances.
     */
    public VesselSummaryInfo(VesselSummaryInfo vesselSummary){
        this.shipParticularsIMO = vesselSummary.getShipParticularsIMO();
        this.shipParticularsName = vesselSummary.getShipParticularsName();
        this.shipParticularsGroupCode = vesselSummary.getShipParticularsGroupCode();
        this.vesselCallId = vesselSummary.getVesselCallId();
        this.vesselCallNumber = vesselSummary.getVesselCallNumber();
        this.eta = vesselSummary.getEta();
        this.tob = vesselSummary.getTob();
        this.etd = vesselSummary.getEtd();
        this.shippingAgent = vesselSummary.getShippingAgent();
        this.PortId = vesselSummary.getPortId();
        this.shippingAgentPhone = vesselSummary.getShippingAgentPhone();
        this.shipParticularsRiskIndexScore = vesselSummary.getShipParticularsRiskIndexScore();
        this.shipParticularsRiskIndex = vesselSummary.getShipParticularsRiskIndex();
    }

    public VesselSummaryInfo(VesselSummaryInfoEntity vesselSummaryEntity) {
        this.shipParticularsIMO = vesselSummaryEntity.getShipParticularsIMO();
        this.shipParticularsName = vesselSummaryEntity.getShipParticularsName();
        this.shipParticularsGroupCode = vesselSummaryEntity.getShipParticularsGroupCode();
        this.vesselCallId = vesselSummaryEntity.getVesselCallId();
        this.vesselCallNumber = vesselSummaryEntity.getVesselCallNumber();
        this.eta = vesselSummaryEntity.getEta();
        this.tob = vesselSummaryEntity.getTob();
        this.etd = vesselSummaryEntity.getEtd();
        // The stored agent is JSON text; an empty string and the literal text "null" both mean no
        // agent and give null, and anything else is parsed by Gson into a ShippingAgent, with the
        // anonymous TypeToken subclass supplying the target type.
        this.shippingAgent = vesselSummaryEntity.getShippingAgent().equals("") || vesselSummaryEntity.getShippingAgent().equals("null") ? null : new Gson().fromJson(vesselSummaryEntity.getShippingAgent(), new TypeToken<ShippingAgent>() {}.getType());
        this.PortId = vesselSummaryEntity.getPortId();
        this.shippingAgentPhone = vesselSummaryEntity.getShippingAgentPhone();
        this.shipParticularsRiskIndexScore = vesselSummaryEntity.getShipParticularsRiskIndexScore();
        // The risk index string is passed straight to Gson: JSON text null yields a null field,
        // and text that does not parse as ExternalData makes fromJson throw, so the whole
        // constructor fails.
        this.shipParticularsRiskIndex = new Gson().fromJson(vesselSummaryEntity.getShipParticularsRiskIndex(), new TypeToken<ExternalData>() {}.getType());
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
     * Returns the stored agent object, not a copy, so changes made through it show up in this
     * instance.
     */
    public ShippingAgent getShippingAgent() {
        return shippingAgent;
    }

    public void setShippingAgent(ShippingAgent shippingAgent) {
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
     * Returns the stored risk index object itself; for an instance made by the copy constructor it
     * is shared with the source.
     */
    public ExternalData getShipParticularsRiskIndex() {
        return shipParticularsRiskIndex;
    }

    public void setShipParticularsRiskIndex(ExternalData shipParticularsRiskIndex) {
        this.shipParticularsRiskIndex = shipParticularsRiskIndex;
    }
}
