/*
 * Contract for listing periods and looking one up by id, adding a period with its ObjectInfo to an
 * item, updating or removing it, and detaching events from it.
 */
package uni.bc.planner.db.service;

import java.util.List;

import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;

public interface PeriodService {
    List<Period> findAll();
    Period findById(Long id);
    void addPeriod(Period period, ObjectInfo objectInfo, Item item);
    boolean removePeriod(Period period);
    Period updatePeriod(Period period);
    Period removeEventFromPeriod(Period period, Event event);
}
