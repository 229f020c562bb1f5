/*
 * Tests the main window's add panes, category tree, calendar views and PositionMatrix in a running
 * program, and doubles as a data helper for SearchFilterTest. The builders category, item, period
 * and event go straight through StructureController and return stored objects found again by name
 * or id. showCalendar sets the main controller's view fields by reflection and refreshes it. GUI
 * steps run on the FX thread via run. Steps that raise a dialog use runLater, answerDialog presses
 * OK and returns the dialog text, and get() then waits for the step. Results are checked in the
 * repositories, the controller and the CalendarPane's children.
 */
package uni.bc.planner.gui.controller.mainpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uni.bc.planner.FxTestSupport.answerDialog;
import static uni.bc.planner.FxTestSupport.bean;
import static uni.bc.planner.FxTestSupport.click;
import static uni.bc.planner.FxTestSupport.field;
import static uni.bc.planner.FxTestSupport.onFx;
import static uni.bc.planner.FxTestSupport.run;
import static uni.bc.planner.FxTestSupport.runLater;
import static uni.bc.planner.FxTestSupport.settle;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.ToggleSwitch;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import uni.bc.planner.FxTestSupport;
import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.repository.CategoryRepository;
import uni.bc.planner.db.repository.EventRepository;
import uni.bc.planner.db.repository.ItemRepository;
import uni.bc.planner.db.repository.ObjectInfoRepository;
import uni.bc.planner.db.repository.PeriodRepository;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.gui.container.CalendarPane;
import uni.bc.planner.gui.container.EventButton;
import uni.bc.planner.gui.container.period.PeriodPane;
import uni.bc.planner.gui.controller.period.PeriodPaneHeader;
import uni.bc.planner.logic.PositionMatrix;
import uni.bc.planner.logic.StructureController;

/**
 * Adding, showing and deleting categories, items, periods and events through the main window's
 * panes, and the calendar views.
 */
public class StructureJobsTest {

    /**
     * This field and structure are set by emptyDatabase, which must run before any builder method
     * is used.
     */
    private MainPanelController main;
    private StructureController structure;

    @BeforeAll
    static void startProgram() throws Exception {
        FxTestSupport.startProgram();
    }

    @BeforeEach
    public void emptyDatabase() throws Exception {
        FxTestSupport.clearData();
        main = bean(MainPanelController.class);
        structure = bean(StructureController.class);
    }

    // ---------------------------------------------------------------- data made through the controller

    static ObjectInfo info(Color color) {
        // Each object gets its own ObjectInfo that holds only a colour. The category delete test
        // counts these rows.
        ObjectInfo info = new ObjectInfo();
        info.setColor(color);
        return info;
    }

