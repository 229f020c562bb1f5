/*
 * Shows one period as a vertical box, with a header loaded from FXML on top and a grid of event
 * buttons below it. The grid has one column per day of the current month, or one per month of the
 * current year. The constructor builds both panes, works out each event's starting column and span
 * within the shown month or year, stores them in a PositionMatrix, and then draws the grid from
 * that matrix. Until changeIsAllShown raises it, the row count is capped, and the header's
 * show-all button appears only when some starting column holds more events than that cap. Deleting
 * an event through its context menu replaces the held period, clears the matrix and repeats the
 * load and draw steps.
 */
package uni.bc.planner.gui.container.period;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import javax.validation.constraints.NotNull;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.container.EventButton;
import uni.bc.planner.gui.controller.period.PeriodPaneHeader;
import uni.bc.planner.logic.PositionMatrix;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

public class PeriodPane extends VBox {

    private static Logger logger = LogManager.getLogger(PeriodPane.class);
    /**
     * The helper beans are fetched from BeanUtil once, when the pane is constructed.
     */
    private LanguageLocalization localization = BeanUtil.getBean(LanguageLocalization.class);
    private StructureController structureController = BeanUtil.getBean(StructureController.class);
    private ComponentConstants componentConstants = BeanUtil.getBean(ComponentConstants.class);

    private GridPane eventPane;
    private Pane periodPaneHeader;
    private PeriodPaneHeader periodPaneHeaderController;
    private int currentMonth;
    private int currentYear;
    /**
     * True selects the year view with one column per month; false selects the month view with one
     * column per day.
     */
    private boolean isYearRangeCalendar;
    /**
     * While false, only Constants.MAX_SHOWN_CALENDAR_EVENTS rows are drawn; while true,
     * componentConstants.getMaxCalendarRows() rows are drawn.
     */
    private boolean isAllShown = false;

    /**
     * Holds the cells each event occupies; it is filled by loadPositionsIntoMatrix and read by
     * loadAllEvents.
     */
    private PositionMatrix<Event> positionMatrix;
    private Period period;

