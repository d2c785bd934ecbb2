/*
 * Holds an array of Attachment objects in a public data field, with a plain getter and setter.
 */
package pt.jul.ship.safety.data.models.inspectionreport;

import pt.jul.ship.safety.data.models.common.Attachment;

public class InspectionReportPhotosModel {

    public Attachment[] data;

    public Attachment[] getData() {
        return data;
    }

    public void setData(Attachment[] data) {
        this.data = data;
    }
}
