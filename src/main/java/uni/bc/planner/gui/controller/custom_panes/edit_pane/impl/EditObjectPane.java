/*
 * Drives an edit window with four tabs for categories, items, periods and events, next to a tree
 * of the whole structure. An object is chosen by initWindow, by a click in the tree or by a double
 * click in a children table. The matching setX method detaches that tab's change listener, fills
 * the fields through prepareComponents and prepareX, then reattaches the listener. From then on
 * every field change runs the tab's listener, which validates the input, writes it into the
 * current object, moves the object to a new parent if one was chosen, saves through
 * StructureController, shows a short success message and rebuilds the tree. Delete buttons in the
 * children tables remove a child after confirmation and reload the tab.
 */
package uni.bc.planner.gui.controller.custom_panes.edit_pane.impl;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.logic.validator.ObjectInputValidator;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

public class EditObjectPane {

    private static Logger logger = LogManager.getLogger(EditObjectPane.class);

    /**
     * Holds the hierarchy built by loadStructureTreeView; its nodes carry the model objects
     * themselves, so showSelectedObject can dispatch on their runtime class.
     */
    @FXML
    protected TreeView<Object> structureView;

    /**
     * Shows the message from showUpdateSuccessful for about three seconds and is empty the rest of
     * the time.
     */
    @FXML
    protected Label updateInfoLabel;

    @FXML
    protected Button closeButton;

    /**
     * Tabs are addressed by index: 0 category, 1 item, 2 period, 3 event, matching the values
     * passed to prepareComponents and selected in each prepareX method.
     */
    @FXML
    protected TabPane tabPane;

    @FXML
    protected Tab categoryTab;

    @FXML
    protected Tab itemTab;

    @FXML
    protected Tab periodTab;

    @FXML
    protected Tab eventTab;

    @FXML
    protected Label categoryParentLabel;

    @FXML
    protected Label categoryDescriptionLabel;

    @FXML
    protected Label categoryNameLabel;

    @FXML
    protected Label categoryChildrenLabel;

    @FXML
    protected Label categoryColorLabel;

    @FXML
    protected TextField categoryNameTextField;

    @FXML
    protected TextArea categoryDescriptionTextArea;

    /**
     * Its first entry is a not-selected placeholder added by loadCategoryParentComboBox, followed
     * by all categories.
     */
    @FXML
    protected ComboBox<Category> categoryParentComboBox;

    @FXML
    protected ColorPicker categoryColorPicker;

    /**
     * Filled by loadCategoryTableView with the category's sub-categories first, then its items.
     */
    @FXML
    protected TableView<ObjectTableRow> categoryChildrenTableView;

    @FXML
    protected TableColumn<ObjectTableRow, String> categoryChildrenTypeColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Object> categoryChildrenNameColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Button> categoryChildrenActionColumn;

    @FXML
    protected Label itemParentLabel;

    @FXML
    protected Label itemDescriptionLabel;

    @FXML
    protected Label itemNameLabel;

    @FXML
    protected Label itemChildrenLabel;

    @FXML
    protected Label itemColorLabel;

    @FXML
    protected TextField itemNameTextField;

    @FXML
    protected TextArea itemDescriptionTextArea;

    @FXML
    protected ComboBox<Category> itemParentComboBox;

    @FXML
    protected ColorPicker itemColorPicker;

    @FXML
    protected TableView<ObjectTableRow> itemChildrenTableView;

    @FXML
    protected TableColumn<ObjectTableRow, String> itemChildrenTypeColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Object> itemChildrenNameColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Button> itemChildrenActionColumn;

    @FXML
    protected Label periodParentLabel;

    @FXML
    protected Label periodDescriptionLabel;

    @FXML
    protected Label periodNameLabel;

    @FXML
    protected Label periodChildrenLabel;

    @FXML
    protected Label periodColorLabel;

    @FXML
    protected Label periodFromLabel;

    @FXML
    protected Label periodToLabel;

    @FXML
    protected TextField periodNameTextField;

    @FXML
    protected TextArea periodDescriptionTextArea;

    /**
     * A period's parent is an Item, so this box lists items, not categories.
     */
    @FXML
    protected ComboBox<Item> periodParentComboBox;

    @FXML
    protected ColorPicker periodColorPicker;

    @FXML
    protected DatePicker periodFromDatePicker;

    @FXML
    protected DatePicker periodToDatePicker;

    @FXML
    protected TableView<ObjectTableRow> periodChildrenTableView;

    @FXML
    protected TableColumn<ObjectTableRow, String> periodChildrenTypeColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Object> periodChildrenNameColumn;

    @FXML
    protected TableColumn<ObjectTableRow, Button> periodChildrenActionColumn;

    @FXML
    protected Label eventParentLabel;

    @FXML
    protected Label eventNameLabel;

    @FXML
    protected Label eventDescriptionLabel;