    public Category category(String name, Category parent) {
        structure.addCategory(name, name + " description", parent, info(Color.WHITE));
        // Finds the new category by name and takes the first match, so names have to be unique
        // within a test.
        return structure.getAllCategories().stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    public Item item(String name, Category category) {
        structure.addItem(name, "", category, info(Color.GREEN));
        return structure.getAllItems().stream().filter(i -> i.getName().equals(name)).findFirst().get();
    }

    public Period period(String name, Item item) {
        Period period = new Period();
        period.setName(name);
        // Every period spans all of 2026. The calendar tests still show periods by the dates of
        // their events.
        period.setFromDate(LocalDate.of(2026, 1, 1).atStartOfDay());
        period.setToDate(LocalDate.of(2026, 12, 31).atStartOfDay());
        structure.addPeriod(item, period, info(Color.ORANGE));
        // The period is read back by period.getId(), so addPeriod has to have set the id on the
        // object passed in.
        return structure.getPeriodById(period.getId());
    }

    public Event event(Period period, String name, LocalDateTime from, LocalDateTime to) {
        Event event = new Event();
        event.setName(name);
        event.setFromDate(from);
        event.setToDate(to);
        event.setEventType(EventType.ONE_TIME);
        event.setPriority(0);
        event.setStatus(EventStatus.IN_PROGRESS);
        // The period is reloaded by id before the event is added. The returned event is the local
        // object, not a stored copy.
        structure.addEvent(structure.getPeriodById(period.getId()), event, info(Color.BLUE));
        return event;
    }

    public List<String> calendarPeriods() throws Exception {
        settle();
        // Casts each calendar child to PeriodPane and returns the period names in child order.
        return onFx(() -> bean(CalendarPane.class).getChildren().stream()
                .map(pane -> ((PeriodPane) pane).getPeriod().getName()).collect(Collectors.toList()));
    }

    public void showCalendar(boolean yearRange, int year, int month) throws Exception {
        // These three private fields choose between year and month view and set the shown year and
        // month. refresh, run on the FX thread, redraws the view from them.
        ReflectionTestUtils.setField(main, "isYearRangeCalendar", yearRange);
        ReflectionTestUtils.setField(main, "currentYear", year);
        ReflectionTestUtils.setField(main, "currentMonth", month);
        run(main::refresh);
    }

    // ---------------------------------------------------------------- add panes

    @Test
    void addCategoryTopLevelAndUnderTreeSelectionAndRefuseEmptyName() throws Exception {
        Object pane = field(main, "addCategoryPaneController");
        run(() -> {
            click(main.addCategoryButton);
            FxTestSupport.<TextField>field(pane, "categoryNameTextField").setText("Work");
            click(field(pane, "saveCategoryButton"));
        });
        run(() -> {
            // With the Work row selected in the tree, the next category added becomes its child.
            main.categoryTreeTableView.getSelectionModel().select(0);
            click(main.addCategoryButton);
            FxTestSupport.<TextField>field(pane, "categoryNameTextField").setText("Meetings");
            click(field(pane, "saveCategoryButton"));
        });
        List<Category> top = structure.findTopCategories();
        assertEquals("[Work]", top.toString());
        assertEquals("[Meetings]", top.get(0).getChildren().toString());
        TreeItem<Object> workNode = onFx(() -> main.categoryTreeTableView.getRoot().getChildren().get(0));
        assertEquals("Meetings", onFx(() -> workNode.getChildren().get(0).getValue().toString()));

        // Saving with an empty name raises a dialog, so the clicks run without waiting. After OK,
        // get() waits for them and rethrows any failure.
        FutureTask<Void> emptySave = runLater(() -> {
            click(main.addCategoryButton);
            click(field(pane, "saveCategoryButton"));
        });
        assertTrue(answerDialog(ButtonType.OK).contains("the name is empty"));
        emptySave.get();
        // Only Work and Meetings were stored.
        assertEquals(2, bean(CategoryRepository.class).count());
    }

    @Test
    void addItemWithColourOnceAndRefuseEmptyName() throws Exception {
        Category work = category("Work", null);
        // refresh makes the tree show Work before row 0 is selected for the new item's parent.
        run(main::refresh);
        Object pane = field(main, "addItemPaneController");
        run(() -> {
            main.categoryTreeTableView.getSelectionModel().select(0);
            click(main.addItemButton);
            FxTestSupport.<TextField>field(pane, "itemNameTextField").setText("Project");
            FxTestSupport.<javafx.scene.control.ColorPicker>field(pane, "itemColorPicker").setValue(javafx.scene.paint.Color.RED);
            click(field(pane, "saveItemButton"));
        });
        assertEquals(1, bean(ItemRepository.class).count());
        Item project = structure.getAllCategories().get(0).getItems().get(0);
        assertEquals("Project", project.getName());
        // The JavaFX red set in the picker is stored as an AWT colour with the same RGB value.
        assertEquals(Color.RED.getRGB(), project.getObjectInfo().getColor().getRGB());
        assertEquals(work, structure.getItemParent(project));

        FutureTask<Void> emptySave = runLater(() -> {
            click(main.addItemButton);
            click(field(pane, "saveItemButton"));
        });
        assertTrue(answerDialog(ButtonType.OK).contains("the name is empty"));
        emptySave.get();
        assertEquals(1, bean(ItemRepository.class).count());
        // After a refused save the pane stays open, so the name can still be entered.
        assertTrue(onFx(() -> FxTestSupport.<AnchorPane>field(pane, "anchorPane").isVisible()));
    }

    @Test
    void addPeriodWithDatesAndMarkEmptyName() throws Exception {
        Item project = item("Project", category("Work", null));
        Object pane = field(main, "addPeriodPaneController");
        TextField name = field(pane, "nameTextField");
        run(() -> {
            click(main.addPeriodButton);
            click(field(pane, "savePeriodButton"));
        });
        // An empty period name raises no dialog. The name field gets the control-not-valid style
        // class, the pane stays visible and nothing is stored.
        assertTrue(onFx(() -> name.getStyleClass().contains("control-not-valid")));
        assertTrue(onFx(() -> FxTestSupport.<AnchorPane>field(pane, "anchorPane").isVisible()));
        assertEquals(0, bean(PeriodRepository.class).count());

        run(() -> {
            name.setText("Sprint");
            FxTestSupport.<DatePicker>field(pane, "periodStartDate").setValue(LocalDate.of(2026, 12, 1));
            FxTestSupport.<DatePicker>field(pane, "periodEndDate").setValue(LocalDate.of(2026, 12, 31));
            click(field(pane, "savePeriodButton"));
        });
        Period sprint = structure.getAllItems().get(0).getPeriodList().get(0);
        assertEquals("Sprint", sprint.getName());
        // The chosen start day is stored at the start of that day.
        assertEquals(LocalDate.of(2026, 12, 1).atStartOfDay(), sprint.getFromDate());
        assertEquals(project, structure.getPeriodParent(sprint));
        // The invalid mark is removed once a valid save goes through.
        assertFalse(onFx(() -> name.getStyleClass().contains("control-not-valid")));
    }

    // ---------------------------------------------------------------- add event pane

    List<Event> addEvents(Period period, int typeIndex, LocalDate from, LocalDate to, String count) throws Exception {
        // Fills the add-event pane and saves. As the assertions show, the type index chooses the
        // repetition: 0 one-time, 1 each day, 2 work days, 3 each week, 4 each month, 5 each year.
        // Priority entry 2 is always chosen. A non-null count turns on repetition and types the
        // count into the spinner's editor.
        Object pane = field(main, "addEventPaneController");
        run(() -> {
            main.categoryTreeTableView.getSelectionModel().clearSelection();
            click(main.addEventButton);
            FxTestSupport.<ComboBox<Period>>field(pane, "periodParentComboBox").getSelectionModel().select(period);
            FxTestSupport.<TextField>field(pane, "eventNameTextField").setText("Standup");
            FxTestSupport.<ComboBox<String>>field(pane, "eventTypeComboBox").getSelectionModel().select(typeIndex);
            FxTestSupport.<ComboBox<String>>field(pane, "priorityComboBox").getSelectionModel().select(2);
            FxTestSupport.<DatePicker>field(pane, "eventFromDate").setValue(from);
            FxTestSupport.<DatePicker>field(pane, "eventToDate").setValue(to);
            if (count != null) {
                FxTestSupport.<ToggleSwitch>field(pane, "repetitionToggleSwitch").setSelected(true);
                FxTestSupport.<Spinner<Integer>>field(pane, "repetitionSpinner").getEditor().setText(count);
            }
            click(field(pane, "saveEventButton"));
        });
        // After saving, the period's events are read, deleted from the repository and cleared from
        // every period's in-memory list, so the next call starts from an empty period. The
        // returned list still holds them for the checks.
        List<Event> events = structure.getPeriodById(period.getId()).getEvents();
        bean(EventRepository.class).deleteAll(events);
        structure.getAllPeriods().forEach(p -> p.getEvents().clear());
        return events;
    }

    static List<LocalDate> days(List<Event> events) {
        // Start days only, sorted, so the checks don't depend on storage order.
        return events.stream().map(e -> e.getFromDate().toLocalDate()).sorted().collect(Collectors.toList());
    }

    @Test
    void addOneTimeAndRepeatedEvents() throws Exception {
        Period sprint = period("Sprint", item("Project", category("Work", null)));

        List<Event> oneTime = addEvents(sprint, 0, LocalDate.of(2026, 12, 10), LocalDate.of(2026, 12, 10), null);
        assertEquals(1, oneTime.size());
        // A one-time event on a single day ends at 23:59:59 of that day, and keeps the chosen
        // priority 2.
        assertEquals(LocalDateTime.of(2026, 12, 10, 23, 59, 59), oneTime.get(0).getToDate());
        assertEquals(2, oneTime.get(0).getPriority());
        assertEquals(EventType.ONE_TIME, oneTime.get(0).getEventType());

        // Each day from 2 to 6 March gives five events. Each week from Tuesday 1 December gives 1,
        // 8, 15, 22 and 29, with nothing after the 31st. The monthly and yearly ranges each give
        // three events, both ends included. A count of 4 with no end date gives 1 to 4 May.
        assertEquals(days(2026, 3, 2, 3, 4, 5, 6), days(addEvents(sprint, 1, LocalDate.of(2026, 3, 2), LocalDate.of(2026, 3, 6), null)));
        assertEquals(days(2026, 12, 1, 8, 15, 22, 29), days(addEvents(sprint, 3, LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 31), null)));
        assertEquals("[2026-01-15, 2026-02-15, 2026-03-15]",
                days(addEvents(sprint, 4, LocalDate.of(2026, 1, 15), LocalDate.of(2026, 3, 15), null)).toString());
        assertEquals("[2026-01-01, 2027-01-01, 2028-01-01]",
                days(addEvents(sprint, 5, LocalDate.of(2026, 1, 1), LocalDate.of(2028, 1, 1), null)).toString());
        assertEquals(days(2026, 5, 1, 2, 3, 4), days(addEvents(sprint, 1, LocalDate.of(2026, 5, 1), null, "4")));
    }

