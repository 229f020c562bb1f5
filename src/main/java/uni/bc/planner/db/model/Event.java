package uni.bc.planner.db.model;

import java.time.LocalDateTime;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;

import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;

/**
 * One calendar event of a period. The object info is saved before the event
 * (EventService.addEvent) and removed with it.
 */
@Entity
@Getter
@Setter
public class Event extends PlannerObject implements Cloneable {

    @OneToOne(cascade = CascadeType.REMOVE)
    private ObjectInfo objectInfo;

    @Enumerated(EnumType.STRING)
    private EventType eventType;

    /**
     * Index in the localized priority list.
     */
    private Integer priority;

    @Enumerated(EnumType.STRING)
    private EventStatus status;

    private LocalDateTime fromDate;

    private LocalDateTime toDate;

    @Override
    public Event clone() throws CloneNotSupportedException {
        return (Event) super.clone();
    }
}
