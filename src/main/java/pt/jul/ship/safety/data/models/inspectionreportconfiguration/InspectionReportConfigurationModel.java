/*
 * A report configuration read from JSON into public fields, each with a getter.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

import pt.jul.ship.safety.data.models.common.ExternalData;

/**
 * The configuration a report is created from. A report not yet created on the server is stored
 * locally under this id, which is also the id of the matching PossibleReportCreation.
 */
public class InspectionReportConfigurationModel {

    public String id;
    public String name;
    /**
     * An ExternalData code and description pair naming the report group; null when the reply has
     * no group.
     */
    public ExternalData group;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ExternalData getGroup() {
        return group;
    }
}