    static List<LocalDate> days(int year, int month, int... days) {
        // Builds the expected days of one month from day numbers.
        return java.util.Arrays.stream(days).mapToObj(d -> LocalDate.of(year, month, d)).collect(Collectors.toList());
    }

    @Test
    void workDayRepetitionSkipsWeekendsOverRangeAndByCount() throws Exception {
        Period sprint = period("Sprint", item("Project", category("Work", null)));
        // Friday 6 March 2026 to Tuesday 10 March: the weekend is skipped, nothing after the range
        assertEquals(days(2026, 3, 6, 9, 10), days(addEvents(sprint, 2, LocalDate.of(2026, 3, 6), LocalDate.of(2026, 3, 10), null)));
        // three work days from a Friday
        assertEquals(days(2026, 3, 6, 9, 10), days(addEvents(sprint, 2, LocalDate.of(2026, 3, 6), null, "3")));
    }

    @Test
    void eventWithoutPeriodOrAnyDateMarksTheFieldsAndSavesNothing() throws Exception {
        Object pane = field(main, "addEventPaneController");
        // no period yet: the empty period box is marked, not dereferenced
        run(() -> {
            click(main.addEventButton);
            FxTestSupport.<TextField>field(pane, "eventNameTextField").setText("Review");
            FxTestSupport.<DatePicker>field(pane, "eventFromDate").setValue(LocalDate.of(2026, 12, 10));
            click(field(pane, "saveEventButton"));
        });
        assertTrue(onFx(() -> FxTestSupport.<ComboBox<Period>>field(pane, "periodParentComboBox").getStyleClass().contains("control-not-valid")));
        Period sprint = period("Sprint", item("Project", category("Work", null)));
        run(() -> {
            click(main.addEventButton);
            FxTestSupport.<ComboBox<Period>>field(pane, "periodParentComboBox").getSelectionModel().select(sprint);
            FxTestSupport.<TextField>field(pane, "eventNameTextField").setText("Review");
            click(field(pane, "saveEventButton"));
        });
        // When no dates are chosen, the editors inside both date pickers carry the mark, and no
        // event is saved.
        assertTrue(onFx(() -> FxTestSupport.<DatePicker>field(pane, "eventFromDate").getEditor().getStyleClass().contains("control-not-valid")));
        assertTrue(onFx(() -> FxTestSupport.<DatePicker>field(pane, "eventToDate").getEditor().getStyleClass().contains("control-not-valid")));
        assertEquals(0, bean(EventRepository.class).count());
    }

