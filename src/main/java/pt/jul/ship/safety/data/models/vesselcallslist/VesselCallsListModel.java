/*
 * Wraps the vessel calls list payload in one public data field.
 */
package pt.jul.ship.safety.data.models.vesselcallslist;

public class VesselCallsListModel {
    public VesselCallsListModelData data;
}
