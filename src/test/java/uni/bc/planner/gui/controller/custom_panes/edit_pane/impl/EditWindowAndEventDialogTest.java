/*
 * Drives the event detail dialog and the edit window against a small tree rebuilt before each
 * test. Work holds a Meetings subcategory with Minutes and Notes. Work also holds the item
 * Project, whose period Sprint has three weekly Standup events. Home holds Garden with the period
 * Summer. Each check changes a control on the FX thread, then reads the saved state back from the
 * repositories or StructureController. Steps that show alerts or nested windows run through
 * runLater and are answered or closed before they are awaited.
 */
package uni.bc.planner.gui.controller.custom_panes.edit_pane.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uni.bc.planner.FxTestSupport.answerDialog;
import static uni.bc.planner.FxTestSupport.bean;
import static uni.bc.planner.FxTestSupport.click;
import static uni.bc.planner.FxTestSupport.field;
import static uni.bc.planner.FxTestSupport.onFx;
import static uni.bc.planner.FxTestSupport.run;
import static uni.bc.planner.FxTestSupport.runLater;
import static uni.bc.planner.FxTestSupport.settle;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uni.bc.planner.FxTestSupport;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.db.repository.EventRepository;
import uni.bc.planner.db.repository.ItemRepository;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.container.dialog.EventDialog;
import uni.bc.planner.gui.controller.mainpanel.StructureJobsTest;
import uni.bc.planner.logic.StructureController;

/**
 * The event dialog and the edit window, loaded and shown as FXMLUtils does.
 */
class EditWindowAndEventDialogTest {

    /**
     * A plain instance, used only for its helpers that create and read data.
     */
    private final StructureJobsTest data = new StructureJobsTest();
    private StructureController structure;
    private Category work;
    private Category home;
    private Item project;
    private Period sprint;
    private Period summer;
    private List<Event> standups;

    @BeforeAll
    static void startProgram() throws Exception {
        FxTestSupport.startProgram();
    }

    @BeforeEach
    void weeklySeriesAndSmallTree() throws Exception {
        data.emptyDatabase();
        structure = bean(StructureController.class);
        work = data.category("Work", null);
        data.period("Notes", data.item("Minutes", data.category("Meetings", work)));
        project = data.item("Project", work);
        sprint = data.period("Sprint", project);
        // Three Standups, each a single moment one week after the previous one.
        for (int week = 0; week < 3; week++) {
            LocalDateTime day = LocalDateTime.of(2026, 6, 1, 0, 0).plusWeeks(week);
            Event standup = data.event(sprint, "Standup", day, day);
            // Each event is marked as weekly and saved through updateEvent.
            standup.setEventType(EventType.EVERY_WEEK);
            structure.updateEvent(standup);
        }
        home = data.category("Home", null);
        summer = data.period("Summer", data.item("Garden", home));
        // Sprint is fetched again, so standups comes from the stored period.
        sprint = structure.getPeriodById(sprint.getId());
        standups = sprint.getEvents();
    }


    EventDialog eventDialog(Event event) throws Exception {
        // Every dialog is prepared with Sprint as the event's period.
        return FxTestSupport.showView(Constants.FXML_EVENT_INFO_DIALOG, (EventDialog dialog) -> dialog.prepareDialog(event, sprint));
    }

    EditObjectPane editWindow(ObjectType type, Object object) throws Exception {
        // settle lets any work queued while initWindow runs finish before the checks.
        EditObjectPane pane = FxTestSupport.showView(Constants.FXML_EDIT_PANE, (EditObjectPane edit) -> edit.initWindow(type, object));
        settle();
        return pane;
    }

    static boolean showing(Object controller, String node) throws Exception {
        // True while the window holding the given control is still showing.
        return onFx(() -> FxTestSupport.<javafx.scene.Node>field(controller, node).getScene().getWindow().isShowing());
    }

    Event stored(Event event) {
        // Reads the saved event fresh from the repository. Returns null once the event has been
        // deleted.
        return bean(EventRepository.class).findById(event.getId()).orElse(null);
    }

    // ---------------------------------------------------------------- event dialog

