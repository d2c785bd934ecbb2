/*
 * Holds the vessel calls list as a public ArrayList of items.
 */
package pt.jul.ship.safety.data.models.vesselcallslist;

import java.util.ArrayList;

public class VesselCallsListModelData {
    public ArrayList<VesselCallsListModelDataItem> items;
}