    // ---------------------------------------------------------------- calendar

    @Test
    void calendarYearAndMonthViewsNavigationAndTreeIconFilter() throws Exception {
        Item project = item("Project", category("Work", null));
        event(period("Spring", project), "Review", LocalDateTime.of(2026, 3, 10, 0, 0), LocalDateTime.of(2026, 3, 10, 23, 59, 59));
        event(period("Winter", item("Garden", category("Home", null))), "Snow", LocalDateTime.of(2027, 1, 5, 0, 0), LocalDateTime.of(2027, 1, 5, 23, 59, 59));

        // The 2026 year view lists only Spring, whose event is in March. One year on, only Winter,
        // whose event is in January 2027.
        showCalendar(true, 2026, 12);
        assertEquals("[Spring]", calendarPeriods().toString());
        run(() -> click(main.addYearButton));
        assertEquals("[Winter]", calendarPeriods().toString());
        run(() -> click(main.removeYearButton));

        // the March button opens the month view of March
        run(() -> click(main.rangeButtonPane.getChildren().get(2)));
        // The month view of March has one range button per day, 31 in all. Review on 10 March sits
        // in grid column 9, so columns count days from 0.
        assertEquals(31, (int) onFx(() -> main.rangeButtonPane.getChildren().size()));
        assertEquals("March", onFx(() -> main.yearLabel.getText()));
        assertEquals("[Spring]", calendarPeriods().toString());
        GridPane events = onFx(() -> field(bean(CalendarPane.class).getChildren().get(0), "eventPane"));
        assertEquals(9, (int) onFx(() -> GridPane.getColumnIndex(events.getChildren().filtered(n -> n instanceof EventButton).get(0))));

        // December moves on to January of the next year
        showCalendar(false, 2026, 12);
        // In month view the same button steps one month, here from December 2026 to January 2027.
        run(() -> click(main.addYearButton));
        assertEquals("January", onFx(() -> main.yearLabel.getText()));
        assertEquals("[Winter]", calendarPeriods().toString());
        // Switching the range goes back to year view, with one button for each of the 12 months.
        run(() -> click(main.changeCalendarRange));
        assertEquals(12, (int) onFx(() -> main.rangeButtonPane.getChildren().size()));

        // the item's tree icon takes its periods out of the calendar and back
        showCalendar(true, 2026, 3);
        // The graphic of Project, the first item row under Work, works as a toggle for its
        // periods.
        Node icon = onFx(() -> main.categoryTreeTableView.getRoot().getChildren().get(0).getChildren().get(0).getGraphic());
        run(() -> click(icon));
        assertEquals("[]", calendarPeriods().toString());
        run(() -> click(icon));
        assertEquals("[Spring]", calendarPeriods().toString());
        // the category's icon keeps an item taken out before, and brings everything back once
        Node categoryIcon = onFx(() -> main.categoryTreeTableView.getRoot().getChildren().get(0).getGraphic());
        run(() -> click(icon));
        run(() -> click(categoryIcon));
        assertEquals("[]", calendarPeriods().toString());
        run(() -> click(categoryIcon));
        assertEquals("[Spring]", calendarPeriods().toString());
        assertEquals(2, FxTestSupport.<List<Period>>field(main, "menuFilter").size());

        // an event without an end date stands on its first day in both views
        Event open = structure.getAllPeriods().get(0).getEvents().get(0);
        open.setToDate(null);
        structure.updateEvent(open);
        showCalendar(true, 2026, 3);
        assertEquals("[Spring]", calendarPeriods().toString());
        showCalendar(false, 2026, 3);
        assertEquals("[Spring]", calendarPeriods().toString());
    }

