package pt.jul.ship.safety.data.modelsRealm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.pt_jul_ship_safety_data_modelsRealm_InspectionReportModelDataEntityOfflineRealmProxyInterface;

import java.util.ArrayList;

import pt.jul.ship.safety.data.models.common.Attachment;
import pt.jul.ship.safety.data.models.common.ExternalData;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportArea;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportConfigurationModel;
import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;

/**
 * Offline copy of an inspection report stored in Realm. Nested objects are kept as Gson JSON
 * strings, and scalar values are copied as they are.
 */
public class InspectionReportModelDataEntityOffline extends RealmObject
        implements pt_jul_ship_safety_data_modelsRealm_InspectionReportModelDataEntityOfflineRealmProxyInterface {

    /**
     * Realm treats id as unique. Storing a second entity with the same id has to update the
     * existing row rather than insert a new one.
     */
    @PrimaryKey
    private String id;
    /**
     * The String columns from status to inspectionReportAreas, except scalars such as observations
     * and coordinates, hold JSON written by Gson. The JSON text is "null" when the source value
     * was null.
     */
    private String versionDate;
    private int versionNumber;
    private boolean fromIntegration;
    private String parentId;
    private String parentEntityName;
    private String number;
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
     * toCreate, saveButtonClickedAt and vesselCallId are local-only state. The conversion back to
     * InspectionReportModelData never copies them.
     */
    private boolean toCreate;
    private long saveButtonClickedAt;
    private String vesselCallId;

    public InspectionReportModelDataEntityOffline() {
        // When Realm instantiates this as a managed proxy, the proxy needs its object context
        // before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds an unmanaged entity from the in-memory model. The given id replaces whatever id the
     * model carries.
     */
    public InspectionReportModelDataEntityOffline(String id, InspectionReportModelData inspectionReportModelData){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Setters are used instead of field writes so that a proxy instance stores the values
        // through its own accessors.
        setId(id);
        setVersionDate(inspectionReportModelData.getVersionDate());
        setVersionNumber(inspectionReportModelData.getVersionNumber());
        setFromIntegration(inspectionReportModelData.isFromIntegration());
        setParentId(inspectionReportModelData.getParentId());
        setParentEntityName(inspectionReportModelData.getParentEntityName());
        setNumber(inspectionReportModelData.getNumber());
        // Gson turns a null value into the four-character string "null". This is why the reverse
        // conversion checks for "null" as well as "".
        setStatus(new Gson().toJson(inspectionReportModelData.getStatus()));
        setBusinessEntity(new Gson().toJson(inspectionReportModelData.getBusinessEntity()));
        setDeclarant(new Gson().toJson(inspectionReportModelData.getDeclarant()));
        setObservations(inspectionReportModelData.getObservations());
        setClassified(inspectionReportModelData.getClassified());
        setClosed(inspectionReportModelData.getClosed());
        setJustification(inspectionReportModelData.getJustification());
        setUsername(inspectionReportModelData.getUsername());
        // userPorts, attachments and inspectionReportAreas are lists. They are stored as JSON
        // arrays and read back through a TypeToken.
        setUserPorts(new Gson().toJson(inspectionReportModelData.getUserPorts()).toString());
        setAttachments(new Gson().toJson(inspectionReportModelData.getAttachments()).toString());
        setProcess(new Gson().toJson(inspectionReportModelData.getProcess()));
        setInspectionReportConfiguration(new Gson().toJson(inspectionReportModelData.getInspectionReportConfiguration()).toString());
        setInspectionDate(inspectionReportModelData.getInspectionDate());
        setLatitude(inspectionReportModelData.getLatitude());
        setLongitude(inspectionReportModelData.getLongitude());
        setRiskIndex(new Gson().toJson(inspectionReportModelData.getRiskIndex()).toString());
        setInspectionReportAreas(new Gson().toJson(inspectionReportModelData.getInspectionReportAreas()).toString());
        // Precondition: the model's process must be non-null, because its id is read here
        // directly. The same id is also kept inside the process JSON.
        setVesselCallId(inspectionReportModelData.getProcess().id);
    }

    /**
     * Rebuilds the in-memory model. Each JSON column that is "" or "null" becomes null. Any other
     * value is parsed, and malformed JSON makes Gson throw.
     */
    public InspectionReportModelData convertToInspectionReportModelData(){
        InspectionReportModelData inspectionReportModelData = new InspectionReportModelData();
        inspectionReportModelData.setId(realmGet$id());
        // The stored string must not be null, because equals is called on it. Values written by
        // the model constructor are never null, since Gson always returns a string.
        if(!realmGet$inspectionReportConfiguration().equals("") && !realmGet$inspectionReportConfiguration().equals("null"))
            inspectionReportModelData.setInspectionReportConfiguration(new Gson().fromJson(realmGet$inspectionReportConfiguration(), new TypeToken<InspectionReportConfigurationModel>(){}.getType()));
        else
            inspectionReportModelData.setInspectionReportConfiguration(null);
        inspectionReportModelData.setInspectionDate(realmGet$inspectionDate());
        inspectionReportModelData.setLatitude(realmGet$latitude());
        inspectionReportModelData.setLongitude(realmGet$longitude());
        // riskIndex, status, businessEntity and declarant all decode to ExternalData. Changing
        // that type changes how older stored rows parse.
        if(!realmGet$riskIndex().equals("") && !realmGet$riskIndex().equals("null"))
            inspectionReportModelData.setRiskIndex(new Gson().fromJson(realmGet$riskIndex(), new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setRiskIndex(null);
        // The TypeToken keeps the element type InspectionReportArea. A raw ArrayList.class would
        // make Gson produce maps instead of areas.
        if(!realmGet$inspectionReportAreas().equals("") && !realmGet$inspectionReportAreas().equals("null"))
            inspectionReportModelData.setInspectionReportAreas(new Gson().fromJson(realmGet$inspectionReportAreas(), new TypeToken<ArrayList<InspectionReportArea>>(){}.getType()));
        else
            inspectionReportModelData.setInspectionReportAreas(null);
        // Plain scalar columns are copied back unchanged. Null Boolean values for classified and
        // closed stay null.
        inspectionReportModelData.setVersionDate(realmGet$versionDate());
        inspectionReportModelData.setVersionNumber(realmGet$versionNumber());
        inspectionReportModelData.setFromIntegration(realmGet$fromIntegration());
        inspectionReportModelData.setParentId(realmGet$parentId());
        inspectionReportModelData.setParentEntityName(realmGet$parentEntityName());
        inspectionReportModelData.setNumber(realmGet$number());
        if(!realmGet$status().equals("") && !realmGet$status().equals("null"))
            inspectionReportModelData.setStatus(new Gson().fromJson(realmGet$status(), new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setStatus(null);
        if(!realmGet$businessEntity().equals("") && !realmGet$businessEntity().equals("null"))
            inspectionReportModelData.setBusinessEntity(new Gson().fromJson(realmGet$businessEntity(), new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setBusinessEntity(null);
        if(!realmGet$declarant().equals("") && !realmGet$declarant().equals("null"))
            inspectionReportModelData.setDeclarant(new Gson().fromJson(realmGet$declarant(), new TypeToken<ExternalData>(){}.getType()));
        else
            inspectionReportModelData.setDeclarant(null);
        inspectionReportModelData.setObservations(realmGet$observations());
        inspectionReportModelData.setClassified(realmGet$classified());
        inspectionReportModelData.setClosed(realmGet$closed());
        inspectionReportModelData.setJustification(realmGet$justification());
        inspectionReportModelData.setUsername(realmGet$username());
        if(!realmGet$userPorts().equals("") && !realmGet$userPorts().equals("null"))
            inspectionReportModelData.setUserPorts(new Gson().fromJson(realmGet$userPorts(), new TypeToken<ArrayList<String>>(){}.getType()));
        else
            inspectionReportModelData.setUserPorts(null);
        if(!realmGet$attachments().equals("") && !realmGet$attachments().equals("null"))
            inspectionReportModelData.setAttachments(new Gson().fromJson(realmGet$attachments(), new TypeToken<ArrayList<Attachment>>(){}.getType()));
        else
            inspectionReportModelData.setAttachments(null);
        if(!realmGet$process().equals("") && !realmGet$process().equals("null"))
            inspectionReportModelData.setProcess(new Gson().fromJson(realmGet$process(), new TypeToken<pt.jul.ship.safety.data.models.common.Process>(){}.getType()));
        else
            inspectionReportModelData.setProcess(null);
        // toCreate, saveButtonClickedAt and vesselCallId are not copied. Callers that need them
        // must read them from the entity itself.
        return inspectionReportModelData;
    }
    public String getVersionDate() {
        return realmGet$versionDate();
    }

    public void setVersionDate(String versionDate) {
        realmSet$versionDate(versionDate);
    }

    public int getVersionNumber() {
        return realmGet$versionNumber();
    }

    public void setVersionNumber(int versionNumber) {
        realmSet$versionNumber(versionNumber);
    }

    public boolean isFromIntegration() {
        return realmGet$fromIntegration();
    }

    public void setFromIntegration(boolean fromIntegration) {
        realmSet$fromIntegration(fromIntegration);
    }

    public String getParentId() {
        return realmGet$parentId();
    }

    public void setParentId(String parentId) {
        realmSet$parentId(parentId);
    }

    public String getParentEntityName() {
        return realmGet$parentEntityName();
    }

    public void setParentEntityName(String parentEntityName) {
        realmSet$parentEntityName(parentEntityName);
    }

    public String getNumber() {
        return realmGet$number();
    }

    public void setNumber(String number) {
        realmSet$number(number);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getBusinessEntity() {
        return realmGet$businessEntity();
    }

    public void setBusinessEntity(String businessEntity) {
        realmSet$businessEntity(businessEntity);
    }

    public String getDeclarant() {
        return realmGet$declarant();
    }

    public void setDeclarant(String declarant) {
        realmSet$declarant(declarant);
    }

    public String getObservations() {
        return realmGet$observations();
    }

    public void setObservations(String observations) {
        realmSet$observations(observations);
    }

    public Boolean getClassified() {
        return realmGet$classified();
    }

    public void setClassified(Boolean classified) {
        realmSet$classified(classified);
    }

    public Boolean getClosed() {
        return realmGet$closed();
    }

    public void setClosed(Boolean closed) {
        realmSet$closed(closed);
    }

    public String getJustification() {
        return realmGet$justification();
    }

    public void setJustification(String justification) {
        realmSet$justification(justification);
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getUserPorts() {
        return realmGet$userPorts();
    }

    public void setUserPorts(String userPorts) {
        realmSet$userPorts(userPorts);
    }

    public String getAttachments() {
        return realmGet$attachments();
    }

    public void setAttachments(String attachments) {
        realmSet$attachments(attachments);
    }

    public String getProcess() {
        return realmGet$process();
    }

    public void setProcess(String process) {
        realmSet$process(process);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getInspectionReportConfiguration() {
        return realmGet$inspectionReportConfiguration();
    }

    public void setInspectionReportConfiguration(String inspectionReportConfiguration) {
        realmSet$inspectionReportConfiguration(inspectionReportConfiguration);
    }

    public String getInspectionDate() {
        return realmGet$inspectionDate();
    }

    public void setInspectionDate(String inspectionDate) {
        realmSet$inspectionDate(inspectionDate);
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    public String getRiskIndex() {
        return realmGet$riskIndex();
    }

    public void setRiskIndex(String riskIndex) {
        realmSet$riskIndex(riskIndex);
    }

    public String getInspectionReportAreas() {
        return realmGet$inspectionReportAreas();
    }

    public void setInspectionReportAreas(String inspectionReportAreas) {
        realmSet$inspectionReportAreas(inspectionReportAreas);
    }

    /**
     * Set only by callers. The model constructor leaves it false.
     */
    public boolean isToCreate() {
        return realmGet$toCreate();
    }

    public void setToCreate(boolean toCreate) {
        realmSet$toCreate(toCreate);
    }

    /**
     * Defaults to 0 until a caller sets it. The model constructor never assigns it.
     */
    public long getSaveButtonClickedAt() {
        return realmGet$saveButtonClickedAt();
    }

    public void setSaveButtonClickedAt(long saveButtonClickedAt) {
        realmSet$saveButtonClickedAt(saveButtonClickedAt);
    }

    public String getVesselCallId() {
        return realmGet$vesselCallId();
    }

    public void setVesselCallId(String vesselCallId) {
        realmSet$vesselCallId(vesselCallId);
    }

    /**
     * On a Realm-managed proxy these accessors are overridden to read from the database. The field
     * reads here only take effect on unmanaged instances.
     */
    @Override
    public String realmGet$attachments() {
        return attachments;
    }

    @Override
    public String realmGet$businessEntity() {
        return businessEntity;
    }

    @Override
    public Boolean realmGet$classified() {
        return classified;
    }

    @Override
    public Boolean realmGet$closed() {
        return closed;
    }

    @Override
    public String realmGet$declarant() {
        return declarant;
    }

    @Override
    public boolean realmGet$fromIntegration() {
        return fromIntegration;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$inspectionDate() {
        return inspectionDate;
    }

    @Override
    public String realmGet$inspectionReportAreas() {
        return inspectionReportAreas;
    }

    @Override
    public String realmGet$inspectionReportConfiguration() {
        return inspectionReportConfiguration;
    }

    @Override
    public String realmGet$justification() {
        return justification;
    }

    @Override
    public String realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public String realmGet$observations() {
        return observations;
    }

    @Override
    public String realmGet$parentEntityName() {
        return parentEntityName;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public String realmGet$process() {
        return process;
    }

    @Override
    public String realmGet$riskIndex() {
        return riskIndex;
    }

    @Override
    public long realmGet$saveButtonClickedAt() {
        return saveButtonClickedAt;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public boolean realmGet$toCreate() {
        return toCreate;
    }

    @Override
    public String realmGet$userPorts() {
        return userPorts;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public String realmGet$versionDate() {
        return versionDate;
    }

    @Override
    public int realmGet$versionNumber() {
        return versionNumber;
    }

    @Override
    public String realmGet$vesselCallId() {
        return vesselCallId;
    }

    /**
     * As with the getters, these field writes only persist for unmanaged instances. A managed
     * proxy writes to the database and must be inside a write transaction.
     */
    @Override
    public void realmSet$attachments(String attachments) {
        this.attachments = attachments;
    }

    @Override
    public void realmSet$businessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    @Override
    public void realmSet$classified(Boolean classified) {
        this.classified = classified;
    }

    @Override
    public void realmSet$closed(Boolean closed) {
        this.closed = closed;
    }

    @Override
    public void realmSet$declarant(String declarant) {
        this.declarant = declarant;
    }

    @Override
    public void realmSet$fromIntegration(boolean fromIntegration) {
        this.fromIntegration = fromIntegration;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$inspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    @Override
    public void realmSet$inspectionReportAreas(String inspectionReportAreas) {
        this.inspectionReportAreas = inspectionReportAreas;
    }

    @Override
    public void realmSet$inspectionReportConfiguration(String inspectionReportConfiguration) {
        this.inspectionReportConfiguration = inspectionReportConfiguration;
    }

    @Override
    public void realmSet$justification(String justification) {
        this.justification = justification;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$observations(String observations) {
        this.observations = observations;
    }

    @Override
    public void realmSet$parentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$process(String process) {
        this.process = process;
    }

    @Override
    public void realmSet$riskIndex(String riskIndex) {
        this.riskIndex = riskIndex;
    }

    @Override
    public void realmSet$saveButtonClickedAt(long saveButtonClickedAt) {
        this.saveButtonClickedAt = saveButtonClickedAt;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$toCreate(boolean toCreate) {
        this.toCreate = toCreate;
    }

    @Override
    public void realmSet$userPorts(String userPorts) {
        this.userPorts = userPorts;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public void realmSet$versionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    @Override
    public void realmSet$versionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public void realmSet$vesselCallId(String vesselCallId) {
        this.vesselCallId = vesselCallId;
    }
}