    @Test
    void eventDialogShowsTheEventAndDoneTogglesItsState() throws Exception {
        EventDialog dialog = eventDialog(standups.get(1));
        assertEquals("Standup", onFx(() -> this.<Label>fieldOf(dialog, "name").getText()));
        // The date label shows both ends, even when they fall on the same day.
        assertEquals("8 June 2026 - 8 June 2026", onFx(() -> this.<Label>fieldOf(dialog, "date").getText()));
        assertEquals("Every week", onFx(() -> this.<Label>fieldOf(dialog, "repetition").getText()));
        assertEquals("In progress", onFx(() -> this.<Label>fieldOf(dialog, "state").getText()));

        // Done saves the DONE status at once and closes the dialog.
        run(() -> click(fieldOf(dialog, "done")));
        assertEquals(EventStatus.DONE, stored(standups.get(1)).getStatus());
        assertFalse(showing(dialog, "done"));

        // Opened again on the stored event, Done switches the status back to IN_PROGRESS.
        EventDialog again = eventDialog(stored(standups.get(1)));
        assertEquals("Done", onFx(() -> this.<Label>fieldOf(again, "state").getText()));
        run(() -> click(fieldOf(again, "done")));
        assertEquals(EventStatus.IN_PROGRESS, stored(standups.get(1)).getStatus());
    }

    @Test
    void eventDialogDeletesAfterConfirmationAndListsOccurrences() throws Exception {
        Event first = standups.get(0);
        EventDialog dialog = eventDialog(first);
        run(() -> this.<javafx.scene.control.TabPane>fieldOf(dialog, "eventTabPane").getSelectionModel().select(1));
        javafx.scene.control.TableView<Event> similar = fieldOf(dialog, "similarTableView");
        // The second tab lists the other two Standups of the series, not the event the dialog
        // shows.
        assertEquals("[Standup, Standup]", onFx(() -> similar.getItems().toString()));
        assertFalse(onFx(() -> similar.getItems().contains(first)));

        // a double click on a row opens that event's dialog
        FutureTask<Void> open = runLater(() -> {
            // layout builds the row cells, so that a non-empty row can be found and
            // double-clicked.
            similar.layout();
            TableRow<?> row = (TableRow<?>) similar.lookupAll(".table-row-cell").stream()
                    .filter(r -> !((TableRow<?>) r).isEmpty()).findFirst().get();
            FxTestSupport.mouse(row, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, 2);
        });
        // The main window and the dialog already show, so a third window is the nested dialog.
        Stage nested = waitForWindow(2);
        run(nested::close);
        open.get();

        FutureTask<Void> delete = runLater(() -> click(fieldOf(dialog, "delete")));
        // The confirmation names the event. OK deletes only this one, and the other two stay in
        // Sprint.
        assertTrue(answerDialog(ButtonType.OK).contains("Standup"));
        delete.get();
        assertNull(stored(first));
        assertEquals(2, structure.getPeriodById(sprint.getId()).getEvents().size());
    }

