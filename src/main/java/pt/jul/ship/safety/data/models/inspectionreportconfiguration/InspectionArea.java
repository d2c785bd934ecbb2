/*
 * Two public String fields read from JSON, each with a getter; both are null until the object is
 * filled.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

/**
 * An area of a report configuration. Its id keys the area locally while the report has no area id
 * of its own, as in a report not yet created on the server.
 */
public class InspectionArea {

    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
