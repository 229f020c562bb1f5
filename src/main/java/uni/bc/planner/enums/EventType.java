/*
 * Ways an event repeats, from a single occurrence to yearly; each constant keeps spaced display
 * text, returned by both toString and getValue.
 */
package uni.bc.planner.enums;

public enum EventType {
    ONE_TIME("ONE TIME"), EVERY_DAY("EVERY DAY"), EVERY_WORK_DAY("EVERY WORK DAY"),
    EVERY_WEEK("EVERY WEEK"), EVERY_MONTH("EVERY MONTH"), EVERY_YEAR("EVERY YEAR");

    private final String value;

    @Override
    public String toString() {
        return value;
    }

    EventType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
