package uni.bc.planner.logic;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.lucene.search.Query;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.jpa.Search;
import org.hibernate.search.query.dsl.QueryBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.service.CategoryService;
import uni.bc.planner.db.service.EventService;
import uni.bc.planner.db.service.ItemService;
import uni.bc.planner.db.service.PeriodService;

/**
 * Controller for main DB operation - getting, inserting, removing, updating entities and searching is DB.
 */
@Component
public class StructureController {

    //----------
    // Logger
    //----------

    private static Logger logger = LogManager.getLogger(StructureController.class);

    //-----------------------
    // Autowired service
    //-----------------------

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private EventService eventService;

    @Autowired
    private ItemService itemService;

    @Autowired
    private PeriodService periodService;

    //--------------------------
    // Full-text search, Lucene
    //--------------------------

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Assigned asynchronously by initFullTextSearch. It stays null until that runnable has run on
     * the JavaFX thread, so an earlier searchTerm throws NullPointerException.
     */
    private FullTextEntityManager fullTextEntityManager;

    /**
     * Runs once, after Spring has injected the fields.
     */
    @PostConstruct
    @Transactional
    void initFullTextSearch() {
        // The work is deferred to the JavaFX application thread. Platform.runLater throws
        // IllegalStateException if the JavaFX toolkit is not started. startAndWait blocks that
        // thread until indexing ends, so the UI does not respond meanwhile.
        Platform.runLater(()->{
            try {
                // Replaces the injected EntityManager with a new one from its factory. Search uses
                // this new instance.
                entityManager = entityManager.getEntityManagerFactory().createEntityManager();
                fullTextEntityManager = Search.getFullTextEntityManager(entityManager);
                // Rebuilds the Lucene index from the current database rows so that existing
                // entities can be found.
                fullTextEntityManager.createIndexer().startAndWait();
            } catch (Exception e) {
                logger.error("Could not initialize fulltext search!\n" + e.getLocalizedMessage());
                // This is thrown inside the runnable on the JavaFX thread, so it does not abort
                // Spring context startup.
                throw new RuntimeException("Could not initialize fulltext search!", e);
            }
        });
    }

    /**
     * Query by fuzzy search term
     *
     * @param searchedTerm - search by this term
     * @return             - list of result objects
     */
    public List<Object> searchTerm(String searchedTerm) {

        //-----------------
        // Create result
        //-----------------

        List<Object> resultList = new ArrayList<>();
        resultList.addAll(generateFullTextQuery(searchedTerm));

        //-------------
        // Return
        //-------------

        return resultList;
    }

    /**
     * Generate full text query
     *
     * @param searchedTerm - full text search term
     * @return             - result list
     */
    private List generateFullTextQuery(String searchedTerm) {

        //------------------------------------
        // Generate full text search query
        //------------------------------------

        QueryBuilder queryBuilder = fullTextEntityManager.getSearchFactory().buildQueryBuilder().forEntity(Category.class).get();
        // A fuzzy keyword query on the name field, built against the Category entity mapping.
        Query query = queryBuilder
                .keyword()
                .fuzzy()
                .onField("name")
                .matching(searchedTerm+"*")
                .createQuery();

        // wrap Lucene query in an Hibernate Query object; the entity manager lives as long as the
        // program, so what it loaded for an earlier search is dropped to read the current rows
        fullTextEntityManager.clear();
        FullTextQuery jpaQuery = fullTextEntityManager.createFullTextQuery(query);

        //-------------
        // Return
        //-------------

        return jpaQuery.getResultList();
    }

    /**
     * Retrieve top level categories
     *
     * @return - top level categories
     */
    public List<Category> findTopCategories() {return categoryService.findTopCategories();}

    /**
     * Retrieve all categories
     *
     * @return - all persisted categories.
     */
    public List<Category> getAllCategories() {
        return categoryService.findAll();
    }

    /**
     * Add category
     *
     * @param name        - category name
     * @param description - category description
     * @param parent      - category parent
     * @param objectInfo  - object info
     */
    public void addCategory(String name, String description, Category parent, ObjectInfo objectInfo) {

        //---------------------------
        // Prepare data
        //---------------------------

        Category category = new Category();
        category.setName(name);
        category.setDescription(description);
        // A null parent leaves the field unset.
        if (parent != null) {category.setParent(parent);}

        //---------------------------
        // Add category
        //---------------------------

        categoryService.addCategory(category, objectInfo);
    }

    /**
     * Update category
     *
     * @param category - category to be updated
     */
    public void updateCategory(Category category) {
        categoryService.updateCategory(category);
    }

