/*
 * A Realm object with private fields, a public no-argument constructor and getters only, so its
 * values are set when Realm reads or copies it. ZoneID is the primary key, so at most one stored
 * zone has a given ID.
 */
package pt.jul.ship.safety.data.modelsRealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored inspection zone, keyed by ZoneID. Its questions are kept as a comma-separated list
 * of QuestionsEntity ids, which ZoneModel resolves when it is built from this entity.
 */
public class ZoneEntity extends RealmObject {

    @PrimaryKey
    private String ZoneID;
    private String ZoneName;
    /**
     * A primitive int, so a zone stored without an order reads as 0.
     */
    private int Order;
    private String Code;
    /**
     * Question ids joined by commas, with no trailing comma. Never null: "" means no questions,
     * because ZoneModel calls equals on it.
     */
    private String QuestionsModel = "";
    private String PortID;

    /**
     * Realm needs this no-argument constructor to create instances when reading.
     */
    public ZoneEntity() {
    }

    public String getZoneID() {
        return ZoneID;
    }

    public String getZoneName() {
        return ZoneName;
    }

    public int getOrder() {
        return Order;
    }

    public String getCode() {
        return Code;
    }

    public String getQuestionsModel() {
        // Example: "Q1,Q2" holds the ids of two questions, and "" holds none.
        return QuestionsModel;
    }

    public String getPortID() {
        return PortID;
    }
}