    @FXML
    protected Label eventFromLabel;

    @FXML
    protected Label eventToLabel;

    @FXML
    protected Label eventRepetitionLabel;

    @FXML
    protected Label eventPriorityLabel;

    @FXML
    protected Label eventColorLabel;

    @FXML
    protected TextField eventNameTextField;

    @FXML
    protected TextArea eventDescriptionTextArea;

    @FXML
    protected DatePicker eventFromDatePicker;

    @FXML
    protected DatePicker eventToDatePicker;

    @FXML
    protected ComboBox<EventType> eventRepetitionComboBox;

    /**
     * The index of the chosen entry is what gets stored as the event's priority, so the order of
     * the localized priority list defines the priority values.
     */
    @FXML
    protected ComboBox<String> eventPriorityComboBox;

    @FXML
    protected ComboBox<Period> eventParentComboBox;

    @FXML
    protected ColorPicker eventColorPicker;

    /**
     * Collaborators are looked up through BeanUtil when the pane is constructed, before FXML
     * injection fills the annotated fields.
     */
    private LanguageLocalization localization = BeanUtil.getBean(LanguageLocalization.class);

    private StructureController structureController = BeanUtil.getBean(StructureController.class);

    private MainPanelController mainPanelController = BeanUtil.getBean(MainPanelController.class);

    /**
     * The object each tab edits. The change listeners write straight into these instances before
     * saving, and each setX replaces only its own field, so the other fields keep the last object
     * of their type.
     */
    private Category currentCategory;

    private Item currentItem;

    private Period currentPeriod;

    private Event currentEvent;

    /**
     * The cast is chosen by objectType alone, so the caller's type must match the runtime class of
     * object or a ClassCastException follows. The tree is built after the tab call returns; for a
     * category the tab fill is still queued at that point.
     */
    public void initWindow(final ObjectType objectType, final Object object) {
        switch (objectType) {
            case CATEGORY: setCategory((Category) object); break;
            case ITEM: setItem((Item) object); break;
            case PERIOD: setPeriod((Period) object); break;
            case EVENT: setEvent((Event) object); break;
        }

        loadStructureTreeView();
    }

    private void setCategory(final Category category) {
        // Unlike the other setX methods, the whole swap runs later on the JavaFX application
        // thread, so currentCategory and the category fields change only after the current event
        // handling returns.
        Platform.runLater(() -> {
            // Listeners come off before the fields are filled; otherwise every setText and
            // setValue in prepareCategory would fire updateCategory and save a half-filled
            // category.
            categoryNameTextField.textProperty().removeListener(updateCategory);
            categoryDescriptionTextArea.textProperty().removeListener(updateCategory);
            categoryParentComboBox.valueProperty().removeListener(updateCategory);
            categoryColorPicker.valueProperty().removeListener(updateCategory);

            currentCategory = category;

            prepareComponents(0);
            prepareCategory(category);

            // Reattached only once all fields hold the new category, so from here on each user
            // edit is saved at once.
            categoryNameTextField.textProperty().addListener(updateCategory);
            categoryDescriptionTextArea.textProperty().addListener(updateCategory);
            categoryParentComboBox.valueProperty().addListener(updateCategory);
            categoryColorPicker.valueProperty().addListener(updateCategory);
        });
    }

    /**
     * Same detach, fill, reattach order as setCategory, but run directly on the calling thread.
     * currentItem is swapped before prepareItem, so any later listener call writes into the new
     * item.
     */
    private void setItem(final Item item) {
        this.itemNameTextField.textProperty().removeListener(updateItem);
        this.itemParentComboBox.valueProperty().removeListener(updateItem);
        this.itemDescriptionTextArea.textProperty().removeListener(updateItem);
        this.itemColorPicker.valueProperty().removeListener(updateItem);

        currentItem = item;

        prepareComponents(1);
        prepareItem(currentItem);

        this.itemNameTextField.textProperty().addListener(updateItem);
        this.itemParentComboBox.valueProperty().addListener(updateItem);
        this.itemDescriptionTextArea.textProperty().addListener(updateItem);
        this.itemColorPicker.valueProperty().addListener(updateItem);
    }

    /**
     * Six inputs feed updatePeriod, the two date pickers included, so all six stay detached while
     * preparePeriod loads dates, the parent box and the color.
     */
    private void setPeriod(final Period period) {
        this.periodParentComboBox.valueProperty().removeListener(updatePeriod);
        this.periodNameTextField.textProperty().removeListener(updatePeriod);
        this.periodDescriptionTextArea.textProperty().removeListener(updatePeriod);
        this.periodColorPicker.valueProperty().removeListener(updatePeriod);
        this.periodFromDatePicker.valueProperty().removeListener(updatePeriod);
        this.periodToDatePicker.valueProperty().removeListener(updatePeriod);

        currentPeriod = period;

        prepareComponents(2);
        preparePeriod(currentPeriod);

        this.periodParentComboBox.valueProperty().addListener(updatePeriod);
        this.periodNameTextField.textProperty().addListener(updatePeriod);
        this.periodDescriptionTextArea.textProperty().addListener(updatePeriod);
        this.periodColorPicker.valueProperty().addListener(updatePeriod);
        this.periodFromDatePicker.valueProperty().addListener(updatePeriod);
        this.periodToDatePicker.valueProperty().addListener(updatePeriod);

    }