    @Test
    void periodHeaderShowsAllCrowdedColumnAndDeletesPeriod() throws Exception {
        Period sprint = period("Sprint", item("Project", category("Work", null)));
        // Six one-day events on 1 to 6 April fill one column of the April year view.
        for (int day = 1; day <= 6; day++) {
            event(sprint, "Task " + day, LocalDateTime.of(2026, 4, day, 0, 0), LocalDateTime.of(2026, 4, day, 23, 59, 59));
        }
        showCalendar(true, 2026, 4);
        PeriodPane periodPane = onFx(() -> (PeriodPane) bean(CalendarPane.class).getChildren().get(0));
        PeriodPaneHeader header = field(periodPane, "periodPaneHeaderController");
        Button showAll = field(header, "showAllButton");
        GridPane grid = field(periodPane, "eventPane");
        // With six events the show-all button is visible and five buttons are drawn; after it is
        // clicked, all six are drawn.
        assertTrue(onFx(showAll::isVisible));
        assertEquals(5, (int) onFx(() -> grid.getChildren().filtered(n -> n instanceof EventButton).size()));
        run(() -> click(showAll));
        assertEquals(6, (int) onFx(() -> grid.getChildren().filtered(n -> n instanceof EventButton).size()));

        // an event deleted from its button first leaves the header a period it can delete
        EventButton first = onFx(() -> (EventButton) grid.getChildren().filtered(n -> n instanceof EventButton).get(0));
        // The first entry of the event button's context menu deletes the event once the dialog
        // gets OK.
        FutureTask<Void> deleteEvent = runLater(() -> first.getContextMenu().getItems().get(0).fire());
        answerDialog(ButtonType.OK);
        deleteEvent.get();
        FutureTask<Void> delete = runLater(() -> click(field(header, "deleteButton")));
        // The confirmation for the period names it. The period and its remaining events are
        // removed from the repositories and from the calendar.
        assertTrue(answerDialog(ButtonType.OK).contains("Sprint"));
        delete.get();
        assertEquals(0, bean(PeriodRepository.class).count());
        assertEquals(0, bean(EventRepository.class).count());
        assertEquals("[]", calendarPeriods().toString());
    }

