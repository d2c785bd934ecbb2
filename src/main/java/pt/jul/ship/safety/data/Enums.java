/*
 * Maps inspection states to fixed integer ids and back, so a stored number can be turned into a
 * state.
 */
package pt.jul.ship.safety.data;

public class Enums {
    public enum StatusInspection {
        TOBEGIN(1),
        TOCONCLUDE(2),
        CONCLUDED(3);

        private int mValue;
        StatusInspection(int value) {
            mValue = value;
        }
        public int id() {
            return mValue;
        }
        public static StatusInspection fromId(int id) {
            for (StatusInspection status : StatusInspection.values()) {
                if (status.id() == id) {
                    return status;
                }
            }
            // Unknown ids fall back to TOBEGIN, so fromId(7) yields TOBEGIN rather than null.
            return TOBEGIN;
        }
    }
}
