/*
 * Shows the calendar as a vertical stack of period panes, one for each period that has events in
 * the chosen year, or year and month, and that passes the filters. Callers set the mode, the date
 * and both filter lists through refresh. changeToYear and changeToMonth then change one date field
 * and keep everything else. Each change rebuilds all children from StructureController data on the
 * JavaFX thread.
 */
package uni.bc.planner.gui.container;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.layout.VBox;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.gui.container.period.PeriodPane;
import uni.bc.planner.logic.StructureController;

@Component
public class CalendarPane extends VBox {
    private static Logger logger = LogManager.getLogger(CalendarPane.class);
    private final StructureController structureController;
    private List<PeriodPane> periodPanes = new ArrayList<>();
    /**
     * Periods allowed by the menu selection; a period missing here is never shown, so an empty
     * list shows nothing.
     */
    private List<Period> menuFilter = new ArrayList<>();
    /**
     * Periods matched by the full-text search; an empty list means no search narrowing.
     */
    private List<Period> fulltextFilter = new ArrayList<>();
    private boolean isYearRangeCalendar;
    private int currentYear;
    private int currentMonth;

    @Autowired
    public CalendarPane(StructureController structureController) {
        this.structureController = structureController;
        getStyleClass().add("calendar-pane");
    }

    public void changeToYear(int currentYear) {
        this.currentYear = currentYear;
        refreshAll();
        logger.info("Calendar pane changed year to { " + currentYear + "}.");
    }

    public void changeToMonth(int currentMonth) {
        this.currentMonth = currentMonth;
        refreshAll();
        logger.info("Calendar pane changed month to {" + currentMonth + "}.");
    }

    public void refresh(boolean isYearRangeCalendar, int currentYear, int currentMonth, List<Period> menuFilter, List<Period> fulltextFilter) {
        this.menuFilter = menuFilter;
        this.fulltextFilter = fulltextFilter;
        this.isYearRangeCalendar = isYearRangeCalendar;
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        refreshAll();
    }

    /**
     * The queued task reads the fields when it runs, not when it is posted, so quick successive
     * calls all render the latest state.
     */
    private void refreshAll() {
        // the rebuild runs on the GUI thread
        Platform.runLater(() -> {
            getChildren().clear();
            periodPanes.clear();
            if (isYearRangeCalendar) {
                getFilteredPeriods(structureController.getPeriodsByEventYear(currentYear))
                        .forEach(period -> periodPanes.add(getNewPeriodPaneController(period)));
            } else {
                getFilteredPeriods(structureController.getPeriodsByEventYearAndMonth(currentYear, currentMonth))
                        .forEach(period -> periodPanes.add(getNewPeriodPaneController(period)));
            }
            getChildren().addAll(periodPanes);
        });
    }

    /**
     * Keeps the periods found in menuFilter and, when fulltextFilter has entries, only those also
     * in it, ordered as in fulltextFilter. Example: periods [A, B, C], full text [C, A] first
     * gives [A, C], then moving C and then A to the end yields [C, A].
     */
    private List<Period> getFilteredPeriods(List<Period> periods) {
        List<Period> result = periods
                .stream()
                .filter(period -> menuFilter.contains(period))
                .collect(Collectors.toList());
        if (!fulltextFilter.isEmpty()) {
            List<Period> filterResult = result
                    .stream()
                    .filter(period -> fulltextFilter.contains(period))
                    .collect(Collectors.toList());
            for (Period period : fulltextFilter) {
                if (filterResult.contains(period)) {
                    filterResult.remove(period);
                    filterResult.add(period);
                }
            }
            result = filterResult;
        }
        return result;
    }

    /**
     * Asks the controller for this period's events in the current range and builds the pane with
     * the same mode, month and year.
     */
    private PeriodPane getNewPeriodPaneController(Period period) {
        List<Event> eventList = structureController.getCurrentEventList(period, currentYear, currentMonth, isYearRangeCalendar);
        return new PeriodPane(period, eventList, isYearRangeCalendar, currentMonth, currentYear);
    }
}
