/*
 * Keeps an inspection report in a Realm database so it can be stored on the device and rebuilt
 * later. The constructor flattens an InspectionReportModelData: plain values are copied, and
 * nested objects and lists are turned into JSON text with Gson, because each one is held in a
 * single String column. convertToInspectionReportModelData runs the reverse, parsing each JSON
 * column back to its typed value. The toCreate and saveButtonClickedAt columns sit outside that
 * round trip and are reached only through their setters and getters, while vesselCallId is filled
 * by the constructor but never converted back.
 */
package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportConfigurationModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;

public class InspectionReportModelDataEntityOffline extends RealmObject {

    /**
     * Realm primary key. The constructor takes it as a separate argument rather than from the
     * model, and conversion writes it back as the model's id.
     */
    @PrimaryKey
    private String id;
    private String versionDate;
    private int versionNumber;
    private boolean fromIntegration;
    private String parentId;
    private String parentEntityName;
    private String number;
    /**
     * This column and businessEntity, declarant, userPorts, attachments, process,
     * inspectionReportConfiguration, riskIndex and inspectionReportAreas hold Gson JSON text, not
     * the objects themselves. A null source value is stored as the four-letter text "null".
     */
    private String status;
    private String businessEntity;
    private String declarant;
    private String observations;
    private Boolean classified;
    private Boolean closed;
    private String justification;
    private String username;
    private String userPorts;
    private String attachments;
    private String process;
    private String inspectionReportConfiguration;
    private String inspectionDate;
    private String latitude;
    private String longitude;
    private String riskIndex;
    private String inspectionReportAreas;
    /**
     * Not set by the constructor and not copied by convertToInspectionReportModelData, so it keeps
     * its default false unless setToCreate is called.
     */
    private boolean toCreate;
    /**
     * Likewise outside both conversions; it stays 0 until setSaveButtonClickedAt is called.
     */
    private long saveButtonClickedAt;
    /**
     * Filled from the process id in the constructor; conversion does not write it back to the
     * model.
     */
    private String vesselCallId;

    /**
     * Realm needs a public no-argument constructor to create managed instances. Objects built this
     * way start with every String column null, so the JSON columns must be set before
     * convertToInspectionReportModelData is called.
     */
    public InspectionReportModelDataEntityOffline() {
    }

    /**
     * Copies every field of the model except toCreate and saveButtonClickedAt, which keep their
     * defaults. A new Gson instance is made for each JSON column; with default settings, each
     * instance writes the same text.
     */
    public InspectionReportModelDataEntityOffline(String id, InspectionReportModelData inspectionReportModelData){
        setId(id);
        setVersionDate(inspectionReportModelData.getVersionDate());
        setVersionNumber(inspectionReportModelData.getVersionNumber());
        setFromIntegration(inspectionReportModelData.isFromIntegration());
        setParentId(inspectionReportModelData.getParentId());
        setParentEntityName(inspectionReportModelData.getParentEntityName());
        setNumber(inspectionReportModelData.getNumber());
        // Gson.toJson(null) returns the text "null", so a missing status is stored as "null"
        // rather than as a Java null. The reverse conversion checks for that text.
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
        setLatitude(inspectionReportModelData.getLatitude());
        setLongitude(inspectionReportModelData.getLongitude());
        setRiskIndex(new Gson().toJson(inspectionReportModelData.getRiskIndex()));
        setInspectionReportAreas(new Gson().toJson(inspectionReportModelData.getInspectionReportAreas()));
        // Reads the id field straight off getProcess(), so the model passed in must have a
        // non-null process, or this throws a NullPointerException before the object is finished.
        setVesselCallId(inspectionReportModelData.getProcess().id);
    }

