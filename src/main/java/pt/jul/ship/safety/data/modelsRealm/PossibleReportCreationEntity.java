package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.pt_jul_ship_safety_data_modelsRealm_PossibleReportCreationEntityRealmProxyInterface;

import pt.jul.ship.safety.data.models.vesselcall.PossibleReportCreation;

/**
 * Realm copy of a PossibleReportCreation. It is extended with portId and scaleId, which the source
 * model does not supply.
 */
public class PossibleReportCreationEntity extends RealmObject
        implements pt_jul_ship_safety_data_modelsRealm_PossibleReportCreationEntityRealmProxyInterface {

    /**
     * Although the fields are public, code should go through the accessors. Direct field access on
     * a managed proxy does not reach stored values.
     */
    @PrimaryKey
    public String id;
    public String code;
    public String description;
    public String portId;
    public String scaleId;

    /**
     * A managed proxy needs its object context before its accessors are used.
     */
    public PossibleReportCreationEntity(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Only id, code and description come from the model. portId and scaleId stay null until a
     * caller sets them.
     */
    public PossibleReportCreationEntity(PossibleReportCreation possibleReportCreation){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(possibleReportCreation.getId());
        setCode(possibleReportCreation.getCode());
        setDescription(possibleReportCreation.getDescription());
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getCode() {
        return realmGet$code();
    }

    public void setCode(String code) {
        realmSet$code(code);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    /**
     * Not filled by the model constructor, so it must be set explicitly before it is stored.
     */
    public String getPortId() {
        return realmGet$portId();
    }

    public void setPortId(String portId) {
        realmSet$portId(portId);
    }

    public String getScaleId() {
        return realmGet$scaleId();
    }

    public void setScaleId(String scaleId) {
        realmSet$scaleId(scaleId);
    }

    /**
     * On a managed proxy these accessors are overridden to read Realm storage. The fields are only
     * used while the object is unmanaged.
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$portId() {
        return portId;
    }

    @Override
    public String realmGet$scaleId() {
        return scaleId;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$portId(String portId) {
        this.portId = portId;
    }

    @Override
    public void realmSet$scaleId(String scaleId) {
        this.scaleId = scaleId;
    }
}
