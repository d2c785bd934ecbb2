/*
 * Carries a full inspection report: its configuration, date, coordinates, risk index and list of
 * areas, plus the document fields inherited from GenericDocument. There are three constructors: an
 * empty one, a shallow copy, and one that rebuilds the object from an
 * InspectionReportModelDataEntity. In that last one, nested objects and lists are stored as JSON
 * strings and decoded with Gson, while plain values are copied as they are. Every JSON string
 * follows one rule: "" or "null" gives a null field, and anything else is parsed into the declared
 * type.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.common.GenericDocument;
import pt.jul.ship.safety.data.modelsRealm.InspectionReportModelDataEntity;

public class InspectionReportModelData extends GenericDocument {

    public InspectionReportConfigurationModel inspectionReportConfiguration;

    /**
     * Kept as raw strings: nothing here parses the date or checks that latitude and longitude are
     * in range.
     */
    public String inspectionDate;
    public String latitude;
    public String longitude;

    /**
     * Decoded as ExternalData, the same type used for status, businessEntity and declarant.
     */
    public ExternalData riskIndex;

    /**
     * Can be null as well as empty: the entity constructor gives null for "" or "null", and an
     * empty list for "[]".
     */
    public ArrayList<InspectionReportArea> inspectionReportAreas;

    /**
     * Needed because declaring the other constructors removes the default one. It sets none of
     * this class's own fields.
     */
    public InspectionReportModelData(){
        super();
    }

    /**
     * Assigns every field from obj's getters without copying their contents. Because
     * getInspectionReportAreas returns the field itself, both instances hold the very same list,
     * so an area added through either one shows in both.
     */
    public InspectionReportModelData(InspectionReportModelData obj) {
        this.id = obj.getId();
        this.inspectionReportConfiguration = obj.getInspectionReportConfiguration();
        this.inspectionDate = obj.getInspectionDate();
        this.latitude = obj.getLatitude();
        this.longitude = obj.getLongitude();
        this.riskIndex = obj.getRiskIndex();
        this.inspectionReportAreas = obj.getInspectionReportAreas();
        this.versionDate = obj.getVersionDate();
        this.versionNumber = obj.getVersionNumber();
        this.fromIntegration = obj.isFromIntegration();
        this.parentId = obj.getParentId();
        this.parentEntityName = obj.getParentEntityName();
        this.number = obj.getNumber();
        this.status = obj.getStatus();
        this.businessEntity = obj.getBusinessEntity();
        this.declarant = obj.getDeclarant();
        this.observations = obj.getObservations();
        this.classified = obj.getClassified();
        this.closed = obj.getClosed();
        this.justification = obj.getJustification();
        this.username = obj.getUsername();
        this.userPorts = obj.getUserPorts();
        this.attachments = obj.getAttachments();
        this.process = obj.getProcess();
    }

    /**
     * Every JSON getter on the entity must return a non-null string, because equals is called on
     * the value before any other check. A string that is not empty, not "null" and not valid JSON
     * makes Gson throw JsonSyntaxException.
     */
    public InspectionReportModelData(InspectionReportModelDataEntity obj) {

        this.id = obj.getId();
        // Nested objects are stored as JSON strings; "" or "null" means absent
        String inspectionReportConfigurationAux = obj.getInspectionReportConfiguration();
        if (inspectionReportConfigurationAux.equals("") || inspectionReportConfigurationAux.equals("null")) {
            this.inspectionReportConfiguration = null;
        } else {
            this.inspectionReportConfiguration = new Gson().fromJson(inspectionReportConfigurationAux, new TypeToken<InspectionReportConfigurationModel>(){}.getType());
        }
        this.inspectionDate = obj.getInspectionDate();
        this.latitude = obj.getLatitude();
        this.longitude = obj.getLongitude();
        String riskIndexAux = obj.getRiskIndex();
        if (riskIndexAux.equals("") || riskIndexAux.equals("null")) {
            this.riskIndex = null;
        } else {
            this.riskIndex = new Gson().fromJson(riskIndexAux, new TypeToken<ExternalData>(){}.getType());
        }
        // Gson builds each area directly from the JSON by reflection, not through the
        // InspectionReportArea entity constructor. The stored JSON must therefore hold the nested
        // objects themselves, not JSON strings of them.
        String inspectionReportAreasAux = obj.getInspectionReportAreas();
        if (inspectionReportAreasAux.equals("") || inspectionReportAreasAux.equals("null")) {
            this.inspectionReportAreas = null;
        } else {
            this.inspectionReportAreas = new Gson().fromJson(inspectionReportAreasAux, new TypeToken<ArrayList<InspectionReportArea>>(){}.getType());
        }
        this.versionDate = obj.getVersionDate();
        this.versionNumber = obj.getVersionNumber();
        this.fromIntegration = obj.isFromIntegration();
        this.parentId = obj.getParentId();
        this.parentEntityName = obj.getParentEntityName();
        this.number = obj.getNumber();
        // status, businessEntity and declarant all decode to ExternalData through the same
        // empty-or-"null" rule.
        String statusAux = obj.getStatus();
        if (statusAux.equals("") || statusAux.equals("null")) {
            this.status = null;
        } else {
            this.status = new Gson().fromJson(statusAux, new TypeToken<ExternalData>(){}.getType());
        }
        String businessEntityAux = obj.getBusinessEntity();
        if (businessEntityAux.equals("") || businessEntityAux.equals("null")) {
            this.businessEntity = null;
        } else {
            this.businessEntity = new Gson().fromJson(businessEntityAux, new TypeToken<ExternalData>(){}.getType());
        }
        String declarantAux = obj.getDeclarant();
        if (declarantAux.equals("") || declarantAux.equals("null")) {
            this.declarant = null;
        } else {
            this.declarant = new Gson().fromJson(declarantAux, new TypeToken<ExternalData>(){}.getType());
        }
        this.observations = obj.getObservations();
        this.classified = obj.getClassified();
        this.closed = obj.getClosed();
        this.justification = obj.getJustification();
        this.username = obj.getUsername();
        // Example: a JSON array of two strings gives a two-element ArrayList of String.
        String userPortsAux = obj.getUserPorts();
        if (userPortsAux.equals("") || userPortsAux.equals("null")) {
            this.userPorts = null;
        } else {
            this.userPorts = new Gson().fromJson(userPortsAux, new TypeToken<ArrayList<String>>(){}.getType());
        }
        String attachmentsAux = obj.getAttachments();
        if (attachmentsAux.equals("") || attachmentsAux.equals("null")) {
            this.attachments = null;
        } else {
            // Attachments are decoded as an ArrayList here, while questions and the photos model
            // hold them as arrays.
            this.attachments = new Gson().fromJson(attachmentsAux, new TypeToken<ArrayList<Attachment>>(){}.getType());
        }
        String processAux = obj.getProcess();
        if (processAux.equals("") || processAux.equals("null")) {
            this.process = null;
        } else {
            // The name is fully qualified because java.lang.Process is imported implicitly, so the
            // simple name would refer to that class instead.
            this.process = new Gson().fromJson(processAux, new TypeToken<pt.jul.ship.safety.data.models.common.Process>(){}.getType());
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InspectionReportConfigurationModel getInspectionReportConfiguration() {
        return inspectionReportConfiguration;
    }

    public void setInspectionReportConfiguration(InspectionReportConfigurationModel inspectionReportConfiguration) {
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

    public ExternalData getRiskIndex() {
        return riskIndex;
    }

    public void setRiskIndex(ExternalData riskIndex) {
        this.riskIndex = riskIndex;
    }

    /**
     * Returns the live list, not a copy, and may return null; adding to it changes this object's
     * state.
     */
    public ArrayList<InspectionReportArea> getInspectionReportAreas() {
        return inspectionReportAreas;
    }

    public void setInspectionReportAreas(ArrayList<InspectionReportArea> inspectionReportAreas) {
        this.inspectionReportAreas = inspectionReportAreas;
    }
}
