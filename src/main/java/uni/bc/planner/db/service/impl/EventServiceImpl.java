/*
 * Persists events, linking each new event both to a period's events list and to an ObjectInfo
 * saved ahead of it. Removal is confirmed by looking the id up again after a flushed delete.
 * Updates write the ObjectInfo before the event.
 */
package uni.bc.planner.db.service.impl;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.repository.EventRepository;
import uni.bc.planner.db.repository.ObjectInfoRepository;
import uni.bc.planner.db.repository.PeriodRepository;
import uni.bc.planner.db.service.EventService;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.logic.language.LanguageLocalization;

@Service
public class EventServiceImpl implements EventService {

    private static Logger logger = LogManager.getLogger(EventService.class);

    @Autowired
    private EventRepository eventRepository;

    @Autowired
    private PeriodRepository periodRepository;

    @Autowired
    private ObjectInfoRepository objectInfoRepository;

    @Autowired
    private LanguageLocalization localization;

    /**
     * The ObjectInfo is saved and flushed before the event references it, and the period save that
     * follows carries the event into the period's list; success is logged only if the returned
     * period's list contains the event.
     */
    @Override
    public void addEvent(Event event, ObjectInfo objectInfo, Period period) {
        objectInfoRepository.saveAndFlush(objectInfo);
        period.getEvents().add(event);
        event.setObjectInfo(objectInfo);
        eventRepository.save(event);
        Period updatedPeriod = periodRepository.saveAndFlush(period);

        if (updatedPeriod.getEvents().contains(event)) {
            logger.info(ObjectType.EVENT + localization.getMessageSavedObject());
        } else {
            logger.error(ObjectType.EVENT + localization.getErrorObjectSaved());
        }
    }

    @Override
    public boolean removeEvent(Event event) {
        // The id is read before deletion; for example, after deleting event 5 and flushing,
        // findById(5) is empty, so the result is true.
        Long id = event.getId();
        eventRepository.delete(event);
        eventRepository.flush();
        return !eventRepository.findById(id).isPresent(); // true if the event is no longer present
    }

    @Override
    public void updateEvent(Event event) {
        objectInfoRepository.saveAndFlush(event.getObjectInfo());
        eventRepository.saveAndFlush(event);
    }

    @Override
    public List<Event> findAll() {
        return eventRepository.findAll();
    }
}