    /**
     * Eight inputs feed updateEvent; prepareEvent clears and refills the repetition and priority
     * boxes, which changes their values, so those are detached too.
     */
    private void setEvent(final Event event) {
        this.eventParentComboBox.valueProperty().removeListener(updateEvent);
        this.eventNameTextField.textProperty().removeListener(updateEvent);
        this.eventDescriptionTextArea.textProperty().removeListener(updateEvent);
        this.eventFromDatePicker.valueProperty().removeListener(updateEvent);
        this.eventToDatePicker.valueProperty().removeListener(updateEvent);
        this.eventRepetitionComboBox.valueProperty().removeListener(updateEvent);
        this.eventColorPicker.valueProperty().removeListener(updateEvent);
        this.eventPriorityComboBox.valueProperty().removeListener(updateEvent);

        currentEvent = event;

        prepareComponents(3);
        prepareEvent(currentEvent);

        this.eventParentComboBox.valueProperty().addListener(updateEvent);
        this.eventNameTextField.textProperty().addListener(updateEvent);
        this.eventDescriptionTextArea.textProperty().addListener(updateEvent);
        this.eventFromDatePicker.valueProperty().addListener(updateEvent);
        this.eventToDatePicker.valueProperty().addListener(updateEvent);
        this.eventRepetitionComboBox.valueProperty().addListener(updateEvent);
        this.eventColorPicker.valueProperty().addListener(updateEvent);
        this.eventPriorityComboBox.valueProperty().addListener(updateEvent);
    }

    /**
     * Refreshes the main panel first so it shows the saved changes, then closes whichever window
     * holds the clicked node, here the close button's stage.
     */
    private void close(final MouseEvent e) {
        mainPanelController.refresh();
        ((Stage) ((Node) e.getSource()).getScene().getWindow()).close();
    }

    /**
     * Shared setup run on every object switch. It selects the tab for the given index and enables
     * it, so a tab stays usable once an object of its type has been shown.
     */
    private void prepareComponents(final int tabIndex) {
        eventDescriptionTextArea.setWrapText(true);
        periodDescriptionTextArea.setWrapText(true);
        itemDescriptionTextArea.setWrapText(true);
        categoryDescriptionTextArea.setWrapText(true);

        tabPane.getSelectionModel().select(tabIndex);
        tabPane.getSelectionModel().getSelectedItem().setDisable(false);

        // The four tabs share the preferred width equally: with a preferred width of 800 each tab
        // is fixed at 200.
        tabPane.setTabMinWidth(tabPane.getPrefWidth() / 4);
        tabPane.setTabMaxWidth(tabPane.getPrefWidth() / 4);

        // setOnMouseClicked replaces any earlier handler, so calling this on every switch does not
        // stack close actions.
        closeButton.setOnMouseClicked(this::close);

        setLocalization();
    }

    /**
     * Runs on a change to the name, description, parent or color input and ignores which one
     * changed; it always rereads all four. While the name fails validation the field is marked and
     * nothing is saved.
     */
    private ChangeListener updateCategory = (observable, oldValue, newValue) -> {

        boolean nameValid = ObjectInputValidator.isNameValid(categoryNameTextField.getText());

        FXMLUtils.setInputValidation(categoryNameTextField, nameValid);

        if (nameValid) {

            // Edit category
            Category newParent = categoryParentComboBox.getSelectionModel().getSelectedItem();

            currentCategory.setName(categoryNameTextField.getText());
            currentCategory.setDescription(categoryDescriptionTextArea.getText());
            currentCategory.getObjectInfo().setColor(Utils.parseColorToAWT(categoryColorPicker.getValue()));

            // A selected parent with a null id counts as no parent. The not-selected entry from
            // loadCategoryParentComboBox is a new Category built only for display, and choosing it
            // clears the parent.
            if (newParent.getId() != null) {
                currentCategory.setParent(newParent);
            } else {
                currentCategory.setParent(null);
            }

            // Saved first, then the tree is rebuilt so a renamed or moved category appears in its
            // new place.
            structureController.updateCategory(currentCategory);
            showUpdateSuccessful(ObjectType.CATEGORY);
            loadStructureTreeView();
        }
    };

