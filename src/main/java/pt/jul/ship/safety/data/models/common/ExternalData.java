/*
 * A value pair read with Gson, with getters for code and description only; every field is null
 * until the object is deserialized.
 */
package pt.jul.ship.safety.data.models.common;

/**
 * A code and description pair from the backend, such as a risk index, a report group or a report
 * status. id is never read here, but it is declared so that Gson keeps it when the object is
 * stored as JSON and sent back.
 */
public class ExternalData {
    private String id;
    /**
     * For a risk index, "SR" and "HR" pick the yellow and red badges.
     */
    private String code;
    /**
     * Shown as the readable label next to or instead of the code.
     */
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
