/*
 * Caches one vessel call's data in Realm under a given vesselCallId. Gson flattens the nested
 * summary info, inspection reports and possible report creations into three JSON strings. Code
 * reading them back must parse each string with the matching type, since this class never
 * deserializes them.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.vesselcall.VesselCallModelData;

public class VesselCallModelDataEntity extends RealmObject {

    /**
     * The key comes from the constructor argument, not from the model.
     */
    @PrimaryKey
    public String vesselCallId;
    public String vesselSummaryInfo;
    public String inspectionReports;
    public String possibleReportCreations;


    /**
     * Needed by Realm to create instances when loading rows.
     */
    public VesselCallModelDataEntity() {
    }


    // Nested parts of the call data are stored as JSON strings
    public VesselCallModelDataEntity(String vesselCallId, VesselCallModelData vesselCallModelData) {
        setVesselCallId(vesselCallId);
        // A null part is stored as the four-letter text null, not as a null column, because Gson
        // serializes null to the JSON literal.
        setVesselSummaryInfo(new Gson().toJson(vesselCallModelData.getVesselSummaryInfo()));
        setInspectionReports(new Gson().toJson(vesselCallModelData.getInspectionReports()));
        setPossibleReportCreations(new Gson().toJson(vesselCallModelData.getPossibleReportCreations()));
    }

    public String getVesselCallId() {
        return vesselCallId;
    }

    public void setVesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }

    public String getVesselSummaryInfo() {
        return vesselSummaryInfo;
    }

    public void setVesselSummaryInfo(String vesselSummaryInfo) {
        this.vesselSummaryInfo = vesselSummaryInfo;
    }

    public String getInspectionReports() {
        return inspectionReports;
    }

    public void setInspectionReports(String inspectionReports) {
        this.inspectionReports = inspectionReports;
    }

    public String getPossibleReportCreations() {
        return possibleReportCreations;
    }

    public void setPossibleReportCreations(String possibleReportCreations) {
        this.possibleReportCreations = possibleReportCreations;
    }
}
