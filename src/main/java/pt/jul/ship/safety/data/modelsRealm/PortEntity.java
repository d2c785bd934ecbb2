package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.pt_jul_ship_safety_data_modelsRealm_PortEntityRealmProxyInterface;

import pt.jul.ship.safety.data.models.PortModel;

/**
 * Realm copy of a PortModel. Every field is a plain String copied one-to-one.
 */
public class PortEntity extends RealmObject implements pt_jul_ship_safety_data_modelsRealm_PortEntityRealmProxyInterface {

    /**
     * Realm treats id as unique. Copying the same port twice must update the existing row rather
     * than insert a duplicate.
     */
    @PrimaryKey
    private String id;
    private String code;
    private String domain;
    private String description;
    private String locodeCode;
    private String locodeName;
    private String countryId;
    private String countryCode;
    private String countryDescription;

    public PortEntity() {
        // A managed proxy needs its object context before its accessors are used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies every PortModel field, so portModel must be non-null. Null field values are stored as
     * null.
     */
    public PortEntity(PortModel portModel) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Setters are used rather than field writes, so a proxy instance routes values through its
        // overridden accessors.
        setId(portModel.getId());
        setCode(portModel.getCode());
        setDomain(portModel.getDomain());
        setDescription(portModel.getDescription());
        setLocodeCode(portModel.getLocodeCode());
        setLocodeName(portModel.getLocodeName());
        setCountryId(portModel.getCountryId());
        setCountryCode(portModel.getCountryCode());
        setCountryDescription(portModel.getCountryDescription());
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

    public String getDomain() {
        return realmGet$domain();
    }

    public void setDomain(String domain) {
        realmSet$domain(domain);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getLocodeCode() {
        return realmGet$locodeCode();
    }

    public void setLocodeCode(String locodeCode) {
        realmSet$locodeCode(locodeCode);
    }

    public String getLocodeName() {
        return realmGet$locodeName();
    }

    public void setLocodeName(String locodeName) {
        realmSet$locodeName(locodeName);
    }

    public String getCountryId() {
        return realmGet$countryId();
    }

    public void setCountryId(String countryId) {
        realmSet$countryId(countryId);
    }

    public String getCountryCode() {
        return realmGet$countryCode();
    }

    public void setCountryCode(String countryCode) {
        realmSet$countryCode(countryCode);
    }

    public String getCountryDescription() {
        return realmGet$countryDescription();
    }

    public void setCountryDescription(String countryDescription) {
        realmSet$countryDescription(countryDescription);
    }

    /**
     * On a managed proxy these accessors are overridden to read and write Realm storage. The
     * fields below are only used while the object is unmanaged.
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$countryCode() {
        return countryCode;
    }

    @Override
    public String realmGet$countryDescription() {
        return countryDescription;
    }

    @Override
    public String realmGet$countryId() {
        return countryId;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$domain() {
        return domain;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$locodeCode() {
        return locodeCode;
    }

    @Override
    public String realmGet$locodeName() {
        return locodeName;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$countryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void realmSet$countryDescription(String countryDescription) {
        this.countryDescription = countryDescription;
    }

    @Override
    public void realmSet$countryId(String countryId) {
        this.countryId = countryId;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$domain(String domain) {
        this.domain = domain;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$locodeCode(String locodeCode) {
        this.locodeCode = locodeCode;
    }

    @Override
    public void realmSet$locodeName(String locodeName) {
        this.locodeName = locodeName;
    }
}