    /**
     * Polls for up to ten seconds until more than the given number of windows show, then returns
     * the last one in the window list.
     */
    Stage waitForWindow(int dialogs) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<Window> windows = onFx(() -> Window.getWindows().stream().filter(Window::isShowing).collect(Collectors.toList()));
            if (windows.size() > dialogs) {
                return (Stage) windows.get(windows.size() - 1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window opened.");
    }

    @Test
    void eventDialogEditOpensTheEditWindowOnTheEvent() throws Exception {
        EventDialog dialog = eventDialog(standups.get(2));
        FutureTask<Void> edit = runLater(() -> click(fieldOf(dialog, "edit")));
        // The edit window opens as a further window, filled with the event.
        Stage editStage = waitForWindow(2);
        assertEquals("Standup", onFx(() -> ((javafx.scene.control.TextField) editStage.getScene().lookup("#eventNameTextField")).getText()));
        run(editStage::close);
        edit.get();
        // Edit also closes the event dialog.
        assertFalse(showing(dialog, "edit"));
    }

    // ---------------------------------------------------------------- edit window

    @Test
    void categoryFieldsSaveAtOnceEmptyNameIsMarkedAndParentMoves() throws Exception {
        Category meetings = structure.getAllCategories().stream().filter(c -> c.getName().equals("Meetings")).findFirst().get();
        EditObjectPane pane = editWindow(ObjectType.CATEGORY, meetings);
        // The window opens on the category tab, index 0.
        assertEquals(0, (int) onFx(() -> pane.tabPane.getSelectionModel().getSelectedIndex()));
        run(() -> pane.categoryNameTextField.setText(""));
        // An empty name is only marked invalid and is not saved. A valid name is saved at once,
        // and the info label reports it.
        assertTrue(onFx(() -> pane.categoryNameTextField.getStyleClass().contains("control-not-valid")));
        assertEquals("Meetings", name(meetings));

        run(() -> pane.categoryNameTextField.setText("Calls"));
        assertEquals("Calls", name(meetings));
        assertTrue(onFx(() -> pane.updateInfoLabel.getText()).contains("updated"));

        // The parent combo moves the category. Entry 0 makes it a top category with no parent.
        run(() -> pane.categoryParentComboBox.getSelectionModel().select(home));
        assertEquals(home, category(meetings).getParent());
        run(() -> pane.categoryParentComboBox.getSelectionModel().select(0));
        assertNull(category(meetings).getParent());
    }

    String name(Category category) {
        return category(category).getName();
    }

    Category category(Category category) {
        // Finds the stored copy by equals, which means same class and id, so the result reflects
        // saved changes.
        return structure.getAllCategories().stream().filter(category::equals).findFirst().get();
    }

    @Test
    void parentBoxesMoveItemPeriodAndEventAndBadDatesAreRefused() throws Exception {
        Item garden = structure.getPeriodParent(summer);
        EditObjectPane itemPane = editWindow(ObjectType.ITEM, project);
        run(() -> itemPane.itemParentComboBox.getSelectionModel().select(home));
        assertEquals(home, structure.getItemParent(project));

        EditObjectPane periodPane = editWindow(ObjectType.PERIOD, sprint);
        // A start after the period's end marks the end picker invalid and saves nothing. A start
        // before the end is saved.
        run(() -> periodPane.periodFromDatePicker.setValue(LocalDate.of(2027, 1, 1)));
        assertTrue(onFx(() -> periodPane.periodToDatePicker.getStyleClass().contains("control-not-valid")));
        assertEquals(LocalDate.of(2026, 1, 1), structure.getPeriodById(sprint.getId()).getFromDate().toLocalDate());
        run(() -> periodPane.periodFromDatePicker.setValue(LocalDate.of(2026, 2, 1)));
        assertEquals(LocalDate.of(2026, 2, 1), structure.getPeriodById(sprint.getId()).getFromDate().toLocalDate());
        run(() -> periodPane.periodParentComboBox.getSelectionModel().select(garden));
        assertEquals(garden, structure.getPeriodParent(sprint));

        EditObjectPane eventPane = editWindow(ObjectType.EVENT, standups.get(0));
        // The event moves to Summer, and a rename is saved at once.
        run(() -> eventPane.eventParentComboBox.getSelectionModel().select(summer));
        assertEquals(summer, structure.getEventParent(standups.get(0)));
        run(() -> eventPane.eventNameTextField.setText("Planning"));
        assertEquals("Planning", stored(standups.get(0)).getName());
    }

    @Test
    void childrenTableListsTypeAndNameDeletesAndOpensChildren() throws Exception {
        EditObjectPane pane = editWindow(ObjectType.CATEGORY, category(work));
        // Each row is read as type plus name, for example "Category Meetings". The subcategory
        // comes before the item.
        List<String> rows = onFx(() -> pane.categoryChildrenTableView.getItems().stream()
                .map(row -> pane.categoryChildrenTypeColumn.getCellObservableValue(row).getValue() + " "
                        + pane.categoryChildrenNameColumn.getCellObservableValue(row).getValue())
                .collect(Collectors.toList()));
        assertEquals("[Category Meetings, Item Project]", rows.toString());

        // The second row's action deletes Project after confirmation, taking Sprint and all three
        // events with it.
        FutureTask<Void> delete = runLater(() -> click(pane.categoryChildrenTableView.getItems().get(1).getAction()));
        assertTrue(answerDialog(ButtonType.OK).contains("Project"));
        delete.get();
        assertEquals("[Minutes, Garden]", bean(ItemRepository.class).findAll().toString());
        assertEquals(0, bean(EventRepository.class).count());
        assertEquals(1, (int) onFx(() -> pane.categoryChildrenTableView.getItems().size()));

        // Deleting Meetings also removes its Minutes item and Notes period. settle lets the queued
        // refresh run.
        FutureTask<Void> deleteSub = runLater(() -> click(pane.categoryChildrenTableView.getItems().get(0).getAction()));
        answerDialog(ButtonType.OK);
        deleteSub.get();
        settle();
        assertEquals("[Work, Home]", structure.getAllCategories().toString());
        assertEquals("[Garden]", bean(ItemRepository.class).findAll().toString());
        assertEquals("[Summer]", structure.getAllPeriods().toString());
        // the window goes on saving the category it shows
        run(() -> pane.categoryDescriptionTextArea.setText("Office"));
        assertEquals("Office", category(work).getDescription());

        EditObjectPane periodWindow = editWindow(ObjectType.PERIOD, summer);
        // Mow is saved directly. initWindow is then rerun with the period fetched again, so the
        // children table lists the new event.
        Event mow = data.event(summer, "Mow", LocalDateTime.of(2026, 7, 1, 0, 0), LocalDateTime.of(2026, 7, 1, 0, 0));
        run(() -> periodWindow.initWindow(ObjectType.PERIOD, structure.getPeriodById(summer.getId())));
        assertEquals("Event", onFx(() -> periodWindow.periodChildrenTypeColumn
                .getCellObservableValue(periodWindow.periodChildrenTableView.getItems().get(0)).getValue()));
        run(() -> {
            periodWindow.periodChildrenTableView.getSelectionModel().select(0);
            // Double-clicking the selected child opens it in the same window on the event tab,
            // index 3, and makes it the current event.
            FxTestSupport.mouse(periodWindow.periodChildrenTableView, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, 2);
        });
        assertEquals(3, (int) onFx(() -> periodWindow.tabPane.getSelectionModel().getSelectedIndex()));
        assertEquals("Mow", onFx(() -> periodWindow.eventNameTextField.getText()));
        assertEquals(mow.getId(), onFx(() -> this.<Event>fieldOf(periodWindow, "currentEvent").getId()));
    }

    @Test
    void structureTreeOpensAnyObjectAndCloseRefreshesTheMainWindow() throws Exception {
        EditObjectPane pane = editWindow(ObjectType.ITEM, project);
        run(() -> {
            // Walks the tree from Work to its second child Project, then Project's first child
            // Sprint, then Sprint's first child, a Standup.
            TreeItem<Object> workNode = pane.structureView.getRoot().getChildren().get(0);
            TreeItem<Object> event = workNode.getChildren().get(1).getChildren().get(0).getChildren().get(0);
            pane.structureView.getSelectionModel().select(event);
            // A click with an event selected enables the event tab and switches to it.
            click(pane.structureView);
        });
        assertEquals(3, (int) onFx(() -> pane.tabPane.getSelectionModel().getSelectedIndex()));
        assertFalse(onFx(() -> pane.eventTab.isDisable()));
        assertEquals("Standup", onFx(() -> pane.eventNameTextField.getText()));

        run(() -> pane.eventNameTextField.setText("Daily"));
        // Close saves the rename and closes the window. The main calendar for the standups' month
        // still lists Sprint.
        run(() -> click(pane.closeButton));
        assertFalse(onFx(() -> pane.closeButton.getScene().getWindow().isShowing()));
        data.showCalendar(true, 2026, 6);
        assertEquals("[Sprint]", data.calendarPeriods().toString());
    }

    <T> T fieldOf(Object owner, String name) {
        // Forwards to field so a call can name its type as this.<T>fieldOf, which a statically
        // imported method cannot take.
        return field(owner, name);
    }
}