    /**
     * Remove category
     *
     * @param category - category to be removed
     */
    public void removeCategory(Category category) {
        /**
         * Remove all sub-categories
         */
        List<Category> subCategories = new ArrayList<>(category.getChildren());
        // Children are removed first, depth-first, so every subtree is emptied before its parent
        // is removed. The loop iterates over a copy because the removals change the children
        // collection.
        for (Category subCategory : subCategories) {removeCategory(subCategory);}
        // A fresh list replaces the one loaded with the removed subcategories, so saving this copy
        // does not look them up again.
        category.setChildren(new ArrayList<>());

        /**
         * Remove all items
         */
        List<Item> itemList = new ArrayList<>(category.getItems());
        // Also iterates over a copy. Each removeItem returns the updated category, and that
        // reference replaces the local one so the final removal works on the latest state.
        for (Item item : itemList) {
            category = removeItem(category, item);
        }

        /**
         * Remove category
         */
        categoryService.removeCategory(category);
    }

    //===============================================================
    // Periods
    //===============================================================

    /**
     * Add period
     *
     * @param item       - period's parent
     * @param period     - period to be added
     * @param objectInfo - object info
     */
    public void addPeriod(Item item, Period period, ObjectInfo objectInfo) {
        // The service expects its arguments in a different order: period, objectInfo, item.
        periodService.addPeriod(period, objectInfo, item);
    }

    /**
     * Update period
     *
     * @param period - period to be updated
     */
    public Period updatePeriod(Period period) {return periodService.updatePeriod(period);}

    /**
     * Retrieve all periods
     *
     * @return - all persisted periods.
     */
    public List<Period> getAllPeriods() {
        return periodService.findAll();
    }

    /**
     * Retrieve all periods for entered year
     *
     * @return - all persisted periods.
     */
    public List<Period> getPeriodsByEventYear(int currentYear) {
        List<Period> periodList = periodService.findAll();
        List<Period> resultList = new ArrayList<>();
        for (Period period : periodList) {
            // A period matches when any of its events starts, ends or runs through the year. An
            // event from 2023 to 2025 matches 2024.
            boolean isEvent = period.getEvents().stream().anyMatch(event -> event.getFromDate().getYear() == currentYear ||
                    (event.getFromDate().getYear() < currentYear && event.getToDate().getYear() >= currentYear));
            if (isEvent) {
                resultList.add(period);
            }
        }
        return resultList;
    }

    /**
     * Retrieve all periods for entered year and month
     *
     * @return - all persisted periods.
     */
    public List<Period> getPeriodsByEventYearAndMonth(int currentYear, int currentMonth) {

        //----------------------------
        // Create month start and end
        //----------------------------

        int toMonthLength = LocalDate.of(currentYear, currentMonth, 1).lengthOfMonth();
        // First and last day of the month. For February 2024 these are the 1st and the 29th.
        LocalDate fromDate = LocalDate.of(currentYear, currentMonth, 1);
        LocalDate toDate   = LocalDate.of(currentYear, currentMonth, toMonthLength);
        // The month runs from midnight of its first day to 23:59:59 of its last day, both included.
        LocalTime endOfDay = LocalTime.of(23,59,59);

        List<Period> periodList = periodService.findAll();
        List<Period> resultList = new ArrayList<>();
        for (Period period : periodList) {
            // An event matches when it starts or ends within the month, or covers all of it.
            boolean isEvent = period.getEvents().stream().anyMatch(event ->
                    //---------- Event from in current month -------------
                    (!event.getFromDate().isBefore(fromDate.atStartOfDay()) && !event.getFromDate().isAfter(toDate.atTime(endOfDay))) ||
                    //---------- Event to in current month ---------------
                    (!event.getToDate().isAfter(toDate.atTime(endOfDay)) && !event.getToDate().isBefore(fromDate.atStartOfDay())) ||
                    //---------- Event in range of current month ---------
                    (event.getFromDate().isBefore(fromDate.atStartOfDay()) && (event.getToDate().isAfter(toDate.atTime(endOfDay)))));
            if (isEvent) {
                resultList.add(period);
            }
        }
        return resultList;
    }

    /**
     * Retrieve period by ID
     *
     * @return - period
     */
    public Period getPeriodById(Long id) {
        return periodService.findById(id);
    }

    //===============================================================
    // Items
    //===============================================================

    /**
     * Retrieve all items
     *
     * @return - all persisted items.
     */
    public List<Item> getAllItems() {
        return itemService.findAll();
    }

