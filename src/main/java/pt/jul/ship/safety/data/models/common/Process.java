/*
 * Holds a process's id, version number and date, number, type, integration flag and Localization;
 * all but id are private.
 */
package pt.jul.ship.safety.data.models.common;

public class Process {
    public String id;
    private String versionNumber;
    private String versionDate;
    private String number;
    private String type;
    private String fromIntegration;
    private String localizationType;
    private Localization localization;
}
