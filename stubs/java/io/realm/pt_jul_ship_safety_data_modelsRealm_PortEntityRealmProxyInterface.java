// Stand-in for the interface that Realm's annotation processor generates for PortEntity.
package io.realm;

/** The realmGet$/realmSet$ accessors that PortEntity implements over its fields. */
public interface pt_jul_ship_safety_data_modelsRealm_PortEntityRealmProxyInterface {
    String realmGet$code();
    String realmGet$countryCode();
    String realmGet$countryDescription();
    String realmGet$countryId();
    String realmGet$description();
    String realmGet$domain();
    String realmGet$id();
    String realmGet$locodeCode();
    String realmGet$locodeName();
    void realmSet$code(String code);
    void realmSet$countryCode(String countryCode);
    void realmSet$countryDescription(String countryDescription);
    void realmSet$countryId(String countryId);
    void realmSet$description(String description);
    void realmSet$domain(String domain);
    void realmSet$id(String id);
    void realmSet$locodeCode(String locodeCode);
    void realmSet$locodeName(String locodeName);
}