    /**
     * Collects depth-first: the category's own items first, then each child's items. Duplicates
     * are kept.
     */
    public List<Item> recursiveReceiveItemsFromCategory(Category object) {
        List<Item> items = new ArrayList<>(object.getItems());
        List<Category> childrenCategories = object.getChildren();
        // getChildren() must not return null here.
        if (!childrenCategories.isEmpty()) {
            for (Category cat : childrenCategories) {
                items.addAll(recursiveReceiveItemsFromCategory(cat));
            }
        }
        return items;
    }

    /**
     * Add item
     *
     * @param name           - item name
     * @param description    - item description
     * @param parentCategory - item's parent category
     * @param objectInfo     - object info
     */
    public void addItem(String name, String description, Category parentCategory, ObjectInfo objectInfo) {

        //---------------------------
        // Prepare data
        //---------------------------

        Item item = new Item();
        item.setName(name);
        item.setDescription(description);
        // objectInfo is set on the item and is also passed to the service.
        item.setObjectInfo(objectInfo);

        //---------------------------
        // Add item
        //---------------------------

        itemService.addItem(item, objectInfo, parentCategory);
    }

    /**
     * Update item
     *
     * @param item - item to be updated
     */
    public void updateItem(Item item) {
        itemService.updateItem(item);
    }

    /**
     * Add event
     *
     * @param period     - event's parent
     * @param event      - event to be added
     * @param objectInfo - object info
     */
    public void addEvent(Period period, Event event, ObjectInfo objectInfo) {

        //------------------------------------------------
        // Set period from, to date if samples for events
        //------------------------------------------------

        if (period.getFromDate() == null) {period.setFromDate(event.getFromDate());}
        if (period.getToDate() == null) {period.setToDate(event.getToDate());}

        //----------------------------------------
        // Event is before the first starting one
        //----------------------------------------

        if (event.getFromDate().isBefore(period.getFromDate())) {
            // The first event of an empty period sets its range through the null checks above.
            // Later events can only widen the range, never narrow it.
            period.setFromDate(event.getFromDate());
            // The period is persisted straight away, before the event itself is added.
            periodService.updatePeriod(period);
        }

        //------------------------------------------
        // Event is after the first started one
        //------------------------------------------

        if (event.getToDate().isAfter(period.getToDate())) {
            period.setToDate(event.getToDate());
            periodService.updatePeriod(period);
        }

        //---------------------------
        // Add event
        //---------------------------

        eventService.addEvent(event, objectInfo, period);
    }

    /**
     * Update event
     *
     * @param event - event to be updated
     */
    public void updateEvent(Event event) {
        eventService.updateEvent(event);
    }

    /**
     * Fetch eventList from database
     *
     * @param period - period, which contains eventList
     * @return - list of eventList for entered date
     */
    public List<Event> getCurrentEventList(Period period, int currentYear, int currentMonth, boolean isYearRangeCalendar) {

        List<Event> eventList = new ArrayList<>();
        List<Event> oneColEvents = getOneColumnEvents(period);
        List<Event> multiColEvents = getMultiColumnEvents(period);
        // Year calendar: multi-column events qualify if they start, end or run through currentYear.
        if (isYearRangeCalendar) {
            eventList.addAll(oneColEvents
                    .stream()
                    .filter(event -> event.getFromDate().getYear() == currentYear && event.getFromDate().equals(event.getToDate()))
                    .collect(Collectors.toList()));
            eventList.addAll(multiColEvents
                    .stream()
                    .filter(event -> event.getFromDate().getYear() == currentYear ||
                            (event.getFromDate().getYear() < currentYear && event.getToDate().getYear() >= currentYear))
                    .collect(Collectors.toList()));

        } else {
            eventList.addAll(oneColEvents
                    .stream()
                    .filter(event -> event.getFromDate().getYear() == currentYear && event.getFromDate().getMonthValue() == currentMonth && event.getFromDate().equals(event.getToDate()))
                    .collect(Collectors.toList()));
            // Month calendar: the event's months must cover currentMonth. March to May matches
            // April, and December to February matches January of the next year.
            eventList.addAll(multiColEvents
                    .stream()
                    .filter(event -> YearMonth.from(event.getFromDate()).equals(YearMonth.of(currentYear, currentMonth)) ||
                            (YearMonth.from(event.getFromDate()).isBefore(YearMonth.of(currentYear, currentMonth)) &&
                            !YearMonth.from(event.getToDate()).isBefore(YearMonth.of(currentYear, currentMonth))))
                    .collect(Collectors.toList()));
        }

        return eventList;
    }

