/*
 * Runs the form for adding events to a period, turning one filled-in form into as many stored
 * events as the chosen recurrence needs. The save button runs validate, then save, which builds a
 * first Event and either adds it once or hands copies shifted by days, weeks, months or years to
 * the structure controller. After that it hides the pane and refreshes the main panel's calendar.
 * Event types are shown as localized labels and turned back into EventType constants through
 * eventTypeMap. The repetition switch chooses between a typed count and a count derived from the
 * from and to dates. reset restores the defaults on show and after save, and setAnchorPane must
 * run before show or hide.
 */
package uni.bc.planner.gui.controller.custom_panes.add_panes.impl;

import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.controlsfx.control.ToggleSwitch;

import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.gui.controller.custom_panes.CustomPane;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

public class AddEventPaneController implements Initializable, CustomPane {
	private static Logger logger = LogManager.getLogger(AddEventPaneController.class);

	/**
	 * Moved on X between 0 and 250, opposite spinnerPane, when the repetition switch or the event
	 * type changes.
	 */
	@FXML
	protected Pane datePickerPane;
	@FXML
	protected Pane spinnerPane;
	@FXML
	protected Label eventHeaderLabel;
	@FXML
	protected Label parentLabel;
	@FXML
	protected Label nameLabel;
	@FXML
	protected Label descriptionLabel;
	@FXML
	protected Label repetitionLabel;
	@FXML
	protected Label fromDateLabel;
	@FXML
	protected Label toDateLabel;
	@FXML
	protected Label priorityLabel;
	@FXML
	protected Label repetitionFieldLabel;
	@FXML
	protected ComboBox<Period> periodParentComboBox;
	@FXML
	protected ComboBox<String> eventTypeComboBox;
	@FXML
	protected ComboBox<String> priorityComboBox;
	@FXML
	protected ToggleSwitch repetitionToggleSwitch;
	@FXML
	protected DatePicker eventFromDate;
	@FXML
	protected DatePicker eventToDate;
	@FXML
	protected ColorPicker eventColorPicker;
	@FXML
	protected TextField eventNameTextField;
	@FXML
	protected TextArea eventDescriptionTextArea;
	@FXML
	protected Spinner<Integer> repetitionSpinner;
	@FXML
	protected Button saveEventButton;
	@FXML
	protected Button closeAddEventButton;

