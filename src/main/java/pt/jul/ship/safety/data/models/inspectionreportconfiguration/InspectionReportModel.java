/*
 * Wraps a single InspectionReportModelData in one public field named data.
 */
package pt.jul.ship.safety.data.models.inspectionreportconfiguration;

public class InspectionReportModel {
    public InspectionReportModelData data;
}
