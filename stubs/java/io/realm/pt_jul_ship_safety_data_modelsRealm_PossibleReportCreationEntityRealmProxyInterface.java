// Stand-in for the interface that Realm's annotation processor generates for PossibleReportCreationEntity.
package io.realm;

/** The realmGet$/realmSet$ accessors that PossibleReportCreationEntity implements over its fields. */
public interface pt_jul_ship_safety_data_modelsRealm_PossibleReportCreationEntityRealmProxyInterface {
    String realmGet$code();
    String realmGet$description();
    String realmGet$id();
    String realmGet$portId();
    String realmGet$scaleId();
    void realmSet$code(String code);
    void realmSet$description(String description);
    void realmSet$id(String id);
    void realmSet$portId(String portId);
    void realmSet$scaleId(String scaleId);
}
