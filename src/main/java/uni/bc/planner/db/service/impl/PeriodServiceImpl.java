/*
 * Persists periods, attaching each new period to an item's period list and to an ObjectInfo saved
 * ahead of it, and detaches events from periods. Lookup by id yields null when no row matches.
 * Removal catches failures and returns false. Updates write the ObjectInfo before the period and
 * return the saved period.
 */
package uni.bc.planner.db.service.impl;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.repository.ItemRepository;
import uni.bc.planner.db.repository.ObjectInfoRepository;
import uni.bc.planner.db.repository.PeriodRepository;
import uni.bc.planner.db.service.PeriodService;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.logic.language.LanguageLocalization;

@Service
public class PeriodServiceImpl implements PeriodService {

    private static Logger logger = LogManager.getLogger(PeriodService.class);

    @Autowired
    private LanguageLocalization localization;

    @Autowired
    private PeriodRepository periodRepository;

    @Autowired
    private ItemRepository itemRepository;

    @Autowired
    private ObjectInfoRepository objectInfoRepository;

    @Override
    public List<Period> findAll() {
        return periodRepository.findAll();
    }

    /**
     * Unwraps the Optional, so callers get null for an id with no row and must check for it.
     */
    @Override
    public Period findById(Long id) {
        Optional<Period> period = periodRepository.findById(id);
        return period.orElse(null);
    }

    /**
     * The ObjectInfo is flushed first, then the period is appended to the item's list and saved
     * without a flush, then the item is saved and flushed; success is logged only if the returned
     * item's list contains the period.
     */
    @Override
    public void addPeriod(Period period, ObjectInfo objectInfo, Item item) {
        objectInfoRepository.saveAndFlush(objectInfo);
        item.getPeriodList().add(period);
        period.setObjectInfo(objectInfo);
        periodRepository.save(period);
        Item updatedItem = itemRepository.saveAndFlush(item); // edit the period's item

        if (updatedItem.getPeriodList().contains(period)) {
            logger.info(ObjectType.PERIOD + localization.getMessageSavedObject());
        } else {
            logger.error(ObjectType.PERIOD + localization.getErrorObjectSaved());
        }
    }

    /**
     * Flushing inside the try surfaces a rejected delete as false; only the message is logged, not
     * the stack trace.
     */
    @Override
    public boolean removePeriod(Period period) {
        try {
            periodRepository.delete(period);
            periodRepository.flush();
            return true;
        } catch (Exception ex) {
            logger.error("Could not delete period " + period.toString());
            logger.error(ex.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public Period updatePeriod(Period period) {
        objectInfoRepository.saveAndFlush(period.getObjectInfo());
        return periodRepository.saveAndFlush(period);
    }

    /**
     * Unlinks the event from this period only and returns the saved period; the event row stays.
     */
    @Override
    public Period removeEventFromPeriod(Period period, Event event) {
        period.getEvents().remove(event);
        return periodRepository.saveAndFlush(period);
    }
}
