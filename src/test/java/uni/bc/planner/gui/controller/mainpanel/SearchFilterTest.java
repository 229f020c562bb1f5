/*
 * Drives the main window's search pane and filters in a running JavaFX program and checks which
 * periods and event buttons the calendar then shows. Each test starts from the same data, built
 * through a StructureJobsTest instance. Work has the item Project, and Meetings below it has the
 * item Minutes. Home has the item Garden. There are four one-day events in March 2026, shown in
 * the 2026 year view. Inputs are set on the controls on the FX thread, and results are read back
 * from the CalendarPane's children.
 */
package uni.bc.planner.gui.controller.mainpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static uni.bc.planner.FxTestSupport.bean;
import static uni.bc.planner.FxTestSupport.click;
import static uni.bc.planner.FxTestSupport.field;
import static uni.bc.planner.FxTestSupport.onFx;
import static uni.bc.planner.FxTestSupport.run;
import static uni.bc.planner.FxTestSupport.settle;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uni.bc.planner.FxTestSupport;
import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.gui.container.CalendarPane;
import uni.bc.planner.gui.container.EventButton;
import uni.bc.planner.logic.StructureController;

/**
 * The Ctrl+F search pane: full-text search on item and category names, date and priority filters.
 */
class SearchFilterTest {

    private final StructureJobsTest data = new StructureJobsTest();
    private MainPanelController main;

    @BeforeAll
    static void startProgram() throws Exception {
        FxTestSupport.startProgram();
    }

    @BeforeEach
    void twoCategories() throws Exception {
        data.emptyDatabase();
        main = bean(MainPanelController.class);
        Category work = data.category("Work", null);
        // The days and priorities are: Review on 10 March (priority 0), Call on 12 (1), Mow on 5
        // (2) and Water on 20 (0). The expected lists in the filter test rest on these values.
        event(data.period("Sprint", data.item("Project", work)), "Review", 10, 0);
        // Meetings sits under Work, so a search for Work also reaches the Notes period through
        // Minutes.
        event(data.period("Notes", data.item("Minutes", data.category("Meetings", work))), "Call", 12, 1);
        Period summer = data.period("Summer", data.item("Garden", data.category("Home", null)));
        event(summer, "Mow", 5, 2);
        event(summer, "Water", 20, 0);
        data.showCalendar(true, 2026, 3);
    }

    /**
     * The StructureJobsTest builder always stores priority 0, so the priority is set afterwards
     * and saved again with updateEvent.
     */
    void event(Period period, String name, int day, int priority) {
        Event event = data.event(period, name, LocalDateTime.of(2026, 3, day, 0, 0), LocalDateTime.of(2026, 3, day, 23, 59, 59));
        event.setPriority(priority);
        bean(StructureController.class).updateEvent(event);
    }

    /**
     * Setting the text alone runs the search; no key or button press is sent.
     */
    void search(String text) throws Exception {
        run(() -> main.fullTextSearchTextField.setText(text));
    }

    /**
     * Collects the label of every EventButton in each period pane's eventPane grid and sorts the
     * labels, so the expected lists don't depend on where the buttons sit.
     */
    List<String> calendarEvents() throws Exception {
        settle();
        return onFx(() -> bean(CalendarPane.class).getChildren().stream()
                .flatMap(pane -> FxTestSupport.<GridPane>field(pane, "eventPane").getChildren().stream())
                .filter(node -> node instanceof EventButton).map(node -> ((EventButton) node).getText())
                .sorted().collect(Collectors.toList()));
    }

    /**
     * Calls the scene's key handler directly with a KEY_PRESSED F whose control-down flag (the
     * sixth argument) is true. It then sleeps 700 ms so the slide can end before the pane's
     * position is read.
     */
    void pressCtrlF() throws Exception {
        run(() -> FxTestSupport.mainStage().getScene().getOnKeyPressed()
                .handle(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F, false, true, false, false)));
        Thread.sleep(700);
    }

    @Test
    void ctrlFSlidesTheSearchPaneInAndOutAndShowsEverythingAgain() throws Exception {
        pressCtrlF();
        // While open, the pane has translateY 0; closed, as asserted below, it has -164.
        assertEquals(0.0, (double) onFx(() -> main.fullTextSearchPane.getTranslateY()));
        search("Garden");
        assertEquals("[Summer]", data.calendarPeriods().toString());
        // Closing with Ctrl+F also empties the text field, and all three periods come back.
        pressCtrlF();
        assertEquals(-164.0, (double) onFx(() -> main.fullTextSearchPane.getTranslateY()));
        assertEquals("", onFx(() -> main.fullTextSearchTextField.getText()));
        assertEquals("[Sprint, Notes, Summer]", data.calendarPeriods().toString());

        pressCtrlF();
        // The hide button closes the pane as well, with the same final position.
        run(() -> click(main.hideFullTextSearchButton));
        Thread.sleep(700);
        assertEquals(-164.0, (double) onFx(() -> main.fullTextSearchPane.getTranslateY()));
    }

    @Test
    void fourCharactersNarrowToMatchingItemsOrCategoriesFuzzily() throws Exception {
        // With three characters the calendar stays unfiltered; the misspelt "Gardn" still finds
        // Garden.
        search("Gar");
        assertEquals("[Sprint, Notes, Summer]", data.calendarPeriods().toString());
        search("Gardn");
        assertEquals("[Summer]", data.calendarPeriods().toString());
        search("Minutes");
        assertEquals("[Notes]", data.calendarPeriods().toString());
        // a category stands for the items of its whole subtree
        search("Work");
        assertEquals("[Sprint, Notes]", data.calendarPeriods().toString());
    }

    @Test
    void thingsAddedAfterAnEarlierSearchAreFound() throws Exception {
        search("Home");
        assertEquals("[Summer]", data.calendarPeriods().toString());
        Category home = bean(StructureController.class).getAllCategories().stream()
                .filter(c -> c.getName().equals("Home")).findFirst().get();
        event(data.period("Autumn", data.item("Orchard", home)), "Pick", 25, 0);
        // A JavaFX property raises no change when it is set to the value it already holds.
        // Stepping through "Hom" makes "Home" a new value, so the search runs again and covers the
        // Orchard item added since.
        search("Hom");
        search("Home");
        assertEquals("[Summer, Autumn]", data.calendarPeriods().toString());
        search("Orchard");
        assertEquals("[Autumn]", data.calendarPeriods().toString());
    }

    @Test
    void datePickersAndPriorityNarrowTheEvents() throws Exception {
        // both chosen days are included
        run(() -> main.fromDateFilterDatePicker.setValue(LocalDate.of(2026, 3, 10)));
        // Mow on 5 March falls before the from-day and drops out.
        assertEquals("[Call, Review, Water]", calendarEvents().toString());
        run(() -> main.toDateFilterDatePicker.setValue(LocalDate.of(2026, 3, 12)));
        assertEquals("[Call, Review]", calendarEvents().toString());
        run(() -> main.fromDateFilterDatePicker.setValue(null));
        assertEquals("[Call, Mow, Review]", calendarEvents().toString());
        run(() -> main.toDateFilterDatePicker.setValue(null));
        // Both pickers are cleared first. Choosing the first priority entry then leaves only the
        // priority 0 events, Review and Water.
        run(() -> main.priorityFilterComboBox.getSelectionModel().select(0));
        assertEquals("[Review, Water]", calendarEvents().toString());
    }
}