    // ---------------------------------------------------------------- delete

    @Test
    void deleteCategoryFromTreeTakesEverythingBelowAndRestartShowsTheRest() throws Exception {
        Category work = category("Work", null);
        Item minutes = item("Minutes", category("Meetings", work));
        // The tree holds Work with Meetings, Minutes, Weekly and Call, and Work with Project,
        // Sprint and Review, plus Home with Garden, which has no period.
        event(period("Weekly", minutes), "Call", LocalDateTime.of(2026, 2, 2, 0, 0), LocalDateTime.of(2026, 2, 2, 23, 59, 59));
        Period sprint = period("Sprint", item("Project", work));
        event(sprint, "Review", LocalDateTime.of(2026, 2, 3, 0, 0), LocalDateTime.of(2026, 2, 3, 23, 59, 59));
        item("Garden", category("Home", null));

        // rows left empty by a collapse keep no menu of the object they showed
        run(main::refresh);
        TreeItem<Object> workNode = onFx(() -> main.categoryTreeTableView.getRoot().getChildren().get(0));
        run(() -> workNode.setExpanded(true));
        // Laying out after the expand and again after the collapse makes the view first fill rows
        // for the children and then leave them empty.
        run(() -> main.categoryTreeTableView.layout());
        run(() -> workNode.setExpanded(false));
        run(() -> main.categoryTreeTableView.layout());
        assertEquals("[]", onFx(() -> main.categoryTreeTableView.lookupAll(".tree-table-cell").stream()
                .filter(cell -> ((TreeTableCell<?, ?>) cell).isEmpty() && ((TreeTableCell<?, ?>) cell).getContextMenu() != null)
                .collect(Collectors.toList())).toString());

        // removeMenuObject is private, so it is called by reflection on the FX thread with the
        // Work category.
        run(() -> ReflectionTestUtils.invokeMethod(main, "removeMenuObject", structure.findTopCategories().get(0)));
        assertEquals("[Home]", bean(CategoryRepository.class).findAll().toString());
        assertEquals("[Garden]", bean(ItemRepository.class).findAll().toString());
        assertEquals(0, bean(PeriodRepository.class).count());
        assertEquals(0, bean(EventRepository.class).count());
        // Only the ObjectInfo rows of Home and Garden remain, so the rows of every removed object
        // went with them.
        assertEquals(2, bean(ObjectInfoRepository.class).count());
        assertEquals(1, (int) onFx(() -> main.categoryTreeTableView.getRoot().getChildren().size()));
    }

