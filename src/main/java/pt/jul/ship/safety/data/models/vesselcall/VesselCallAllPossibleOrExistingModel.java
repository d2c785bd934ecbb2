/*
 * Wraps an array of InspectionReportModelData in one public data field.
 */
package pt.jul.ship.safety.data.models.vesselcall;

import pt.jul.ship.safety.data.models.inspectionreportconfiguration.InspectionReportModelData;

public class VesselCallAllPossibleOrExistingModel {
    public InspectionReportModelData [] data;
}