    /**
     * Builds a fresh InspectionReportModelData from the stored columns. Plain fields are copied as
     * they are. Each JSON column is parsed only when it is neither empty nor the text "null";
     * otherwise the target is set to null. Each JSON column must be non-null here, because equals
     * is called on it directly. Example: a report saved with no risk index has riskIndex "null",
     * so setRiskIndex(null) is called instead of parsing.
     */
    public InspectionReportModelData convertToInspectionReportModelData(){
        InspectionReportModelData inspectionReportModelData = new InspectionReportModelData();
        inspectionReportModelData.setId(id);
        // The TypeToken tells Gson the target type. For the list columns below, it also carries
        // the element type, so elements come back as InspectionReportArea, Attachment or String
        // instead of generic maps.
        if(!inspectionReportConfiguration.equals("") && !inspectionReportConfiguration.equals("null"))
            inspectionReportModelData.setInspectionReportConfiguration(new Gson().fromJson(inspectionReportConfiguration, new TypeToken<InspectionReportConfigurationModel>(){}.getType()));
        else
            inspectionReportModelData.setInspectionReportConfiguration(null);
        inspectionReportModelData.setInspectionDate(inspectionDate);
        inspectionReportModelData.setLatitude(latitude);
        inspectionReportModelData.setLongitude(longitude);
        if(!riskIndex.equals("") && !riskIndex.equals("null"))
            inspectionReportModelData.setRiskIndex(new Gson().fromJson(riskIndex, new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setRiskIndex(null);
        if(!inspectionReportAreas.equals("") && !inspectionReportAreas.equals("null"))
            inspectionReportModelData.setInspectionReportAreas(new Gson().fromJson(inspectionReportAreas, new TypeToken<ArrayList<InspectionReportArea>>(){}.getType()));
        else
            inspectionReportModelData.setInspectionReportAreas(null);
        // Version and parent fields are copied back unchanged. versionNumber and fromIntegration
        // are primitives, so they are 0 and false when never set.
        inspectionReportModelData.setVersionDate(versionDate);
        inspectionReportModelData.setVersionNumber(versionNumber);
        inspectionReportModelData.setFromIntegration(fromIntegration);
        inspectionReportModelData.setParentId(parentId);
        inspectionReportModelData.setParentEntityName(parentEntityName);
        inspectionReportModelData.setNumber(number);
        if(!status.equals("") && !status.equals("null"))
            inspectionReportModelData.setStatus(new Gson().fromJson(status, new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setStatus(null);
        if(!businessEntity.equals("") && !businessEntity.equals("null"))
            inspectionReportModelData.setBusinessEntity(new Gson().fromJson(businessEntity, new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setBusinessEntity(null);
        if(!declarant.equals("") && !declarant.equals("null"))
            inspectionReportModelData.setDeclarant(new Gson().fromJson(declarant, new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setDeclarant(null);
        inspectionReportModelData.setObservations(observations);
        inspectionReportModelData.setClassified(classified);
        inspectionReportModelData.setClosed(closed);
        inspectionReportModelData.setJustification(justification);
        inspectionReportModelData.setUsername(username);
        // Parsed as an ArrayList of String, matching the JSON array the constructor wrote from
        // getUserPorts.
        if(!userPorts.equals("") && !userPorts.equals("null"))
            inspectionReportModelData.setUserPorts(new Gson().fromJson(userPorts, new TypeToken<ArrayList<String>>(){}.getType()));
        else
            inspectionReportModelData.setUserPorts(null);
        if(!attachments.equals("") && !attachments.equals("null"))
            inspectionReportModelData.setAttachments(new Gson().fromJson(attachments, new TypeToken<ArrayList<Attachment>>(){}.getType()));
        else
            inspectionReportModelData.setAttachments(null);
        // Process is written with its full package name because it is not imported, and the bare
        // name would otherwise resolve to java.lang.Process.
        if(!process.equals("") && !process.equals("null"))
            inspectionReportModelData.setProcess(new Gson().fromJson(process, new TypeToken<pt.jul.ship.safety.data.models.common.Process>(){}.getType()));
        else
            inspectionReportModelData.setProcess(null);
        // The returned model has nothing set from toCreate, saveButtonClickedAt or vesselCallId.
        return inspectionReportModelData;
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

    /**
     * Returns the raw JSON text, which may be "null", not a parsed object;
     * convertToInspectionReportModelData gives the typed value. The same holds for the other
     * JSON-backed getters.
     */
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

    public String getInspectionReportAreas() {
        return inspectionReportAreas;
    }

    public void setInspectionReportAreas(String inspectionReportAreas) {
        this.inspectionReportAreas = inspectionReportAreas;
    }

    public boolean isToCreate() {
        return toCreate;
    }

    public void setToCreate(boolean toCreate) {
        this.toCreate = toCreate;
    }

    public long getSaveButtonClickedAt() {
        return saveButtonClickedAt;
    }

    public void setSaveButtonClickedAt(long saveButtonClickedAt) {
        this.saveButtonClickedAt = saveButtonClickedAt;
    }

    /**
     * Holds the process id copied by the constructor, or whatever setVesselCallId last stored.
     */
    public String getVesselCallId() {
        return vesselCallId;
    }

    public void setVesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }
}