    public PeriodPane(Period period, List<Event> eventList, boolean isYearRangeCalendar, int currentMonth, int currentYear) {
        this.eventPane = new GridPane();
        this.period = period;
        this.isYearRangeCalendar = isYearRangeCalendar;
        this.currentMonth = currentMonth;
        this.currentYear = currentYear;

        // preparePanes must run before loadPositionsIntoMatrix, because the load calls the header
        // controller that preparePanes assigns.
        this.positionMatrix = new PositionMatrix<>(currentMonth, currentYear, isYearRangeCalendar);

        preparePanes();
        loadPositionsIntoMatrix(eventList);
        loadAllEvents();
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Only redraws the grid; the matrix positions are kept as they are.
     */
    public void changeIsAllShown(boolean isAllShown) {
        this.isAllShown = isAllShown;
        loadAllEvents();
    }

    private void clearMatrix(@NotNull boolean isYearRangeCalendar) {
        positionMatrix.clear(currentMonth, currentYear, isYearRangeCalendar);
    }

    private void loadPositionsIntoMatrix(List<Event> eventList) {
        // Counters per starting column: month is indexed by day minus one and year by month minus
        // one. Each event is counted once, in its first visible column only, so a long event adds
        // to a single counter.
        int[] month = new int[Constants.MAX_DAY_COUNT];
        int[] year = new int[Constants.MONTH_COUNT];
        // The button is hidden first, so a reload after a delete hides it again.
        periodPaneHeaderController.changeShowAllButtonShown(false);

        eventList.forEach(event -> {
            int monthStartingColumn = getMonthStartingColumn(event);
            month[monthStartingColumn]++;

            int yearStartingColumn = getYearStartingColumn(event);
            year[yearStartingColumn]++;

            int monthLength = getMonthLengthOfEvent(event);
            int yearLength = getYearLengthOfEvent(event);

            positionMatrix.addToMatrix(event, monthStartingColumn, yearStartingColumn, monthLength, yearLength);
        });
        // If any column's count is above the row cap, the events in it cannot all be drawn, so the
        // show-all button is offered.
        for (Integer val : month) {
            if (val > Constants.MAX_SHOWN_CALENDAR_EVENTS) {
                periodPaneHeaderController.changeShowAllButtonShown(true);
            }
        }
        for (Integer val : year) {
            if (val > Constants.MAX_SHOWN_CALENDAR_EVENTS) {
                periodPaneHeaderController.changeShowAllButtonShown(true);
            }
        }
    }

    /**
     * An event running from day 28 of the previous month to day 3 of the shown month starts at
     * column 0. Viewed in that earlier month, it starts at column 27. An event whose from and to
     * values are equal, including the time, uses its own day.
     */
    private int getMonthStartingColumn(Event event) {
        int startingColumn = 0;
        if (event.getFromDate().equals(event.getToDate())) {
            startingColumn = event.getFromDate().getDayOfMonth() - 1;
        } else if (event.getFromDate().getMonthValue() == currentMonth &&
                event.getFromDate().getYear() == currentYear) {
            startingColumn = event.getFromDate().getDayOfMonth() - 1;
        }

        return startingColumn;
    }

    /**
     * Same rule as the month column, at month granularity: an event starting in an earlier year
     * begins at column 0.
     */
    private int getYearStartingColumn(Event event) {
        int startingColumn = 0;
        if (event.getFromDate().equals(event.getToDate())) {
            startingColumn = event.getFromDate().getMonthValue() - 1;
        } else if (event.getFromDate().getYear() == currentYear) {
            startingColumn = event.getFromDate().getMonthValue() - 1;
        }

        return startingColumn;
    }

    /**
     * Returns the number of day columns the event covers in the shown month, or 1 when either date
     * is null. For the event from day 28 of the previous month to day 3, viewing the shown month
     * gives 3. Viewing the earlier month, if that month has 31 days, gives 31 - 28 + 1 = 4.
     */
    private int getMonthLengthOfEvent(Event event) {
        int length = 1;
        if (event.getFromDate() == null || event.getToDate() == null) {
            return length;
        }
        LocalDateTime fromDate = event.getFromDate();
        LocalDateTime toDate = event.getToDate();

        if (fromDate.getMonthValue() == toDate.getMonthValue() && fromDate.getYear() == toDate.getYear()) {
            length = toDate.getDayOfMonth() - fromDate.getDayOfMonth() + 1;
        } else if (fromDate.getMonthValue() == currentMonth && fromDate.getYear() == currentYear) {
            // Month.length takes a leap-year flag, which here comes from the start date's year, so
            // February yields 29 or 28 accordingly.
            int countOfDays = fromDate.getMonth()
                    .length(LocalDate.of(fromDate.getYear(), fromDate.getMonthValue(), 1).isLeapYear());
            length = countOfDays - fromDate.getDayOfMonth() + 1;
        } else if (toDate.getMonthValue() == currentMonth && toDate.getYear() == currentYear) {
            length = toDate.getDayOfMonth();
        } else {
            // The event starts before and ends after the shown month, so it covers every day of
            // that month.
            length = LocalDate.of(currentYear, currentMonth, 1).lengthOfMonth();
        }

        return length;
    }

    /**
     * Returns the number of month columns the event covers in the shown year, or 1 when either
     * date is null. For an event from November of one year to February of the next, viewing the
     * later year gives 2, and viewing the earlier year gives 12 - 11 + 1 = 2.
     */
    private int getYearLengthOfEvent(Event event) {
        int length = 1;
        if (event.getFromDate() == null || event.getToDate() == null) {
            return length;
        }
        LocalDateTime fromDate = event.getFromDate();
        LocalDateTime toDate = event.getToDate();

        if (fromDate.getYear() == toDate.getYear() && fromDate.getYear() == currentYear) {
            length = toDate.getMonthValue() - fromDate.getMonthValue() + 1;
        } else if (fromDate.getYear() == currentYear) {
            length = Constants.MONTH_COUNT - fromDate.getMonthValue() + 1;
        } else if (toDate.getYear() == currentYear) {
            length = toDate.getMonthValue();
        } else {
            // Event spans the whole current year
            length = Constants.MONTH_COUNT;
        }

        return length;
    }

    /**
     * Loading the header FXML places the header at child index 0, and the grid is then added at
     * index 1. A load failure is logged and rethrown as a RuntimeException, so the pane is never
     * built without a header.
     */
    private void preparePanes() {
        FXMLLoader fxmlLoader =
                new FXMLLoader(getClass().getClassLoader().getResource("gui/fxml/PeriodPaneHeader.fxml"));
        try {
            periodPaneHeader = fxmlLoader.load();
            this.periodPaneHeaderController = fxmlLoader.getController();
            this.getChildren().add(0, periodPaneHeader);
        } catch (Exception e) {
            logger.error("Could not prepare Period panel for CalendarPane. \n" + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }

        // The header controller gets a back-reference to this pane and the period it shows.
        periodPaneHeaderController.setParentPeriodPaneController(this);
        periodPaneHeaderController.setPeriod(period);

        this.getChildren().add(1, eventPane);

        stylePanes();
    }

    private void stylePanes() {
        periodPaneHeader.prefHeight(componentConstants.getMaxEventPaneHeight());
        periodPaneHeader.prefWidthProperty().bind(this.widthProperty());
        // The header takes half of the configured maximum event pane height.
        periodPaneHeader.setPrefHeight(componentConstants.getMaxEventPaneHeight() / 2.0);
        this.prefHeight(componentConstants.getMaxEventPaneHeight());
        this.minHeight(componentConstants.getMaxEventPaneHeight());
        this.maxHeight(componentConstants.getMaxEventPaneHeight());
        eventPane.getRowConstraints().forEach(row -> row.setMaxHeight(Constants.EVENT_BUTTON_CALENDAR_HEIGHT));
        eventPane.setGridLinesVisible(true);

        // The period's color is used twice: as the header's text color through its controller, and
        // as the header's inline CSS background color.
        Color periodColor = period.getObjectInfo().getColor();
        periodPaneHeaderController.setTextColor(periodColor);
        String periodPaneHexColor = Utils.colorToHex(periodColor);
        periodPaneHeader.setStyle(CssConstants.BACKGROUND_COLOR + periodPaneHexColor);
        eventPane.getStyleClass().add("period-event-pane");

        this.getStyleClass().add("period-pane");
    }

    /**
     * Rebuilds the grid from scratch. Constraints and children are cleared first, so redrawing
     * after a toggle or a delete does not stack a second set of columns, rows or buttons.
     */
    private void loadAllEvents() {
        eventPane.getRowConstraints().clear();
        eventPane.getColumnConstraints().clear();

        eventPane.getChildren().clear();

        // Both matrices are indexed as [column][row].
        PositionMatrix.Position[][] matrix = isYearRangeCalendar ? positionMatrix.getYearMatrix() : positionMatrix.getDayMatrix();
        // The column count is 12 in the year view, or the length of the shown month, for example
        // 29 for February of a leap year.
        int columnCount = isYearRangeCalendar ? Constants.MONTH_COUNT : LocalDate.of(currentYear, currentMonth, 1).lengthOfMonth();

        for (int i = 0; i < columnCount; i++) {
            eventPane.getColumnConstraints().add(new ColumnConstraints(Constants.DEFAULT_MAIN_PANEL_COLUMN_WIDTH));
        }

        int maxRows = isAllShown ? componentConstants.getMaxCalendarRows() : Constants.MAX_SHOWN_CALENDAR_EVENTS;

        for (int row = 0; row < maxRows; row++) {
            RowConstraints rowConstraints = new RowConstraints();
            rowConstraints.setMaxHeight(Constants.EVENT_BUTTON_CALENDAR_HEIGHT);
            rowConstraints.setVgrow(Priority.NEVER);
            eventPane.getRowConstraints().add(rowConstraints);
        }

        // Scans row by row. When a cell holds an event, a button spanning its full length is
        // placed at the event's stored starting cell. Advancing column by length minus one, plus
        // the loop's own step, resumes the scan after the span: an event of length 4 found at
        // column 3 resumes at column 7.
        for (int row = 0; row < maxRows; row++) {
            for (int column = 0; column < columnCount; column++) {
                if (matrix[column][row] != null) {
                    PositionMatrix.Position pos = matrix[column][row];
                    int eventLength = pos.getFullLength();
                    Event event = (Event) pos.getObject();
                    addEventButtonToGridPane(event, pos.getStartingColumn(), pos.getStartingRow(), eventLength);

                    if (eventLength > 1) {
                        column += eventLength - 1;
                    }
                }
            }
        }
    }

    private void addEventButtonToGridPane(Event event, int column, int row, int length) {
        EventButton eventButton = prepareEventButton(event);

        // Events with DONE status get an extra CSS class; every button spans length columns and
        // one row.
        if (event.getStatus().equals(EventStatus.DONE)) {
            eventButton.getStyleClass().add(CssConstants.EVENT_DONE_CLASS);
        }

        eventPane.add(eventButton, column, row, length, 1);
    }

    /**
     * A tooltip is added only when the description is non-null and non-empty. Each button's
     * context menu offers delete and then edit, and both handlers capture this event.
     */
    private EventButton prepareEventButton(Event event) {
        EventButton eventButton = new EventButton(event, period);

        if (event.getDescription() != null && !event.getDescription().isEmpty()) {
            eventButton.setTooltip(new Tooltip(event.getDescription()));
        }

        ContextMenu contextMenu = new ContextMenu();
        MenuItem delete = new MenuItem(Utils.getLocalization().getDeleteLabel());
        MenuItem edit = new MenuItem(Utils.getLocalization().getEditLabel());
        contextMenu.getItems().addAll(delete, edit);

        eventButton.setContextMenu(contextMenu);

        delete.setOnAction((action) -> removeEvent(event));
        edit.setOnAction((action) -> editEvent(event));

        return eventButton;
    }

    /**
     * Opens the shared edit pane for this event as an EVENT object.
     */
    private void editEvent(Event event) {
        FXMLUtils.showEditObjectPane(this.getClass(), ObjectType.EVENT, event);
    }

    private void removeEvent(Event event) {
        // Nothing changes unless the user confirms the dialog, which shows the event's name.
        if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + event.getName())) {
            // The controller returns the updated period, which replaces the held one, here and in
            // the header, whose delete would otherwise save the old one that still lists the
            // removed event. The event list is then fetched again for the same month or year. The
            // matrix must be cleared before reloading, or the removed event would keep its cells.
            this.period = structureController.removeEvent(period, event);
            periodPaneHeaderController.setPeriod(period);
            List<Event> currentEventList =
                    structureController.getCurrentEventList(period, currentYear, currentMonth, isYearRangeCalendar);

            eventPane.getChildren().clear();
            clearMatrix(isYearRangeCalendar);
            loadPositionsIntoMatrix(currentEventList);
            loadAllEvents();

            logger.info("Event was successfully removed [" + event.toString() + "]");
        }
    }
}