    /**
     * Rereads every item input on each change. The parent reported by the controller is compared
     * with the combo box choice; when they differ the item moves between the two categories' item
     * lists and both categories are saved before the item itself.
     */
    private ChangeListener updateItem = (observable, oldValue, newValue) -> {

        boolean nameValid = ObjectInputValidator.isNameValid(itemNameTextField.getText());

        FXMLUtils.setInputValidation(itemNameTextField, nameValid);

        if (nameValid) {
            // Edit item
            Category oldParent = structureController.getItemParent(currentItem);
            // Read from the selection model, so this is the category the user chose or the one
            // prepareItem preselected.
            Category newParent = itemParentComboBox.getSelectionModel().getSelectedItem();

            currentItem.setName(itemNameTextField.getText());
            currentItem.setDescription(itemDescriptionTextArea.getText());
            currentItem.getObjectInfo().setColor(Utils.parseColorToAWT(itemColorPicker.getValue()));

            // Only a changed parent touches the categories; a plain rename or color change saves
            // just the item.
            if (!oldParent.equals(newParent)) {
                oldParent.getItems().remove(currentItem);
                newParent.getItems().add(currentItem);
                structureController.updateCategory(oldParent);
                structureController.updateCategory(newParent);
            }

            structureController.updateItem(currentItem);
            showUpdateSuccessful(ObjectType.ITEM);
            loadStructureTreeView();
        }
    };

    /**
     * Both the name and the date range must pass before anything is saved; both date pickers get
     * the same result, so a failing range marks both.
     */
    private ChangeListener updatePeriod = (observable, oldValue, newValue) -> {

        boolean isNameValid = ObjectInputValidator.isNameValid(periodNameTextField.getText());

        FXMLUtils.setInputValidation(periodNameTextField, isNameValid);

        boolean areDatesValid = ObjectInputValidator.areDatesValid(periodFromDatePicker.getValue(), periodToDatePicker.getValue());

        FXMLUtils.setInputValidation(periodFromDatePicker, areDatesValid);
        FXMLUtils.setInputValidation(periodToDatePicker, areDatesValid);

        if (isNameValid && areDatesValid) {
            // Edit period
            Item oldParent = structureController.getPeriodParent(currentPeriod);
            Item newParent = periodParentComboBox.getSelectionModel().getSelectedItem();

            // With no item selected in the box the period keeps its current parent, which makes
            // the move below a no-op.
            if (newParent == null) {
                newParent = oldParent;
            }

            currentPeriod.setName(periodNameTextField.getText());
            currentPeriod.setDescription(periodDescriptionTextArea.getText());
            currentPeriod.getObjectInfo().setColor(Utils.parseColorToAWT(periodColorPicker.getValue()));
            // A DatePicker holds only a date, so both stored times become midnight; any time of
            // day the period had is dropped on its first save here.
            currentPeriod.setFromDate(periodFromDatePicker.getValue().atStartOfDay());
            currentPeriod.setToDate(periodToDatePicker.getValue().atStartOfDay());

            // A new parent item takes the period from the old item's period list, and both items
            // are saved before the period.
            if (!oldParent.equals(newParent)) {
                oldParent.getPeriodList().remove(currentPeriod);
                newParent.getPeriodList().add(currentPeriod);
                structureController.updateItem(oldParent);
                structureController.updateItem(newParent);
            }

            structureController.updatePeriod(currentPeriod);
            showUpdateSuccessful(ObjectType.PERIOD);
            loadStructureTreeView();
        }
    };

    /**
     * Validates name and dates the same way as updatePeriod, then writes all eight inputs into
     * currentEvent before the parent check and save.
     */
    private ChangeListener updateEvent = (observable, oldValue, newValue) -> {

        boolean isNameValid = ObjectInputValidator.isNameValid(eventNameTextField.getText());

        FXMLUtils.setInputValidation(eventNameTextField, isNameValid);

        boolean areDatesValid = ObjectInputValidator.areDatesValid(eventFromDatePicker.getValue(), eventToDatePicker.getValue());

        FXMLUtils.setInputValidation(eventFromDatePicker, areDatesValid);
        FXMLUtils.setInputValidation(eventToDatePicker, areDatesValid);

        if (isNameValid && areDatesValid) {
            // Edit Event
            Period oldPeriod = structureController.getEventParent(currentEvent);
            Period newPeriod = eventParentComboBox.getValue();

            currentEvent.setName(eventNameTextField.getText());
            currentEvent.setDescription(eventDescriptionTextArea.getText());
            currentEvent.setFromDate(eventFromDatePicker.getValue().atStartOfDay());
            currentEvent.setToDate(eventToDatePicker.getValue().atStartOfDay());
            currentEvent.setEventType(eventRepetitionComboBox.getValue());
            currentEvent.getObjectInfo().setColor(Utils.parseColorToAWT(eventColorPicker.getValue()));
            // The priority is the index of the selected entry: picking the third string stores 2,
            // and prepareEvent selects by that same index when the event is shown again.
            currentEvent.setPriority(eventPriorityComboBox.getSelectionModel().getSelectedIndex());

            // When the parent period changes, the event moves between the two periods' event lists
            // and both periods are saved before the event.
            if (!oldPeriod.equals(newPeriod)) {
                oldPeriod.getEvents().remove(currentEvent);
                newPeriod.getEvents().add(currentEvent);
                structureController.updatePeriod(oldPeriod);
                structureController.updatePeriod(newPeriod);
            }

            structureController.updateEvent(currentEvent);
            showUpdateSuccessful(ObjectType.EVENT);
            loadStructureTreeView();
        }
    };

