/*
 * Carries a page size and a port id as the body of a vessel calls request. The constructor sets
 * both, and setters can change them later.
 */
package pt.jul.ship.safety.data.models.vesselcallslist;

public class GetVesselCallsBodyModel {
    private int pageSize;
    private String portId;

    public GetVesselCallsBodyModel(int pageSize, String portId) {
        this.pageSize = pageSize;
        this.portId = portId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }
}