	private LanguageLocalization localization;
	private StructureController structureController;
	private MainPanelController mainPanelController;
	private AnchorPane anchorPane;
	/**
	 * Keys are the localized labels shown in eventTypeComboBox, so the selected text is turned
	 * back into an EventType here.
	 */
	private Map<String, EventType> eventTypeMap = new HashMap<>();

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.structureController = BeanUtil.getBean(StructureController.class);
		this.mainPanelController = BeanUtil.getBean(MainPanelController.class);
		this.localization = BeanUtil.getBean(LanguageLocalization.class);
		// Runs after the beans are set, since loading the combo boxes uses localization and
		// structureController.
		this.initFxComponents();
		this.prepareControlsActions();
		this.setLocalization();
	}

	@Override
	public void show(Object selectedItemFromMenu) {
		// Reset first so input left from an earlier show is cleared; the period list is then
		// reloaded so periods added since appear.
		this.reset();
		this.loadPeriodComboBox();
		this.anchorPane.setVisible(true);
		FXMLUtils.translateTransitionYEvent(this.anchorPane, true, 0);
		if (selectedItemFromMenu instanceof Period) {
			this.periodParentComboBox.getSelectionModel().select((Period) selectedItemFromMenu);
		}
	}

	@Override
	public void hide() {
		// Leaves the fields as typed; show and a successful save clear them through reset.
		FXMLUtils.translateTransitionYEvent(this.anchorPane, true, -(this.anchorPane.prefHeightProperty().doubleValue() + 5));
		this.anchorPane.setVisible(false);
	}

	@Override
	public void setAnchorPane(AnchorPane anchorPane) {
		this.anchorPane = anchorPane;
		this.anchorPane.setVisible(false);
	}

	@Override
	public void save() {
		// validate() refuses an empty period, so the date fallbacks below have a period.
		Period period = this.periodParentComboBox.getValue();
		ObjectInfo objectInfo = new ObjectInfo();
		// The picker's JavaFX color is converted to the AWT color that ObjectInfo holds.
		objectInfo.setColor(Utils.parseColorToAWT(this.eventColorPicker.getValue()));
		EventType eventType = this.eventTypeMap.get(this.eventTypeComboBox.getSelectionModel().getSelectedItem());
		// Priority is stored as the index in the localized priority list, so the first entry is 0.
		Integer priority = this.priorityComboBox.getSelectionModel().getSelectedIndex();
		Event firstEvent = new Event();
		firstEvent.setName(this.eventNameTextField.getText());
		firstEvent.setDescription(eventDescriptionTextArea.getText());
		firstEvent.setObjectInfo(objectInfo);
		firstEvent.setEventType(eventType);
		firstEvent.setPriority(priority);
		firstEvent.setStatus(EventStatus.IN_PROGRESS);

		// missing dates fall back to the bounds of the selected period
		LocalDateTime startDate = this.eventFromDate.getValue() != null ? this.eventFromDate.getValue().atStartOfDay() : period.getFromDate();
		firstEvent.setFromDate(startDate);

		// A to date chosen by the user runs to 23:59:59 so that whole day is included.
		LocalDateTime endDate = this.eventToDate.getValue() != null ? this.eventToDate.getValue().atTime(23, 59, 59) : period.getToDate();
		firstEvent.setToDate(endDate);
		long repetitionCount = 0;

		if (this.repetitionToggleSwitch.isSelected()) {
			// Reads the editor text, so a typed number counts even before the spinner commits it;
			// validate has already required 1 to 4 digits here.
			repetitionCount = Integer.parseInt(this.repetitionSpinner.getEditor().getText());
		} else {
			// The count is the whole units between the dates plus the first occurrence, so the
			// last day is covered. For example, 1 Mar 00:00 to 10 Mar 23:59:59 gives 10 days.
			switch (eventType) {
				case EVERY_DAY:
					repetitionCount = ChronoUnit.DAYS.between(startDate, endDate);
					break;
				case EVERY_WORK_DAY:
					repetitionCount = ChronoUnit.DAYS.between(startDate, endDate);
					break;
				case EVERY_WEEK:
					repetitionCount = ChronoUnit.WEEKS.between(startDate, endDate);
					break;
				case EVERY_MONTH:
					repetitionCount = ChronoUnit.MONTHS.between(startDate, endDate);
					break;
				case EVERY_YEAR:
					repetitionCount = ChronoUnit.YEARS.between(startDate, endDate);
					break;
				default:
					// ONE_TIME lands here and ends with a count of 1, which the ONE_TIME branch
					// below does not use.
					break;
			}
			repetitionCount++;
		}

		// Every recurring type stores one event per step from startDate with its from and to dates
		// equal; only ONE_TIME keeps the range from startDate to endDate.
		switch (eventType) {
			case EVERY_DAY:
				this.addAllEvents(firstEvent, period, objectInfo, startDate, repetitionCount, ChronoUnit.DAYS);
				break;
			case EVERY_WORK_DAY:
				// weekend days are skipped and extend the loop so the count covers work days only
				for (int i = 0; i < repetitionCount; i++) {
					// With a repetition count, repetitionCount is re-read on every pass, so weekend
					// days push the end out. A Friday start with count 3 adds Friday, Monday and
					// Tuesday, and the count ends at 5. Over a date range the end stays put.
					if (startDate.plus(i, ChronoUnit.DAYS).getDayOfWeek() != DayOfWeek.SATURDAY && startDate.plus(i, ChronoUnit.DAYS).getDayOfWeek() != DayOfWeek.SUNDAY) {
						// Offset i counts calendar days from startDate, so weekend offsets leave
						// gaps rather than shifting later days.
						this.addNewEvent(firstEvent, period, objectInfo, startDate, i, ChronoUnit.DAYS);
					} else if (this.repetitionToggleSwitch.isSelected()) {
						repetitionCount += 1;
					}
				}
				break;
			case EVERY_WEEK:
				this.addAllEvents(firstEvent, period, objectInfo, startDate, repetitionCount, ChronoUnit.WEEKS);
				break;
			case EVERY_MONTH:
				this.addAllEvents(firstEvent, period, objectInfo, startDate, repetitionCount, ChronoUnit.MONTHS);
				break;
			case EVERY_YEAR:
				this.addAllEvents(firstEvent, period, objectInfo, startDate, repetitionCount, ChronoUnit.YEARS);
				break;
			case ONE_TIME:
				if (!this.repetitionToggleSwitch.isSelected()) {
					// The single event keeps the whole range and the ObjectInfo built above.
					this.structureController.addEvent(period, firstEvent, objectInfo);
				}
				break;
			default:
				break;
		}

		// Clears the form even when nothing was added.
		this.reset();
	}

	private void initFxComponents() {
		this.reset();
		this.loadEventTypeComboBox();
		this.loadPeriodComboBox();
		this.loadPriorityComboBox();
		this.repetitionToggleSwitch.getStyleClass().add(CssConstants.REPETITION_TOGGLE_SWITCH_CLASS);
	}

	private void prepareControlsActions() {
		this.closeAddEventButton.setOnMouseClicked(e -> this.hide());
		this.saveEventButton.setOnMouseClicked(e -> {
			if (!this.validate()) {
				// An invalid form stays open, with the failing inputs marked by validate.
				return;
			}
			this.save();
			this.hide();
			this.mainPanelController.updateCalendar();
			this.reset();
		});
		this.eventTypeComboBox.setOnAction(e -> {
			boolean isOneTimeSelected = this.eventTypeMap.get(this.eventTypeComboBox.getSelectionModel().getSelectedItem()) == EventType.ONE_TIME;
			// Switching to ONE_TIME while repetition is on turns it off and moves the two panes
			// back to the same offsets an unchecking click on the switch gives.
			if (isOneTimeSelected && this.repetitionToggleSwitch.isSelected()) {
				this.repetitionToggleSwitch.setSelected(false);
				FXMLUtils.translateTransitionXEvent(this.spinnerPane, true, 250);
				FXMLUtils.translateTransitionXEvent(this.datePickerPane, true, 0);
			}
			// The switch can be used only for recurring types.
			this.repetitionToggleSwitch.setDisable(isOneTimeSelected);
		});
		this.repetitionToggleSwitch.setOnMouseClicked(e -> {
			// When selected, the count pane moves to 0 and the date pane to 250; otherwise the
			// reverse.
			if (this.repetitionToggleSwitch.isSelected()) {
				FXMLUtils.translateTransitionXEvent(this.spinnerPane, true, 0);
				FXMLUtils.translateTransitionXEvent(this.datePickerPane, true, 250);
			} else {
				FXMLUtils.translateTransitionXEvent(this.spinnerPane, true, 250);
				FXMLUtils.translateTransitionXEvent(this.datePickerPane, true, 0);
			}
		});
	}

	/**
	 * Each call first marks every field valid. A period must be selected. With repetition on, it
	 * needs a name, a from date and a count of 1 to 4 digits, and the to date is not looked at.
	 * With repetition off, a name and at least one date are needed, and when both are set the
	 * from date must not be after the to date.
	 */
	private boolean validate() {
		FXMLUtils.setInputValidation(this.eventNameTextField, true);
		FXMLUtils.setInputValidation(this.repetitionSpinner.getEditor(), true);
		FXMLUtils.setInputValidation(this.eventFromDate.getEditor(), true);
		FXMLUtils.setInputValidation(this.eventToDate.getEditor(), true);
		boolean periodSelected = this.periodParentComboBox.getValue() != null;
		FXMLUtils.setInputValidation(this.periodParentComboBox, periodSelected);
		if (!periodSelected) {
			return false;
		}
		boolean nameValid = !this.eventNameTextField.getText().isEmpty();
		boolean fromDateFilled = this.eventFromDate.getValue() != null;
		boolean toDateFilled = this.eventToDate.getValue() != null;
		// matches needs the whole text to be 1 to 4 digits, so 7 and 0042 pass while 12345, -1 and
		// an empty editor fail.
		boolean spinnerValueValid = this.repetitionSpinner.getEditor().getText().matches("(\\d{1,4})");
		if (this.repetitionToggleSwitch.isSelected()) {
			FXMLUtils.setInputValidation(this.eventNameTextField, nameValid);
			FXMLUtils.setInputValidation(this.repetitionSpinner.getEditor(), spinnerValueValid);
			FXMLUtils.setInputValidation(this.eventFromDate.getEditor(), fromDateFilled);
			return nameValid && fromDateFilled && spinnerValueValid;
		} else if (!nameValid) {
			FXMLUtils.setInputValidation(this.eventNameTextField, false);
			return false;
		} else if (!fromDateFilled && !toDateFilled) {
			FXMLUtils.setInputValidation(this.eventFromDate.getEditor(), false);
			FXMLUtils.setInputValidation(this.eventToDate.getEditor(), false);
			return false;
		} else if (!fromDateFilled || !toDateFilled || this.eventFromDate.getValue().isBefore(this.eventToDate.getValue()) || this.eventFromDate.getValue().isEqual(this.eventToDate.getValue())) {
			// Reached with only one date set, or when the from date is on or before the to date; 6
			// Mar to 5 Mar falls through and marks the to date as invalid.
			return true;
		}
		FXMLUtils.setInputValidation(this.eventToDate.getEditor(), false);
		return false;
	}

	private void setLocalization() {
		this.saveEventButton.setText(this.localization.getAddLabel());
		this.eventNameTextField.setPromptText(this.localization.getNewNamePrompt());
		this.eventDescriptionTextArea.setPromptText(this.localization.getNewEventDescriptionPrompt());
		this.eventHeaderLabel.setText(this.localization.getAddEventHeader());
		this.parentLabel.setText(this.localization.getPeriodLabel());
		this.nameLabel.setText(this.localization.getNameLabel());
		this.descriptionLabel.setText(this.localization.getDescriptionLabel());
		this.repetitionLabel.setText(this.localization.getRepetitionLabel());
		this.fromDateLabel.setText(this.localization.getFromLabel());
		this.toDateLabel.setText(this.localization.getToLabel());
		this.priorityLabel.setText(this.localization.getPriorityLabel());
		this.repetitionFieldLabel.setText(this.localization.getRepetitionLabel());
	}

	private void addAllEvents(Event firstEvent, Period period, ObjectInfo objectInfo, LocalDateTime startDate, long repetitionCount, ChronoUnit unit) {
		// Collapses the first event to its start, so each occurrence has equal from and to dates.
		firstEvent.setToDate(firstEvent.getFromDate());
		// The first event is added with the caller's ObjectInfo, and the loop starting at 1 adds
		// shifted copies. Weekly from 1 Mar with a count of 3 stores 1, 8 and 15 Mar.
		this.structureController.addEvent(period, firstEvent, objectInfo);
		for (int i = 1; i < repetitionCount; i++) {
			this.addNewEvent(firstEvent, period, objectInfo, startDate, i, unit);
		}
	}

	private void addNewEvent(Event event, Period period, ObjectInfo objectInfo, LocalDateTime startDate, long plusDays, ChronoUnit unit) {
		try {
			// Each occurrence gets its own copies of the event and its ObjectInfo, with the copied
			// ids set to null.
			Event tmpEvent = event.clone();
			tmpEvent.setId(null);
			tmpEvent.setFromDate(startDate.plus(plusDays, unit));
			tmpEvent.setToDate(startDate.plus(plusDays, unit));
			ObjectInfo tmpObjectInfo = objectInfo.clone();
			tmpObjectInfo.setId(null);
			this.structureController.addEvent(period, tmpEvent, tmpObjectInfo);
		} catch (CloneNotSupportedException e) {
			// A failed clone is logged and only that occurrence is skipped; the callers' loops go
			// on.
			logger.error("Could not clone object.", e);
		}
	}

	private void reset() {
		// The switch stays disabled until a choice in eventTypeComboBox enables it.
		this.repetitionToggleSwitch.setDisable(true);
		this.eventNameTextField.setText("");
		this.eventDescriptionTextArea.setText("");
		this.descriptionLabel.setStyle("");
		this.eventFromDate.setValue(null);
		this.eventToDate.setValue(null);
		this.periodParentComboBox.getSelectionModel().select(0);
		this.eventTypeComboBox.getSelectionModel().select(0);
		this.eventColorPicker.setValue(Color.GREENYELLOW);
		// A fresh factory each time puts the count back at its minimum of 1, within the range 1 to
		// 365.
		this.repetitionSpinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 365));
		// Drops the invalid markers that validate may have added.
		this.periodParentComboBox.getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
		this.eventNameTextField.getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
		this.eventFromDate.getEditor().getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
		this.eventToDate.getEditor().getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
		this.repetitionSpinner.getEditor().getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
	}

	private void loadPeriodComboBox() {
		// Cleared before refilling so repeated shows do not list periods twice.
		this.periodParentComboBox.getItems().clear();
		this.structureController.getAllPeriods().forEach(period -> {
			this.periodParentComboBox.getItems().add(period);
		});
		this.periodParentComboBox.getSelectionModel().selectFirst();
	}

	private void loadPriorityComboBox() {
		String[] priorityList = this.localization.getPriorityList();
		// Called only from initFxComponents, so the localized list is added once.
		this.priorityComboBox.getItems().addAll(priorityList);
		this.priorityComboBox.getSelectionModel().selectFirst();
	}

	private void loadEventTypeComboBox() {
		String[] eventTypesString = this.localization.getEventTypes();
		EventType[] eventTypes = EventType.values();
		// localized labels are mapped to enum constants by position
		for (int i = 0; i < eventTypesString.length; i++) {
			// There must be no more labels than EventType constants, or eventTypes[i] throws; two
			// equal labels would keep only the later constant.
			this.eventTypeMap.put(eventTypesString[i], eventTypes[i]);
		}

		this.eventTypeComboBox.getItems().clear();
		this.eventTypeComboBox.getItems().addAll(eventTypesString);
		this.eventTypeComboBox.getSelectionModel().selectFirst();
	}
}
