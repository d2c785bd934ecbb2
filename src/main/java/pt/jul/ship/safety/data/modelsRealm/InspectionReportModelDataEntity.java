/*
 * Holds a whole inspection report in one Realm row, copied from an InspectionReportModelData.
 * Scalar fields such as dates, coordinates, number, username and the free-text observations and
 * justification are stored as given. Nested values are serialized with Gson into JSON strings:
 * status, business entity, declarant, user ports, attachments, process, configuration, risk index
 * and the areas list. The row id comes from the caller rather than from the model, and the vessel
 * call id is set only through its setter.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;

public class InspectionReportModelDataEntity extends RealmObject {
    /**
     * Primary key of the row, which Realm keeps unique among these entities; it is the id passed
     * to the two-argument constructor.
     */
    public @PrimaryKey
    String id;
    public String versionDate;
    /**
     * Primitive fields cannot hold null in Realm, so versionNumber and fromIntegration always have
     * a value, 0 and false by default.
     */
    public int versionNumber;
    public boolean fromIntegration;
    public String parentId;
    public String parentEntityName;
    public String number;
    public String status;
    public String businessEntity;
    public String declarant;
    public String observations;
    /**
     * Unlike the primitive fields, these boxed Boolean fields can stay null, so a missing value
     * from the model can be kept as null.
     */
    public Boolean classified;
    public Boolean closed;
    public String justification;
    public String username;
    public String userPorts;
    /**
     * Holds the attachments as one JSON string: an empty list is stored as "[]" and a null one as
     * "null".
     */
    public String attachments;
    public String process;
    public String inspectionReportConfiguration;
    public String inspectionDate;
    public String latitude;
    public String longitude;
    public String riskIndex;
    public String inspectionReportAreas;
    /**
     * Unlike the other fields this one is private, and the constructor never fills it, so it stays
     * null until setVesselCallId is called.
     */
    private String vesselCallId;

    /**
     * Public no-argument constructor that Realm uses when it instantiates the rows it reads back.
     */
    public InspectionReportModelDataEntity() {
    }

    /**
     * Fills every field except vesselCallId, and each nested value gets its own fresh Gson
     * instance. A null model throws NullPointerException at the first getter call.
     */
    public InspectionReportModelDataEntity(String id, InspectionReportModelData inspectionReportModelData) {
        // The id is the caller's argument and is not read from the model, so two entities built
        // from the same model with different ids become separate rows.
        setId(id);
        setVersionDate(inspectionReportModelData.getVersionDate());
        setVersionNumber(inspectionReportModelData.getVersionNumber());
        setFromIntegration(inspectionReportModelData.isFromIntegration());
        setParentId(inspectionReportModelData.getParentId());
        setParentEntityName(inspectionReportModelData.getParentEntityName());
        setNumber(inspectionReportModelData.getNumber());
        // Status is stored as JSON text, so a null status becomes the string "null" rather than a
        // null field.
        setStatus(new Gson().toJson(inspectionReportModelData.getStatus()));
        setBusinessEntity(new Gson().toJson(inspectionReportModelData.getBusinessEntity()));
        setDeclarant(new Gson().toJson(inspectionReportModelData.getDeclarant()));
        setObservations(inspectionReportModelData.getObservations());
        setClassified(inspectionReportModelData.getClassified());
        setClosed(inspectionReportModelData.getClosed());
        setJustification(inspectionReportModelData.getJustification());
        setUsername(inspectionReportModelData.getUsername());
        setUserPorts(new Gson().toJson(inspectionReportModelData.getUserPorts()));
        setAttachments(new Gson().toJson(inspectionReportModelData.getAttachments()));
        setProcess(new Gson().toJson(inspectionReportModelData.getProcess()));
        setInspectionReportConfiguration(new Gson().toJson(inspectionReportModelData.getInspectionReportConfiguration()));
        setInspectionDate(inspectionReportModelData.getInspectionDate());
        // Coordinates are copied as strings without parsing, so no numeric range check happens
        // here.
        setLatitude(inspectionReportModelData.getLatitude());
        setLongitude(inspectionReportModelData.getLongitude());
        setRiskIndex(new Gson().toJson(inspectionReportModelData.getRiskIndex()));
        // The whole areas list, with each area's questions nested inside, becomes one JSON string.
        // This constructor does not fill the separate area and question entities from it.
        setInspectionReportAreas(new Gson().toJson(inspectionReportModelData.getInspectionReportAreas()));
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public boolean isFromIntegration() {
        return fromIntegration;
    }

    public void setFromIntegration(boolean fromIntegration) {
        this.fromIntegration = fromIntegration;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    public String getDeclarant() {
        return declarant;
    }

    public void setDeclarant(String declarant) {
        this.declarant = declarant;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Boolean getClassified() {
        return classified;
    }

    public void setClassified(Boolean classified) {
        this.classified = classified;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserPorts() {
        return userPorts;
    }

    public void setUserPorts(String userPorts) {
        this.userPorts = userPorts;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInspectionReportConfiguration() {
        return inspectionReportConfiguration;
    }

    public void setInspectionReportConfiguration(String inspectionReportConfiguration) {
        this.inspectionReportConfiguration = inspectionReportConfiguration;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRiskIndex() {
        return riskIndex;
    }

    public void setRiskIndex(String riskIndex) {
        this.riskIndex = riskIndex;
    }

    /**
     * Returns the JSON text as stored; callers need Gson to turn it back into area objects.
     */
    public String getInspectionReportAreas() {
        return inspectionReportAreas;
    }

    public void setInspectionReportAreas(String inspectionReportAreas) {
        this.inspectionReportAreas = inspectionReportAreas;
    }

    public String getVesselCallId() {
        return vesselCallId;
    }

    public void setVesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }
}
