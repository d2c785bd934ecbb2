/*
 * Holds a Process localization's type, id, code, description, language id and port id.
 */
package pt.jul.ship.safety.data.models.common;

public class Localization {
    private String type;
    private String id;
    private String code;
    private String description;
    private String languageId;
    private String portId;
}
