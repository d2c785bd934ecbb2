/*
 * Wraps one VesselCallModelData in a single public data field.
 */
package pt.jul.ship.safety.data.models.vesselcall;

public class VesselCallModel {
    public VesselCallModelData data;
}