    @SuppressWarnings("unchecked")
    private void loadStructureTreeView() {
        // One Image is decoded per rebuild and shared by the top-level nodes, each with its own
        // ImageView because a node can sit in only one place in the scene graph.
        Image categoryImage = new Image(CssConstants.CATEGORY_ICON_PATH);

        // The root is only a container and is hidden below, so top categories form the first
        // visible level.
        TreeItem<Object> menuTreeRoot = new TreeItem<>("Name");
        menuTreeRoot.setExpanded(true);
        ObservableList<TreeItem<Object>> dummyChildren = menuTreeRoot.getChildren();

        structureController.findTopCategories().forEach(obj -> {
            TreeItem<Object> category = new TreeItem<>(obj);
            Node categoryIcon = new ImageView(categoryImage);
            category.setGraphic(categoryIcon);
            dummyChildren.add(category);

            handleCategoryItem(category, obj);
        });

        // Any click, not only a double click, opens the selected node's object in its tab.
        structureView.setOnMouseClicked(e -> showSelectedObject());

        structureView.setRoot(menuTreeRoot);
        structureView.setShowRoot(false);
    }

    /**
     * Picks the tab by the runtime class of the selected node's value and enables that tab. With
     * no selection it returns at once.
     */
    private void showSelectedObject() {

        final TreeItem<Object> treeItem = structureView.getSelectionModel().getSelectedItem();

        if(treeItem == null){
            return;
        }

        final Object object = treeItem.getValue();
        
        if (object instanceof Category) {
            setCategory((Category) object);
            categoryTab.setDisable(false);

        }
        if (object instanceof Item) {
            setItem((Item) object);
            itemTab.setDisable(false);
        }
        if (object instanceof Period) {
            setPeriod((Period) object);
            periodTab.setDisable(false);
        }
        if (object instanceof Event) {
            setEvent((Event) object);
            eventTab.setDisable(false);
        }
    }

    /**
     * Sets the labels of all four tabs from the current localization, not only the shown tab, so
     * each object switch refreshes every text.
     */
    private void setLocalization() {

        final String descriptionLabel = localization.getDescriptionLabel();
        final String nameLabel = localization.getNameLabel();
        final String childrenLabel = localization.getChildrenLabel();
        final String colorLabel = localization.getColorLabel();
        final String fromLabel = localization.getFromLabel();
        final String toLabel = localization.getToLabel();
        final String priorityLabel = localization.getPriorityLabel();
        final String repetitionLabel = localization.getRepetitionLabel();
        final String categoryLabel = localization.getCategoryLabel();
        final String itemLabel = localization.getItemLabel();
        final String periodLabel = localization.getPeriodLabel();
        final String eventLabel = localization.getEventLabel();

        // Category localization
        categoryParentLabel.setText(categoryLabel);
        categoryDescriptionLabel.setText(descriptionLabel);
        categoryNameLabel.setText(nameLabel);
        categoryChildrenLabel.setText(childrenLabel);
        categoryColorLabel.setText(colorLabel);

        // Item localization
        itemParentLabel.setText(itemLabel);
        itemDescriptionLabel.setText(descriptionLabel);
        itemNameLabel.setText(nameLabel);
        itemChildrenLabel.setText(childrenLabel);
        itemColorLabel.setText(colorLabel);

        // Period localization
        periodParentLabel.setText(periodLabel);
        periodDescriptionLabel.setText(descriptionLabel);
        periodNameLabel.setText(nameLabel);
        periodChildrenLabel.setText(childrenLabel);
        periodColorLabel.setText(colorLabel);
        periodFromLabel.setText(fromLabel);
        periodToLabel.setText(toLabel);

        // Event localization
        eventParentLabel.setText(eventLabel);
        eventNameLabel.setText(nameLabel);
        eventDescriptionLabel.setText(descriptionLabel);
        eventFromLabel.setText(fromLabel);
        eventToLabel.setText(toLabel);
        eventRepetitionLabel.setText(repetitionLabel);
        eventPriorityLabel.setText(priorityLabel);
        eventColorLabel.setText(colorLabel);
    }

    /**
     * Delete buttons carry no text; their look comes from the button-delete style class.
     */
    private Button prepareDeleteButton() {
        final Button button = new Button();
        button.getStyleClass().add("button-delete");

        return button;
    }

