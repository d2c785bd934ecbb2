/*
 * One entry of the vessel calls list, carrying only a vessel summary.
 */
package pt.jul.ship.safety.data.models.vesselcallslist;

import pt.jul.ship.safety.data.models.common.VesselSummaryInfo;

public class VesselCallsListModelDataItem {
    public VesselSummaryInfo vesselSummaryInfo;
}
