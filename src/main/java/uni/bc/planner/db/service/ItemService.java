/*
 * Contract for listing, updating and removing items, adding an item with its ObjectInfo into a
 * category, and detaching a period from an item.
 */
package uni.bc.planner.db.service;

import java.util.List;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;

public interface ItemService {
    List<Item> findAll();
    void addItem(Item item, ObjectInfo objectInfo, Category category);
    boolean removeItem(Item item);
    void updateItem(Item item);
    Item removePeriodFromItem(Item item, Period period);
}