    /**
     * Prefixes the localized type label to the update message, so a saved item shows the item
     * label followed by the success text.
     */
    private void showUpdateSuccessful(final ObjectType objectType) {
        String objectName = "";
        switch (objectType) {
            case CATEGORY: objectName = localization.getCategoryLabel(); break;
            case ITEM: objectName = localization.getItemLabel(); break;
            case PERIOD: objectName = localization.getPeriodLabel(); break;
            case EVENT: objectName = localization.getEventLabel(); break;
        }

        final String finalObjectName = objectName;

        // A separate thread holds the message for 3000 milliseconds without blocking the JavaFX
        // thread; both label changes go through Platform.runLater because controls may only be
        // touched on that thread. Each save starts its own thread.
        new Thread(() -> {
            Platform.runLater(() -> updateInfoLabel.setText(finalObjectName + " " + localization.getMessageObjectUpdateSuccess()));
            try {
                Thread.sleep(3000);
            } catch (final InterruptedException e) {
                logger.error("Could not pause thread for update info label.", e);
                // Restores the interrupt flag; the label is still cleared afterwards.
                Thread.currentThread().interrupt();
            }
            Platform.runLater(() -> updateInfoLabel.setText(""));
        }).start();
    }

    /**
     * One row in a children table. The type, name and action columns read getType(), getName()
     * and getAction() through PropertyValueFactory, so these getter names have to stay as they are.
     */
    public class ObjectTableRow {

        /**
         * The delete button shown in the action column.
         */
        public final Button action;
        /**
         * The model object behind the row, a Category, Item, Period or Event; getObject hands it
         * to the double-click handlers.
         */
        public final Object object;

        /**
         * Dispatches on the runtime class of object; any other type is logged and then raises a
         * RuntimeException.
         */
        public String getName() {
            if (object instanceof Category) {
                return ((Category) object).getName();
            } else if (object instanceof Item) {
                return ((Item) object).getName();
            } else if (object instanceof Period) {
                return ((Period) object).getName();
            } else if (object instanceof Event) {
                return ((Event) object).getName();
            }
            else {
                final String message = "Could not identify object name for table view in edit pane" + object.toString();
                logger.error(message);
                throw new RuntimeException(message);
            }
        }

        /**
         * The type column shows the localized label of the row's model class.
         */
        public String getType() {
            if (object instanceof Category) {
                return localization.getCategoryLabel();
            } else if (object instanceof Item) {
                return localization.getItemLabel();
            } else if (object instanceof Period) {
                return localization.getPeriodLabel();
            } else if (object instanceof Event) {
                return localization.getEventLabel();
            }
            else {
                // Unknown types are logged and raise a RuntimeException, as in getName.
                final String message = "Could not identify object type for table view in edit pane" + object.toString();
                logger.error(message);
                throw new RuntimeException(message);
            }
        }

        public ObjectTableRow(final Button action, final Object object) {
            this.action = action;
            this.object = object;
        }

        public Button getAction() {
            return action;
        }

        public Object getObject() { return object; }

    }

    /**
     * Rebuilds the parent choices: the not-selected placeholder at index 0, then every category
     * returned by the controller. A category without a parent gets the placeholder selected.
     */
    private void loadCategoryParentComboBox(final Category category) {
        final List<Category> allCategories = structureController.getAllCategories();

        Category parent = new Category();
        parent.setName(localization.getNotSelectedLabel());
        categoryParentComboBox.getItems().clear();
        categoryParentComboBox.getItems().add(parent);
        categoryParentComboBox.getItems().addAll(allCategories);

        final Category catParent = category.getParent();
        if(catParent != null) {
            // Selection is by object, so it matches only when the parent equals one of the listed
            // categories.
            categoryParentComboBox.getSelectionModel().select(catParent);
        } else {
            categoryParentComboBox.getSelectionModel().select(0);
        }
    }

    /**
     * Fills the category tab; it runs while the category listeners are detached, so none of these
     * sets trigger a save.
     */
    private void prepareCategory(final Category category) {
        tabPane.getSelectionModel().select(0);

        categoryNameTextField.setText(category.getName());
        categoryDescriptionTextArea.setText(category.getDescription());
        loadCategoryParentComboBox(category);
        categoryColorPicker.setValue(Utils.parseColorToFX(category.getObjectInfo().getColor()));

        loadCategoryTableView(category);
    }