    @Test
    void deleteItemAndPeriodFromTreeAndEventFromItsButton() throws Exception {
        Category work = category("Work", null);
        Item project = item("Project", work);
        Period sprint = period("Sprint", project);
        event(sprint, "Review", LocalDateTime.of(2026, 5, 4, 0, 0), LocalDateTime.of(2026, 5, 4, 23, 59, 59));
        event(sprint, "Demo", LocalDateTime.of(2026, 5, 5, 0, 0), LocalDateTime.of(2026, 5, 5, 23, 59, 59));
        Period spare = period("Spare", item("Other", work));
        showCalendar(true, 2026, 5);

        EventButton review = onFx(() -> (EventButton) FxTestSupport.<GridPane>field(bean(CalendarPane.class).getChildren().get(0), "eventPane")
                .getChildren().filtered(n -> n instanceof EventButton && ((EventButton) n).getText().equals("Review")).get(0));
        // a right-click opens the menu where the mouse is
        run(() -> FxTestSupport.mouse(review, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1));
        // After the right-click, the context menu's anchor X reads 1.0.
        assertEquals(1.0, (double) onFx(() -> review.getContextMenu().getAnchorX()));
        FutureTask<Void> delete = runLater(() -> review.getContextMenu().getItems().get(0).fire());
        assertTrue(answerDialog(ButtonType.OK).contains("Review"));
        delete.get();
        assertEquals("[Demo]", structure.getPeriodById(sprint.getId()).getEvents().toString());

        // Removing the Spare period leaves Other with no period, while Project still holds Sprint.
        run(() -> ReflectionTestUtils.invokeMethod(main, "removeMenuObject", structure.getPeriodById(spare.getId())));
        assertEquals("[Other]", structure.getAllItems().stream().filter(i -> i.getPeriodList().isEmpty())
                .collect(Collectors.toList()).toString());
        // getPeriodParent(sprint) is Project; removing it also takes Sprint and its last event,
        // Demo.
        run(() -> ReflectionTestUtils.invokeMethod(main, "removeMenuObject", structure.getPeriodParent(sprint)));
        assertEquals("[Other]", bean(ItemRepository.class).findAll().toString());
        assertEquals(0, bean(EventRepository.class).count());
        assertEquals("[Other]", structure.findTopCategories().get(0).getItems().toString());
    }

    // ---------------------------------------------------------------- rules the calendar rests on

    @Test
    void periodsAreSelectedByTheYearAndMonthOfTheirEvents() {
        Item project = item("Project", category("Work", null));
        // Turn's only event runs from 28 December 2026 to 3 January 2027, so Turn is listed for
        // both years and for January 2027, although every period's own dates cover only 2026.
        event(period("Turn", project), "Holiday", LocalDateTime.of(2026, 12, 28, 0, 0), LocalDateTime.of(2027, 1, 3, 23, 59, 59));
        event(period("March", project), "Review", LocalDateTime.of(2026, 3, 10, 0, 0), LocalDateTime.of(2026, 3, 10, 23, 59, 59));
        event(period("June", project), "First", LocalDateTime.of(2026, 6, 1, 0, 0), LocalDateTime.of(2026, 6, 1, 23, 59, 59));
        Period span = period("Span", project);
        // Span's event runs from 20 February to 10 May, so it is listed for April, a month where
        // the event neither starts nor ends.
        event(span, "Long", LocalDateTime.of(2026, 2, 20, 0, 0), LocalDateTime.of(2026, 5, 10, 23, 59, 59));

        assertEquals("[Turn, March, June, Span]", structure.getPeriodsByEventYear(2026).toString());
        assertEquals("[Turn]", structure.getPeriodsByEventYear(2027).toString());
        assertEquals("[March, Span]", structure.getPeriodsByEventYearAndMonth(2026, 3).toString());
        assertEquals("[Span]", structure.getPeriodsByEventYearAndMonth(2026, 4).toString());
        assertEquals("[June]", structure.getPeriodsByEventYearAndMonth(2026, 6).toString());
        assertEquals("[Turn]", structure.getPeriodsByEventYearAndMonth(2027, 1).toString());
        Period turn = structure.getAllPeriods().get(0);
        // Turn is the first stored period. For January 2027 its event list holds Holiday, although
        // Holiday starts in 2026.
        assertEquals("[Holiday]", structure.getCurrentEventList(turn, 2027, 1, false).toString());
    }

    @Test
    void positionMatrixStacksEventsAndPutsLongerOnesOnTop() throws Exception {
        // In year mode, addToMatrix takes the column from its third argument and the length from
        // its fifth. Cells are indexed [column][row].
        PositionMatrix<String> matrix = onFx(() -> new PositionMatrix<>(3, 2026, true));
        matrix.addToMatrix("short", 0, 2, 1, 1);
        matrix.addToMatrix("other", 0, 2, 1, 1);
        matrix.addToMatrix("long", 0, 2, 1, 3);
        PositionMatrix.Position[][] year = matrix.getYearMatrix();
        // The length-3 object takes row 0 over columns 2 to 4 and is marked as a start only at
        // column 2. The two shorter objects move down to rows 1 and 2 in the order they were
        // added.
        assertEquals("long", year[2][0].getObject());
        assertEquals("long", year[4][0].getObject());
        assertFalse(year[3][0].isStart());
        assertEquals("short", year[2][1].getObject());
        assertEquals("other", year[2][2].getObject());
        // A year-mode matrix leaves the day matrix empty.
        assertEquals(null, matrix.getDayMatrix()[0][0]);
    }

