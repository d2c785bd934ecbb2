/*
 * Holds one inspection report of a vessel call: an id, a name, an ExternalData group, an
 * inspection date and a toSync flag. Fields are public and also reachable through plain getters
 * and setters, and VesselCallModelData fills lists of these from JSON with Gson.
 */
package pt.jul.ship.safety.data.models.vesselcall;

import pt.jul.ship.safety.data.models.common.ExternalData;

public class InspectionReport {
    public String id;
    public String name;
    public ExternalData group;
    public String inspectionDate;
    /**
     * Primitive boolean, so it is false unless it is set or read as true from JSON.
     */
    public boolean toSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExternalData getGroup() {
        return group;
    }

    public void setGroup(ExternalData group) {
        this.group = group;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }



    public boolean isToSync() {
        return toSync;
    }

    public void setToSync(boolean toSync) {
        this.toSync = toSync;
    }
}