    /**
     * Adds the category's descendants under categoryParentNode depth first: sub-categories first,
     * each with its own subtree by recursion, then items with their periods and each period's
     * events. The category's own node must already exist; the caller creates it.
     */
    private void handleCategoryItem(final TreeItem<Object> categoryParentNode, final Category category) {

        // These four images are created on every recursive call, one set per category visited.
        Image categoryImage = new Image(CssConstants.CATEGORY_ICON_PATH);
        Image itemImage = new Image(CssConstants.ITEM_ICON_PATH);
        Image periodImage = new Image(CssConstants.PERIOD_ICON_PATH);
        Image eventImage = new Image(CssConstants.EVENT_ICON_PATH);

        for (final Category subCategory: category.getChildren()) {
            final TreeItem<Object> categoryNode = prepareTreeItem(subCategory, categoryParentNode, categoryImage);
            handleCategoryItem(categoryNode, subCategory);
        }

        for (final Item item: category.getItems()) {

            final TreeItem<Object> itemNode = prepareTreeItem(item, categoryParentNode, itemImage);

            for (final Period period: item.getPeriodList()) {
                final TreeItem<Object> periodNode = prepareTreeItem(period, itemNode, periodImage);

                for (final Event event: period.getEvents()) {
                    prepareTreeItem(event, periodNode, eventImage);
                }
            }
        }
    }

    /**
     * Creates a node for object, attaches it to parent and gives it the icon; it is returned so
     * callers can hang children below it.
     */
    private TreeItem<Object> prepareTreeItem(final Object object, final TreeItem<Object> parent, final Image icon) {
        final TreeItem<Object> objectNode = new TreeItem<>(object);
        parent.getChildren().add(objectNode);
        Node objectIcon = new ImageView(icon);
        objectNode.setGraphic(objectIcon);

        return objectNode;
    }