    /**
     * Return days filtered column list of eventList, which are only starting and stopping as one column
     *
     * @param period - period
     * @return - 12 months days filtered one column eventList
     */
    private List<Event> getOneColumnEvents(Period period) {
        // Splits the events on whether they start and end at the same instant. Together with
        // getMultiColumnEvents, every event with a start date lands in exactly one of the two lists.
        return period.getEvents()
                .stream()
                .filter(event -> event.getFromDate() != null && event.getFromDate().equals(event.getToDate()))
                .collect(Collectors.toList());
    }

    /**
     * Return days filtered multiply column list of eventList
     *
     * @param period - period
     * @return - 12 months days filtered multiply column eventList
     */
    private List<Event> getMultiColumnEvents(Period period) {
        return period.getEvents()
                .stream()
                .filter(event -> event.getFromDate() != null && !event.getFromDate().equals(event.getToDate()))
                .collect(Collectors.toList());
    }

    /**
     * Linear scan over all categories, relying on Item equality in contains(). Returns the first
     * match, or null when no category holds the item.
     */
    public Category getItemParent(Item item) {
        for (Category category : categoryService.findAll()) {
            if (category.getItems().contains(item)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Linear scan over all periods. Returns the first period containing the event, or null.
     */
    public Period getEventParent(Event event) {
        for (Period period : getAllPeriods()) {
            if (period.getEvents().contains(event)) {
                return period;
            }
        }
        return null;
    }

    /**
     * Linear scan over all items. Returns the first item whose period list contains the period, or
     * null.
     */
    public Item getPeriodParent(Period period) {
        for (Item item : itemService.findAll()) {
            if (item.getPeriodList().contains(period)) {
                return item;
            }
        }
        return null;
    }

    //===============================================================
    // Removers
    //===============================================================

    /**
     * Remove sub-category from parent
     *
     * @param   parent - parent category
     * @param   subCategory - sub-category to be removed
     * @return  - updated parent category
     */
    public Category removeSubCategory(Category parent, Category subCategory) {
        try {
            // On failure the error is logged and the unchanged parent is returned, so callers
            // still get a category back. Everything under the subcategory goes first, and the
            // parent's list is copied so saving it does not look the removed subcategory up again.
            removeCategory(subCategory);
            parent.setChildren(new ArrayList<>(parent.getChildren()));
            return categoryService.removeSubCategory(parent, subCategory);
        } catch (Exception e) {
            logger.error("Could not remove sub-category " + subCategory.getName(), e);
            return parent;
        }
    }

    /**
     * Remove item and all its periods from category
     *
     * @param   category - category
     * @param   item - item to be removed
     * @return  - updated category
     */
    public Category removeItem(Category category, Item item) {
        try {
            // Periods are removed first, and each call returns the updated item used for the next
            // call. The loop iterates over a copy because the removals change the list.
            List<Period> periodList = new ArrayList<>(item.getPeriodList());
            for (Period period : periodList) {
                item = removePeriod(item, period);
            }
            // The item is unlinked from its category before the item itself is deleted.
            Category updatedCategory = categoryService.removeItemFromCategory(category, item);
            itemService.removeItem(item);
            return updatedCategory;
        } catch (Exception e) {
            // Removals completed before the exception stay in effect. The exception is passed on,
            // so a category removal stops before it deletes the category.
            logger.error("Could not delete item " + item.getName() + " with all its elements.", e);
            throw e;
        }
    }

    /**
     * Remove period and all its events from item
     *
     * @param   item - item
     * @param   period - period to be removed
     * @return  - updated item
     */
    public Item removePeriod(Item item, Period period) {
        try {
            // Iterates over a copy of the events. Each removal returns the updated period used
            // next.
            List<Event> eventList = new ArrayList<>(period.getEvents());
            for (Event event : eventList) {
                period = removeEvent(period, event);
            }
            // The period is unlinked from its item before the period itself is deleted.
            Item updatedItem = itemService.removePeriodFromItem(item, period);
            periodService.removePeriod(period);
            return updatedItem;
        } catch (Exception e) {
            logger.error("Could not delete period " + period.getName() + " with all its elements.", e);
            throw e;
        }
    }

    /**
     * Remove event from period
     *
     * @param   period - period
     * @param   event  - event to be removed
     * @return  - updated period
     */
    public Period removeEvent(Period period, Event event) {
        try {
            // The event is unlinked from its period before it is deleted.
            Period updatedPeriod = periodService.removeEventFromPeriod(period, event);
            eventService.removeEvent(event);
            return updatedPeriod;
        } catch (Exception e) {
            logger.error("Could not delete event " + event.getName(), e);
            throw e;
        }
    }

}
