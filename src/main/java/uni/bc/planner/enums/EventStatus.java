/*
 * Two event states, each holding the display text that toString and getValue return, with a space
 * in IN PROGRESS.
 */
package uni.bc.planner.enums;

public enum EventStatus {
    DONE("DONE"), IN_PROGRESS("IN PROGRESS");

    private final String value;

    @Override
    public String toString() {
        return value;
    }

    EventStatus(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
