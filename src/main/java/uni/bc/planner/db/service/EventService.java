/*
 * Contract for listing events, adding one to a period with its ObjectInfo, updating and removing
 * events.
 */
package uni.bc.planner.db.service;

import java.util.List;

import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;

public interface EventService {
    List<Event> findAll();
    void addEvent(Event event, ObjectInfo objectInfo, Period period);
    boolean removeEvent(Event event);
    void updateEvent(Event event);
}