    /**
     * Columns are cleared first and added back below, so repeated loads keep exactly three
     * columns.
     */
    private void loadCategoryTableView(final Category category) {
        categoryChildrenTableView.getColumns().clear();

        final ObservableList<ObjectTableRow> data = FXCollections.observableArrayList();

        category.getChildren().forEach(subCategory -> {
            final Button button = prepareDeleteButton();
            final ObjectTableRow objectTableRow = new ObjectTableRow(button, subCategory);
            button.setOnMouseClicked(e -> {
                // A child is removed only after confirmation. The tab is refilled from the
                // category the controller returns, and the tree rebuild is queued for later.
                if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + subCategory.getName())) {
                    final Category updatedCategory = structureController.removeSubCategory(category, subCategory);
                    setCategory(updatedCategory);
                    Platform.runLater(this::loadStructureTreeView);
                }
            });

            data.add(objectTableRow);
        });

        // Same confirm, remove and reload flow as for sub-categories, applied to the category's
        // items.
        category.getItems().forEach(item -> {
            final Button button = prepareDeleteButton();
            final ObjectTableRow itemTableRow = new ObjectTableRow(button, item);
            button.setOnMouseClicked(e -> {
                if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + item.getName())) {
                    final Category updatedCategory = structureController.removeItem(category, item);
                    setCategory(updatedCategory);
                    Platform.runLater(this::loadStructureTreeView);
                }
            });

            data.add(itemTableRow);
        });

        // PropertyValueFactory finds getType, getName and getAction on ObjectTableRow by these
        // names.
        categoryChildrenTypeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));
        categoryChildrenNameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        categoryChildrenActionColumn.setCellValueFactory(new PropertyValueFactory<>("action"));

        categoryChildrenTableView.getColumns().addAll(categoryChildrenTypeColumn, categoryChildrenNameColumn, categoryChildrenActionColumn);
        categoryChildrenTableView.setItems(data);

        // A double click opens the selected row's object in its own tab; single clicks only
        // select.
        categoryChildrenTableView.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2) {

                // Returns when no row is selected.
                if (categoryChildrenTableView.getSelectionModel().getSelectedItem() == null) { return; }

                final Object object =  categoryChildrenTableView.getSelectionModel().getSelectedItem().getObject();

                if (object instanceof Category) { setCategory((Category) object); }
                if (object instanceof Item) { setItem((Item) object); }
            }
        });
    }

    /**
     * There is no not-selected entry here: the box holds all categories and preselects the parent
     * the controller reports.
     */
    private void prepareItem(final Item item) {
        tabPane.getSelectionModel().select(1);

        itemNameTextField.setText(item.getName());
        itemDescriptionTextArea.setText(item.getDescription());

        final List<Category> allCategories = structureController.getAllCategories();

        itemParentComboBox.getItems().clear();
        itemParentComboBox.getItems().addAll(allCategories);

        final Category parentCategory = structureController.getItemParent(item);
        itemParentComboBox.getSelectionModel().select(parentCategory);

        itemColorPicker.setValue(Utils.parseColorToFX(item.getObjectInfo().getColor()));

        loadItemTableView(item);
    }

    /**
     * Lists the item's periods, each with a delete button; the table is rebuilt on every call.
     */
    private void loadItemTableView(final Item item) {
        itemChildrenTableView.getColumns().clear();

        final ObservableList<ObjectTableRow> data = FXCollections.observableArrayList();

        item.getPeriodList().forEach(period -> {
            final Button button = prepareDeleteButton();
            final ObjectTableRow objectTableRow = new ObjectTableRow(button, period);
            button.setOnMouseClicked(e -> {
                // After confirmation the period is removed, the tab is refilled from the item
                // the controller returns, and the tree rebuild is queued.
                if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + period.getName())) {
                    final Item updatedItem = structureController.removePeriod(item, period);
                    setItem(updatedItem);
                    Platform.runLater(this::loadStructureTreeView);
                }
            });

            data.add(objectTableRow);
        });

        itemChildrenTypeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));
        itemChildrenNameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        itemChildrenActionColumn.setCellValueFactory(new PropertyValueFactory<>("action"));

        itemChildrenTableView.getColumns().addAll(itemChildrenTypeColumn, itemChildrenNameColumn, itemChildrenActionColumn);
        itemChildrenTableView.setItems(data);

        // Rows in this table hold only periods, so a double click casts straight to Period and
        // opens it.
        itemChildrenTableView.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2 && itemChildrenTableView.getSelectionModel().getSelectedItem() != null) {
                setPeriod((Period) itemChildrenTableView.getSelectionModel().getSelectedItem().getObject());
            }
        });
    }

    /**
     * Stored date-times are cut to dates for the pickers; the time of day is not shown.
     */
    private void preparePeriod(final Period period) {
        tabPane.getSelectionModel().select(2);

        periodNameTextField.setText(period.getName());
        periodDescriptionTextArea.setText(period.getDescription());
        periodFromDatePicker.setValue(period.getFromDate().toLocalDate());
        periodToDatePicker.setValue(period.getToDate().toLocalDate());

        final List<Item> allItems = structureController.getAllItems();
        final Item parentItem = structureController.getPeriodParent(period);

        periodParentComboBox.getItems().clear();
        periodParentComboBox.getItems().addAll(allItems);
        periodParentComboBox.getSelectionModel().select(parentItem);
        periodColorPicker.setValue(Utils.parseColorToFX(period.getObjectInfo().getColor()));

        loadEventTableView(period);
    }

    /**
     * Lists the period's events in the period tab's table, each with a delete button.
     */
    private void loadEventTableView(final Period period) {
        periodChildrenTableView.getColumns().clear();

        final ObservableList<ObjectTableRow> data = FXCollections.observableArrayList();

        period.getEvents().forEach(event -> {
            final Button button = prepareDeleteButton();
            final ObjectTableRow objectTableRow = new ObjectTableRow(button, event);
            button.setOnMouseClicked(e -> {
                // After confirmation the event is removed, the tab is refilled from the period
                // the controller returns, and the tree rebuild is queued.
                if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + event.getName())) {
                    final Period updatedPeriod = structureController.removeEvent(period, event);
                    setPeriod(updatedPeriod);
                    Platform.runLater(this::loadStructureTreeView);
                }
            });

            data.add(objectTableRow);
        });

        periodChildrenTypeColumn.setCellValueFactory(new PropertyValueFactory<>("type"));
        periodChildrenNameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        periodChildrenActionColumn.setCellValueFactory(new PropertyValueFactory<>("action"));

        periodChildrenTableView.getColumns().addAll(periodChildrenTypeColumn, periodChildrenNameColumn, periodChildrenActionColumn);
        periodChildrenTableView.setItems(data);

        // A double click opens the selected event in the event tab.
        periodChildrenTableView.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2) {
                if (periodChildrenTableView.getSelectionModel().getSelectedItem() != null) {
                    setEvent((Event) periodChildrenTableView.getSelectionModel().getSelectedItem().getObject());
                }
            }
        });
    }

    /**
     * Fills the event tab. The repetition box lists every EventType constant in declaration order
     * and selects the event's own.
     */
    private void prepareEvent(final Event event) {
        tabPane.getSelectionModel().select(3);

        eventNameTextField.setText(event.getName());
        eventDescriptionTextArea.setText(event.getDescription());
        eventColorPicker.setValue(Utils.parseColorToFX(event.getObjectInfo().getColor()));
        eventFromDatePicker.setValue(event.getFromDate().toLocalDate());
        eventToDatePicker.setValue(event.getToDate().toLocalDate());

        eventRepetitionComboBox.getItems().clear();
        eventRepetitionComboBox.getItems().addAll(EventType.values());
        eventRepetitionComboBox.getSelectionModel().select(event.getEventType());

        eventPriorityComboBox.getItems().clear();
        eventPriorityComboBox.getItems().addAll(localization.getPriorityList());

        // The stored priority is an index into the localized list: a priority of 0 selects the
        // first entry.
        eventPriorityComboBox.getSelectionModel().select(event.getPriority().intValue());

        // As in the item and period tabs, the parent box holds all periods and preselects the one
        // the controller reports as the event's parent.
        final Period parentPeriod = structureController.getEventParent(event);
        final List<Period> periodList = structureController.getAllPeriods();

        eventParentComboBox.getItems().clear();
        eventParentComboBox.getItems().addAll(periodList);
        eventParentComboBox.getSelectionModel().select(parentPeriod);
    }
}
