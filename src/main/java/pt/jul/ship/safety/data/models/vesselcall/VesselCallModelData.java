/*
 * Holds a vessel call's id, its vessel summary and two report lists. It can be built as a copy of
 * another instance or from a VesselCallModelDataEntity that keeps the nested parts as JSON
 * strings. The entity path turns each string back into objects with Gson. A field stays null when
 * its string is empty or is the literal text null.
 */
package pt.jul.ship.safety.data.models.vesselcall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;
import pt.jul.ship.safety.data.modelsRealm.VesselCallModelDataEntity;

public class VesselCallModelData {
    public String vesselCallId;
    public VesselSummaryInfo vesselSummaryInfo;
    public ArrayList<InspectionReport> inspectionReports;
    public ArrayList<PossibleReportCreation> possibleReportCreations;

    /**
     * The copy shares the source's VesselSummaryInfo and both ArrayList instances, because the
     * setters store references. A change to a list through either object shows in both.
     */
    public VesselCallModelData(VesselCallModelData vesselCallModelData){
        this.setVesselCallId(vesselCallModelData.getVesselCallId());
        this.setVesselSummaryInfo(vesselCallModelData.getVesselSummaryInfo());
        this.setInspectionReports(vesselCallModelData.getInspectionReports());
        this.setPossibleReportCreations(vesselCallModelData.getPossibleReportCreations());
    }

    public VesselCallModelData(VesselCallModelDataEntity vesselCallModelDataEntity) {
        this.vesselCallId = vesselCallModelDataEntity.getVesselCallId();

        String vesselSummaryInfoString = vesselCallModelDataEntity.getVesselSummaryInfo();
        // An empty string and the text null both mean no value, and any other string is parsed as
        // JSON. A null string from the entity throws a NullPointerException here, because equals
        // is called on it.
        if(vesselSummaryInfoString.equals("") || vesselSummaryInfoString.equals("null")) this.vesselSummaryInfo = null;
        else this.vesselSummaryInfo = new Gson().fromJson(vesselSummaryInfoString, new TypeToken<VesselSummaryInfo>(){}.getType());

        String inspectionReportsString = vesselCallModelDataEntity.getInspectionReports();
        // Same rule as above. The anonymous TypeToken keeps the generic
        // ArrayList<InspectionReport> type, so Gson builds InspectionReport elements rather than
        // untyped maps.
        if(inspectionReportsString.equals("") || inspectionReportsString.equals("null")) this.inspectionReports = null;
        else this.inspectionReports = new Gson().fromJson(inspectionReportsString, new TypeToken<ArrayList<InspectionReport>>(){}.getType());

        String possibleReportCreationsString = vesselCallModelDataEntity.getPossibleReportCreations();
        if(possibleReportCreationsString.equals("") || possibleReportCreationsString.equals("null")) this.possibleReportCreations = null;
        else this.possibleReportCreations = new Gson().fromJson(possibleReportCreationsString, new TypeToken<ArrayList<PossibleReportCreation>>(){}.getType());
    }

    public String getVesselCallId() {
        return vesselCallId;
    }

    public void setVesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }

    public VesselSummaryInfo getVesselSummaryInfo() {
        return vesselSummaryInfo;
    }

    public void setVesselSummaryInfo(
        VesselSummaryInfo vesselSummaryInfo) {
        this.vesselSummaryInfo = vesselSummaryInfo;
    }

    public ArrayList<InspectionReport> getInspectionReports() {
        return inspectionReports;
    }

    public void setInspectionReports(
        ArrayList<InspectionReport> inspectionReports) {
        this.inspectionReports = inspectionReports;
    }

    public ArrayList<PossibleReportCreation> getPossibleReportCreations() {
        return possibleReportCreations;
    }

    public void setPossibleReportCreations(
        ArrayList<PossibleReportCreation> possibleReportCreations) {
        this.possibleReportCreations = possibleReportCreations;
    }
}