    static String objects(PositionMatrix.Position[][] matrix, int row, int... columns) {
        // Reads one row across the given columns and writes "null" for an empty cell.
        return java.util.Arrays.stream(columns).mapToObj(c -> matrix[c][row] == null ? "null" : matrix[c][row].getObject().toString())
                .collect(Collectors.toList()).toString();
    }

    @Test
    void positionMatrixMovesWholeObjectsAndKeepsTheOthersInTheSpan() throws Exception {
        // In day mode, the column comes from the second argument and the width from the fourth.
        PositionMatrix<String> day = onFx(() -> new PositionMatrix<>(3, 2026, false));
        day.addToMatrix("day12", 11, 0, 1, 1);
        day.addToMatrix("wide", 10, 0, 3, 1);
        assertEquals("[null, day12, null]", objects(day.getDayMatrix(), 0, 10, 11, 12));
        // The three-wide object does not move day12; it takes row 1 across columns 10 to 12, so
        // the cells beside day12 in row 0 stay empty.
        assertEquals("[wide, wide, wide]", objects(day.getDayMatrix(), 1, 10, 11, 12));

        PositionMatrix<String> year = onFx(() -> new PositionMatrix<>(3, 2026, true));
        year.addToMatrix("two", 0, 3, 1, 2);
        year.addToMatrix("one", 0, 3, 1, 1);
        year.addToMatrix("next", 0, 5, 1, 1);
        year.addToMatrix("three", 0, 3, 1, 3);
        assertEquals("[three, three, three]", objects(year.getYearMatrix(), 0, 3, 4, 5));
        // The length-3 object takes row 0 over columns 3 to 5. "two" keeps both its cells together
        // in row 1, "one" moves to row 2, and "next", which was alone at column 5, moves down to
        // row 1.
        assertEquals("[two, two, next]", objects(year.getYearMatrix(), 1, 3, 4, 5));
        assertEquals("[one, null, null]", objects(year.getYearMatrix(), 2, 3, 4, 5));
    }

    void refused(PositionMatrix<String> matrix, String object, int column, int length) throws Exception {
        // The refusal is shown as a dialog, so the call runs without waiting. The dialog text must
        // contain "Can't add object.", and get() then waits for the call.
        FutureTask<Void> adding = runLater(() -> matrix.addToMatrix(object, 0, column, 1, length));
        assertTrue(answerDialog(ButtonType.OK).contains("Can't add object."));
        adding.get();
    }

    @Test
    void positionMatrixRefusesAFullColumnAndKeepsItsRows() throws Exception {
        PositionMatrix<String> year = onFx(() -> new PositionMatrix<>(3, 2026, true));
        // Twenty-nine length-1 objects fill rows 0 to 28 of column 1, after which a further
        // length-1 object is refused.
        for (int i = 0; i < 29; i++) {
            year.addToMatrix("e" + i, 0, 1, 1, 1);
        }
        refused(year, "full", 1, 1);
        // a longer object still pushes the column down into the last row
        year.addToMatrix("two", 0, 1, 1, 2);
        // "a" takes row 0 of column 0. "big" would also cover the now full column 1, so it is
        // refused and column 0 keeps its rows.
        year.addToMatrix("a", 0, 0, 1, 1);
        refused(year, "big", 0, 3);
        PositionMatrix.Position[][] matrix = year.getYearMatrix();
        assertEquals("[a, two, two]", objects(matrix, 0, 0, 1, 2));
        assertEquals("[null, e0, null]", objects(matrix, 1, 0, 1, 2));
        assertEquals(0, matrix[0][0].getRow());
        // After "two" took row 0, the last of the 29 objects ends up at row 29.
        assertEquals("e28", matrix[1][29].getObject());
    }
}
