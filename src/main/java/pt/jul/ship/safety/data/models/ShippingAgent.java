/*
 * A one-field holder read from JSON; getDescription returns null when the reply has no description
 * key.
 */
package pt.jul.ship.safety.data.models;

/**
 * Shipping agent of a vessel call. Only the name is kept; the agent's phone travels separately in
 * VesselSummaryInfo.
 */
public class ShippingAgent {
    private String description;

    public String getDescription() {
        return description;
    }
}
