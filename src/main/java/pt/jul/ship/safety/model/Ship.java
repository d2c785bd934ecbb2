/*
 * A read-only pair of id and name with no setters; both fields start as null.
 */
package pt.jul.ship.safety.model;

/**
 * A ship as passed to the list-interaction listeners. The id goes to the next screen under the
 * "vesselId" extra.
 */
public class Ship {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
