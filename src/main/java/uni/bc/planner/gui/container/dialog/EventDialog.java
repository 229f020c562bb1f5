/*
 * Backs the event details dialog. Its controls come from FXML injection, and prepareDialog must
 * run after loading to fill them from one event and its period. The info tab shows name, dates,
 * repetition, status and description. The second tab lists other events of the same period with
 * the same name, reloaded whenever that tab is selected. The buttons edit or delete the event, or
 * toggle its status, through MainPanelController and StructureController, then close the window.
 */
package uni.bc.planner.gui.container.dialog;

import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;

public class EventDialog extends Pane {
    @FXML
    protected Label name;
    @FXML
    protected Label date;
    @FXML
    protected Label repetition;
    @FXML
    protected Label state;
    @FXML
    protected TextArea description;

    @FXML
    protected Button edit;
    @FXML
    protected Button delete;
    @FXML
    protected Button close;
    @FXML
    protected Button done;

    @FXML
    protected TableView<Event> similarTableView;

    @FXML
    protected TabPane eventTabPane;

    @FXML
    protected Tab infoTab;
    @FXML
    protected Tab occurrencesTab;

    /**
     * These are fetched from the bean context when the dialog object is created, so the Spring
     * context must already be running.
     */
    private MainPanelController mainPanelController = BeanUtil.getBean(MainPanelController.class);
    private StructureController structureController = BeanUtil.getBean(StructureController.class);
    private LanguageLocalization localization = BeanUtil.getBean(LanguageLocalization.class);

    /**
     * Set by prepareDialog; the button handlers and the similar-event search read them later.
     */
    private Period period;
    private Event event;

    public void prepareDialog(Event event, Period period) {
        this.period = period;
        this.event = event;
        String eventTypeString = localization.getEventTypeString(event.getEventType());
        repetition.setText(eventTypeString);
        description.setText(event.getDescription());
        name.setText(event.getName());
        // The done button starts with the done style. For an event already done it switches to the
        // in-progress style, since a click would then reopen it.
        if (event.getStatus().equals(EventStatus.DONE)) {
            done.getStyleClass().remove(CssConstants.BUTTON_DONE_CLASS);
            done.getStyleClass().add(CssConstants.BUTTON_IN_PROGRESS_CLASS);
        }
        // create info about dates
        StringBuilder dateBuilder = new StringBuilder();
        // Month names in this pattern follow the default locale.
        dateBuilder.append(event.getFromDate().format(DateTimeFormatter.ofPattern("d MMMM yyyy")));
        // The end date is added only when it exists and either falls on another calendar day or
        // the event repeats. Example: a one-time event that ends later the same day shows only its
        // start date, while a weekly event with the same day range shows both.
        if (event.getToDate() != null && (!event.getFromDate().toLocalDate().isEqual(event.getToDate().toLocalDate())
                || !event.getEventType().equals(EventType.ONE_TIME))) {
            // display with to date
            dateBuilder.append(" - ");
            dateBuilder.append(event.getToDate().format(DateTimeFormatter.ofPattern("d MMMM yyyy")));
        }
        date.setText(dateBuilder.toString());
        String eventStatus = localization.getStateString(event.getStatus());
        state.setText(eventStatus);
        // initialize buttons
        initializeButtons();
        // prepare table with similar events
        prepareSimilarEventsTable();
        // add listener to tab pane
        eventTabPane.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // Index 1 is the second tab, so the similar list loads lazily and reloads on each
            // switch to it; every prepareDialog call adds one more listener.
            if (newValue.intValue() == 1) {
                refreshSimilarEvents();
            }
        });
        setLocalization();
    }

    private void setLocalization() {
        description.setPromptText(localization.getDescriptionLabel());
        infoTab.setText(localization.getInfoTabHeader());
        occurrencesTab.setText(localization.getOccurrencesTabHeader());
    }

    private void prepareSimilarEventsTable() {
        // Each PropertyValueFactory reads getName, getFromDate, getToDate or getStatus of the
        // row's Event by reflection.
        TableColumn<Event, String> nameColumn = new TableColumn<>("Name");
        TableColumn<Event, String> fromDateColumn = new TableColumn<>("From");
        TableColumn<Event, String> toDateColumn = new TableColumn<>("To");
        TableColumn<Event, String> statusColumn = new TableColumn<>("Status");
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        fromDateColumn.setCellValueFactory(new PropertyValueFactory<>("fromDate"));
        toDateColumn.setCellValueFactory(new PropertyValueFactory<>("toDate"));
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));
        similarTableView.getColumns().addAll(nameColumn, fromDateColumn, toDateColumn, statusColumn);
        similarTableView.setRowFactory(tableView -> {
            TableRow<Event> row = new TableRow<>();
            // A double click on a non-empty row opens another info dialog for that event, using
            // this dialog's period.
            row.setOnMouseClicked(eClick -> {
                if (eClick.getClickCount() == 2 && (!row.isEmpty())) {
                    Event clickedEvent = row.getItem();
                    FXMLUtils.showEventInfoDialog(getClass(), clickedEvent, period);
                }
            });
            return row;
        });
    }

    private void refreshSimilarEvents() {
        List<Event> eventList = period.getEvents();
        ObservableList<Event> data = FXCollections.observableArrayList();
        for (Event tmpEvent : eventList) {
            // Matches an equal name with a different id, which leaves out the shown event itself;
            // only events of this period are searched.
            if (event.getName().equals(tmpEvent.getName()) && !event.getId().equals(tmpEvent.getId())) {
                data.add(tmpEvent);
            }
        }
        similarTableView.setItems(data);
    }

    private void initializeButtons() {
        edit.setOnMouseClicked(e -> {
            mainPanelController.editEvent(event);
            close(e);
        });
        delete.setOnMouseClicked(e -> {
            // On confirmation the window closes first, then the event is removed and the whole
            // main calendar reloads.
            if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + name.getText())) {
                close(e);
                structureController.removeEvent(period, event);
                // refresh main calendar data
                mainPanelController.refresh();
            }
        });
        done.setOnMouseClicked(e -> {
            // Toggles between the two states, saves the event, and refreshes only the current
            // calendar view before closing.
            if (event.getStatus().equals(EventStatus.DONE)) {
                event.setStatus(EventStatus.IN_PROGRESS);
            } else {
                event.setStatus(EventStatus.DONE);
            }
            structureController.updateEvent(event);
            // refresh current calendar
            mainPanelController.updateCalendar();
            close(e);
        });
        close.setOnMouseClicked(e -> close(e));
    }

    /**
     * Closes whichever window holds the clicked node, so any control in the dialog scene can use
     * it.
     */
    private void close(MouseEvent e) {
        ((Stage) ((Node) e.getSource()).getScene().getWindow()).close();
    }
}
