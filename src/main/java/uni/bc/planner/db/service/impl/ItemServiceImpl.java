/*
 * Persists items with their ObjectInfo, adds each new item to a category's item list, and detaches
 * periods from items. Removal catches any failure, logs it with its stack trace and returns false.
 * Updates write the ObjectInfo row before the item.
 */
package uni.bc.planner.db.service.impl;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.repository.CategoryRepository;
import uni.bc.planner.db.repository.ItemRepository;
import uni.bc.planner.db.repository.ObjectInfoRepository;
import uni.bc.planner.db.service.ItemService;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.logic.language.LanguageLocalization;

@Service
public class ItemServiceImpl implements ItemService {

    /**
     * Log output appears under the ItemService interface's name.
     */
    private static Logger logger = LogManager.getLogger(ItemService.class);

    @Autowired
    private LanguageLocalization localization;

    @Autowired
    private ItemRepository itemRepository;

    @Autowired
    private ObjectInfoRepository objectInfoRepository;

    @Autowired
    private CategoryRepository categoryRepository;

    @Override
    public void addItem(Item item, ObjectInfo objectInfo, Category category) {
        // The item is saved first, so the category merged with it in its list links that row
        // instead of storing a second copy.
        item.setObjectInfo(objectInfo);
        Item savedItem = itemRepository.saveAndFlush(item);
        category.getItems().add(savedItem);
        categoryRepository.saveAndFlush(category);

        if (savedItem != null) {
            logger.info(ObjectType.ITEM + localization.getMessageSavedObject());
        } else {
            logger.error(ObjectType.ITEM + localization.getErrorObjectSaved());
        }
    }

    /**
     * Flushing inside the try makes a delete the database rejects fail here, so it is caught and
     * reported as false.
     */
    @Override
    public boolean removeItem(Item item) {
        try {
            itemRepository.delete(item);
            itemRepository.flush();
            return true;
        } catch (Exception ex) {
            logger.error("Could not delete item " + item.toString(), ex);
            return false;
        }
    }

    /**
     * Both saves flush at once, ObjectInfo first; exceptions are not caught here.
     */
    @Override
    public void updateItem(Item item) {
        objectInfoRepository.saveAndFlush(item.getObjectInfo());
        itemRepository.saveAndFlush(item);
    }

    @Override
    public List<Item> findAll() {
        return itemRepository.findAll();
    }

    /**
     * Only unlinks the period from this item's list and saves the item, returning the saved
     * instance; the period row is not deleted here.
     */
    @Override
    public Item removePeriodFromItem(Item item, Period period) {
        item.getPeriodList().remove(period);
        return itemRepository.saveAndFlush(item);
    }
}
