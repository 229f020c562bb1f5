/*
 * Drives the planner's main window. It builds a tree of categories, items and periods, and feeds
 * two period lists to the shared CalendarPane: menuFilter, which the tree icons narrow, and
 * fulltextFilter, which holds cloned periods whose events passed the search text, priority and
 * date filters. It also moves the calendar between year and month views and steps through years
 * and months. The FXML loader calls initialize, which fills menuFilter, loads the four add panes,
 * builds the range buttons and draws the calendar, and defers the tree. prepareListeners must then
 * be called with a stage that already has a scene. refresh resets menuFilter to all periods and
 * redraws both the tree and the calendar.
 */
package uni.bc.planner.gui.controller.mainpanel;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.container.CalendarPane;
import uni.bc.planner.gui.controller.custom_panes.add_panes.impl.AddCategoryPaneController;
import uni.bc.planner.gui.controller.custom_panes.add_panes.impl.AddEventPaneController;
import uni.bc.planner.gui.controller.custom_panes.add_panes.impl.AddItemPaneController;
import uni.bc.planner.gui.controller.custom_panes.add_panes.impl.AddPeriodPaneController;
import uni.bc.planner.gui.controller.eventhandler.MainPanelEventHandlers;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.WindowService;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.FXMLUtils;

@Controller
public class MainPanelController implements Initializable {
    //**************************************logger***************************************************************
    private static Logger logger = LogManager.getLogger(MainPanelController.class);
    //**************************************controller***********************************************************
    @Autowired
    private StructureController structureController;
    @Autowired
    private CalendarPane calendarPane;
    @Autowired
    private LanguageLocalization localization;
    @Autowired
    private WindowService windowService;
    @Autowired
    private ComponentConstants componentConstants;
    //**************************************fx components********************************************************
    @FXML
    protected AnchorPane mainAnchorPane;
    @FXML
    protected AnchorPane leftAnchorPane;
    @FXML
    protected AnchorPane rightAnchorPane;
    @FXML
    protected Button addCategoryButton;
    @FXML
    protected Button addItemButton;
    @FXML
    protected Button addPeriodButton;
    @FXML
    protected Button addEventButton;
    @FXML
    protected Button addMenuButton;
    @FXML
    protected Button menuButton;
    @FXML
    protected Button settingsButton;
    @FXML
    protected Button removeYearButton;
    @FXML
    protected Button addYearButton;
    @FXML
    protected Button changeCalendarRange;
    @FXML
    protected HBox rangeButtonPane;
    @FXML
    protected VBox calendarContentBox;
    @FXML
    protected VBox addMenu;
    @FXML
    protected Label yearLabel;
    @FXML
    protected Label categoryLabel;
    @FXML
    protected SplitPane splitPane;
    @FXML
    protected ScrollPane calendarScrollPane;
    @FXML
    protected TreeTableView<Object> categoryTreeTableView;
    @FXML
    protected TreeTableColumn<Object, String> categoryColumn;
    @FXML
    protected Pane fullTextSearchPane;
    @FXML
    protected Button hideFullTextSearchButton;
    @FXML
    protected TextField fullTextSearchTextField;
    @FXML
    protected DatePicker fromDateFilterDatePicker;
    @FXML
    protected DatePicker toDateFilterDatePicker;
    @FXML
    protected ComboBox<String> priorityFilterComboBox;
    @FXML
    protected Label priorityFilterLabel;
    @FXML
    protected VBox settingsPane;
    @FXML
    protected Button showSettingsButton;
    @FXML
    protected Button importDataButton;
    @FXML
    protected Button exportDataButton;
    //**************************************add panes controller*************************************************
    private AddCategoryPaneController addCategoryPaneController;
    private AddEventPaneController addEventPaneController;
    private AddPeriodPaneController addPeriodPaneController;
    private AddItemPaneController addItemPaneController;
    //**************************************private fields*******************************************************
    private List<Button> buttonRange = new ArrayList<>();
    /**
     * Periods the calendar shows by tree selection. It starts as every period, loses periods when
     * a tree icon marks its node as excluded, and regains them on the next click of that icon.
     * refresh replaces its whole content with all periods again.
     */
    private List<Period> menuFilter = new ArrayList<>();
    /**
     * Cloned periods whose event lists keep only the events that pass the filters. Each
     * triggerFilter run rebuilds it from empty, and toggling the search pane with Ctrl+F empties
     * it.
     */
    private List<Period> fulltextFilter = new ArrayList<>();
    //**************************************state values*********************************************************
    private boolean isCollapsedSideBar;
    private boolean isAddMenuCollapsed;
    /**
     * True while the add menu is hidden. handleAddMenuButtonEvent flips it after each slide, and
     * the settings handler reads it to close an open add menu first.
     */
    private boolean isYearRangeCalendar;
    /**
     * currentMonth is 1-based (1 to 12, from getMonthValue). Together with currentYear it picks
     * the month view and the day-button count, and the previous and next handlers wrap it across
     * year ends.
     */
    private int currentMonth = LocalDateTime.now().getMonthValue();
    private int currentYear = LocalDateTime.now().getYear();

    /**
     * Method that run after MainPanel is initialized.
     *
     * @param location URL
     * @param resources ResourceBundle
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Must run before initFXComponents, because generateCalendarView passes menuFilter to the
        // calendar and setupLocalization reads isYearRangeCalendar, both set here.
        initVariables();
        initFXComponents();
        // The tree is built later on the JavaFX application thread, after initialize has returned.
        Platform.runLater(this::updateTreeView);
    }

    public void editPeriod(Period period) {
        // The four edit methods differ only in the ObjectType they hand to FXMLUtils along with
        // the object.
        FXMLUtils.showEditObjectPane(getClass(), ObjectType.PERIOD, period);
    }

    public void editEvent(Event event) {
        FXMLUtils.showEditObjectPane(getClass(), ObjectType.EVENT, event);
    }

    public void editItem(Item item) {
        FXMLUtils.showEditObjectPane(getClass(), ObjectType.ITEM, item);
    }

    public void editCategory(Category category) {
        FXMLUtils.showEditObjectPane(getClass(), ObjectType.CATEGORY, category);
    }

    /**
     * Method for refresh main content by new structure data.
     */
    public void refresh() {
        // Resetting to every period drops any exclusions made with tree icons. This matches the
        // tree, because updateTreeView builds new nodes without the active-filter style.
        // fulltextFilter is left as it is.
        menuFilter.clear();
        menuFilter.addAll(structureController.getAllPeriods());
        updateTreeView();
        updateCalendar();
    }

    public void addNewPeriodToFilter(Period period) {
        // Appended without a duplicate check. A later refresh replaces the list anyway.
        menuFilter.add(period);
    }

    /**
     * Method for refresh only calendar, without changes on structure.
     */
    public void updateCalendar() {
        // Redraws only. The tree is not rebuilt and menuFilter is not reset.
        calendarPane.refresh(isYearRangeCalendar, currentYear, currentMonth, menuFilter, fulltextFilter);
    }

    /**
     * Method sets listeners on width changes of main stage, on filter components and on key presses.
     *
     * @param stage Stage
     */
    public void prepareListeners(Stage stage) {
        // The stage must already hold a scene, because its key handler is installed below. Call
        // this after initialize.
        windowService.setMainWindow(stage);
        windowService.setResizePolicy(!componentConstants.getFixedSize());
        // Every change of window width rebuilds all range buttons.
        stage.widthProperty().addListener(o -> generateButtonRange());
        fromDateFilterDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> triggerFilter());
        toDateFilterDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> triggerFilter());
        priorityFilterComboBox.valueProperty().addListener((observable, oldValue, newValue) -> triggerFilter());
        fullTextSearchTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            fullTextSearchTextField.setText(newValue);
            // The filter runs only once the text is longer than MINIMUM_FULLTEXT_FILLED_CHARS, so
            // shorter text does not start a filter run.
            if (newValue.length() > Constants.MINIMUM_FULLTEXT_FILLED_CHARS) {
                triggerFilter();
            }
        });
        stage.getScene().setOnKeyPressed(event -> {
            if (event.isControlDown() && event.getCode() == KeyCode.F) {
                // A translateY at or above zero counts as the pane being shown. In that case it
                // slides away, focus moves to the calendar and the text is cleared; otherwise it
                // slides in and the field gets focus. Both branches empty fulltextFilter and call
                // refresh, so the calendar drops any earlier search result.
                if (fullTextSearchPane.getTranslateY() >= 0) {
                    FXMLUtils.translateTransitionYEvent(fullTextSearchPane, true, Constants.HIDE_FULLTEXT_TRANSLATION_Y);
                    calendarPane.requestFocus();
                    fullTextSearchTextField.setText("");
                    fulltextFilter.clear();
                    refresh();
                } else {
                    FXMLUtils.translateTransitionYEvent(fullTextSearchPane, true, Constants.SHOW_TRANSLATION);
                    fullTextSearchTextField.requestFocus();
                    fulltextFilter.clear();
                    refresh();
                }
            }
        });
    }

    /**
     * Method that update TreeView with current data from structure.
     *
     */
    public void updateTreeView() {
        // Each call creates a new root, so the old TreeItems and their icon styles are discarded.
        // The root's "Name" value is hidden by setShowRoot(false).
        TreeItem<Object> menuTreeRoot = new TreeItem<>("Name");
        menuTreeRoot.setExpanded(true);
        ObservableList<TreeItem<Object>> dummyChildren = menuTreeRoot.getChildren();
        structureController.findTopCategories().forEach(obj -> {
            TreeItem<Object> category = new TreeItem<>(obj);
            // Top-level icons are built straight from the path string, while deeper nodes go
            // through prepareTreeItem. Both attach the same filter toggle to the icon.
            Node categoryIcon = new ImageView(CssConstants.CATEGORY_ICON_PATH);
            category.setGraphic(categoryIcon);
            dummyChildren.add(category);
            createTreeItemFilterEvent(categoryIcon, category);
            handleCategoryItem(category, obj);
        });
        // The cell factory is set again on every update. A cell's text comes from its row's
        // TreeItem value, not from the item argument.
        categoryColumn.setCellFactory(new Callback<TreeTableColumn<Object, String>, TreeTableCell<Object, String>>() {
            @Override
            public TreeTableCell<Object, String> call(TreeTableColumn<Object, String> param) {
                return new TreeTableCell<Object, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!empty) {
                            if (getTreeTableRow().getTreeItem() != null) {
                                Object obj = getTreeTableRow().getTreeItem().getValue();
                                setTooltip(new Tooltip(getObjectDescription(obj)));
                                // Each non-empty update creates a fresh tooltip and context menu
                                // bound to that row's object.
                                contextMenuProperty().set(getNewContextMenu(obj));
                                setText(obj.toString());
                            }
                        } else {
                            // Empty cells must clear their text, tooltip and menu, or reused cells
                            // keep showing and acting on stale objects.
                            setText(null);
                            setTooltip(null);
                            setContextMenu(null);
                        }
                    }
                };
            }
        });
        // The columns are cleared first, so repeated updates leave categoryColumn in the table
        // only once.
        categoryTreeTableView.getColumns().clear();
        categoryTreeTableView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);
        categoryTreeTableView.getColumns().add(categoryColumn);
        categoryTreeTableView.setRoot(menuTreeRoot);
        categoryTreeTableView.setShowRoot(false);
    }

    private void triggerFilter() {
        // Dates are read before refresh, which does not touch the pickers.
        LocalDate fromDate = fromDateFilterDatePicker.getValue();
        LocalDate toDate = toDateFilterDatePicker.getValue();
        // refresh resets menuFilter and rebuilds the tree, so tree-icon exclusions are gone before
        // the calendar is drawn at the end.
        refresh();
        fulltextFilter.clear();
        // Every item starts as a candidate. Only when the search text passes the length threshold
        // is the list cut down to the matching items.
        List<Item> allItems = structureController.getAllItems();
        if (fullTextSearchTextField.getText().length() > Constants.MINIMUM_FULLTEXT_FILLED_CHARS) {
            List<Object> foundObjects = structureController.searchTerm(fullTextSearchTextField.getText());
            List<Item> filteredItems = new ArrayList<>();
            for (Object object : foundObjects) {
                if (object instanceof Category) {
                    // A matching category contributes every item beneath it, and a matching item
                    // contributes itself. Other result types are ignored.
                    List<Item> items = structureController.recursiveReceiveItemsFromCategory((Category) object);
                    filteredItems.addAll(items);
                }
                if (object instanceof Item) {
                    filteredItems.add((Item) object);
                }
            }
            // Items are compared by id, not by reference, so search results that are different
            // instances still match.
            allItems.removeIf(item -> filteredItems.stream()
                    .noneMatch(filteredItem -> item.getId().equals(filteredItem.getId())));
        }
        for (Item item: allItems) {
            List<Period> periods = item.getPeriodList();
            periods.forEach(period -> {
                try {
                    // The events are copied before the clone's list is cleared, so the loop still
                    // has them even if the clone shares its list with the original.
                    List<Event> events = new ArrayList<>(period.getEvents());
                    Period copiedPeriod = period.clone();
                    copiedPeriod.getEvents().clear();
                    for (Event e : events) {
                        // The selected combo index is compared directly with the event priority,
                        // so the order of localization.getPriorityList must match the priority
                        // numbers. For example, selecting the third entry (index 2) keeps events
                        // with priority 2. Index -1 means nothing is selected, and every priority
                        // passes.
                        if (e.getPriority() == priorityFilterComboBox.getSelectionModel().getSelectedIndex()
                                || priorityFilterComboBox.getSelectionModel().getSelectedIndex() == -1) {
                            // Both chosen days are included. With from 2024-03-01 and to
                            // 2024-03-10, an event from 2024-03-01T00:00 to 2024-03-10T23:59:59 is
                            // kept.
                            if (toDate != null && fromDate != null) {
                                if (!e.getFromDate().isBefore(fromDate.atStartOfDay())
                                        && e.getToDate().isBefore(toDate.plusDays(1).atStartOfDay())) {
                                    copiedPeriod.getEvents().add(e);
                                }
                            } else {
                                // With only a from date, events starting at or after midnight of
                                // that day are kept. continue moves to the next event, so the
                                // later branches cannot add it again.
                                if (fromDate != null) {
                                    if (!e.getFromDate().isBefore(fromDate.atStartOfDay())) {
                                        copiedPeriod.getEvents().add(e);
                                    }
                                    continue;
                                }
                                if (toDate != null) {
                                    // With only a to date, an event is kept if it ends before the
                                    // following midnight. For toDate 2024-03-10 that means an end
                                    // up to 2024-03-10T23:59:59.
                                    if (e.getToDate().isBefore(toDate.plusDays(1).atStartOfDay())) {
                                        copiedPeriod.getEvents().add(e);
                                    }
                                    continue;
                                }
                                // With no dates chosen, every event that passed the priority check
                                // is kept.
                                copiedPeriod.getEvents().add(e);
                            }
                        }
                    }
                    // Each period of each remaining item is added, even when no events are left in
                    // it.
                    fulltextFilter.add(copiedPeriod);
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the failure is logged and that period is left out of
                    // fulltextFilter.
                    logger.error("Could not clone period " + period.toString(), e);
                }
            });
        }
        // This is the same call as updateCalendar, now with the rebuilt fulltextFilter.
        calendarPane.refresh(isYearRangeCalendar, currentYear, currentMonth, menuFilter, fulltextFilter);
    }

    /**
     * Method that initialize state values on zero level.
     */
    private void initVariables() {
        // Every period starts out in the filter, so the first calendar shows everything before any
        // tree icon is clicked.
        menuFilter.addAll(structureController.getAllPeriods());
        isCollapsedSideBar = false;
        isAddMenuCollapsed = true;
        // The window opens in year view, and the add menu starts hidden.
        isYearRangeCalendar = true;
        // Replaces the list created at declaration with a new empty one.
        buttonRange = new ArrayList<>();
    }

    /**
     * Method initialize program on zero level - button, views.
     */
    private void initFXComponents() {
        // preparePanes loads the add panes and fills the priority combo before the buttons are
        // wired. The calendar is then drawn, and labels are localized last.
        preparePanes();
        prepareButtons();
        generateCalendarView();
        setupLocalization();
    }

    private void setupLocalization() {
        showSettingsButton.setText(localization.getSettingsHeader());
        priorityFilterLabel.setText(localization.getPriorityLabel());
        categoryLabel.setText(localization.getCategoryLabel());
        addCategoryButton.setText(localization.getCategoryLabel());
        addItemButton.setText(localization.getItemLabel());
        addPeriodButton.setText(localization.getPeriodLabel());
        addEventButton.setText(localization.getEventLabel());
        // The range button shows the name of the current mode.
        String changeCalendarRangeLabel = isYearRangeCalendar ? localization.getYearLabel() : localization.getMonthLabel();
        changeCalendarRange.setText(changeCalendarRangeLabel);
    }

    /**
     * Method prepare default structure of sidebar. Add subpanels for all object types handled by these panels.
     * Also create base pane structures.
     */
    private void preparePanes() {
        try {
            // A failure to load any add pane is fatal. It is logged, then rethrown as a
            // RuntimeException that aborts initialize.
            initAddPanes();
        } catch (IOException e) {
            logger.error("Could not load custom panes!");
            throw new RuntimeException("Could not load custom panes!", e);
        }
        // The priority combo is refilled and both date pickers are cleared.
        resetFilterPane();
        rangeButtonPane.setFillHeight(true);
        calendarScrollPane.setFitToWidth(true);
        calendarScrollPane.setFitToHeight(true);
        // The bar of range buttons follows the width of the calendar scroll pane.
        rangeButtonPane.prefWidthProperty().bind(calendarScrollPane.widthProperty());
        rangeButtonPane.setPadding(CssConstants.CALENDAR_INSETS);
        rangeButtonPane.setMaxWidth(Double.MAX_VALUE);
        rangeButtonPane.setSpacing(0);
        // The outer scroll pane always shows a horizontal bar and never a vertical one.
        calendarScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
        calendarScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // An inner scroll pane without bars wraps calendarPane and is placed in
        // calendarContentBox.
        ScrollPane calendarContextScrollPane = new ScrollPane();
        calendarContextScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        calendarContextScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        calendarContextScrollPane.setPadding(CssConstants.CALENDAR_SCROLL_PANE_INSETS);
        calendarContextScrollPane.setContent(calendarPane);
        calendarContentBox.getChildren().add(calendarContextScrollPane);
        // currentYear is set again from today's date, and the year label shows it.
        currentYear = LocalDate.now().getYear();
        yearLabel.setText(String.valueOf(currentYear));
        // Uses rangeButtonPane's preferred width at this moment. The binding at the end of this
        // method then ties the preferred width to calendarContentBox.
        calendarPane.setMinWidth(rangeButtonPane.getPrefWidth());
        calendarPane.setPrefWidth(rangeButtonPane.getPrefWidth());
        calendarPane.setMaxWidth(rangeButtonPane.getMaxWidth());
        calendarPane.setMaxWidth(Double.MAX_VALUE);
        calendarContentBox.setFillWidth(true);
        calendarPane.prefWidthProperty().bind(calendarContentBox.widthProperty());
        calendarPane.prefHeightProperty().bind(calendarContentBox.heightProperty());
    }

    private void resetFilterPane() {
        priorityFilterComboBox.getItems().clear();
        // The order of this list defines the priority indices that triggerFilter compares with
        // event priorities.
        priorityFilterComboBox.getItems().addAll(localization.getPriorityList());
        toDateFilterDatePicker.setValue(null);
        fromDateFilterDatePicker.setValue(null);
    }

    /**
     * Method prepare all panels to work.
     *
     * @throws IOException exception
     */
    private void initAddPanes() throws IOException {
        // The four add panes are loaded from classpath FXML. Any load failure propagates as an
        // IOException to preparePanes.
        prepareAddPane(ObjectType.CATEGORY, "/gui/fxml/add_panes/addCategoryPane.fxml");
        prepareAddPane(ObjectType.ITEM, "/gui/fxml/add_panes/addItemPane.fxml");
        prepareAddPane(ObjectType.PERIOD, "/gui/fxml/add_panes/addPeriodPane.fxml");
        prepareAddPane(ObjectType.EVENT, "/gui/fxml/add_panes/addEventPane.fxml");
    }

    /**
     * Method that prepare pane by fxml file to work properly.
     *
     * @param objectType object for what the pane was made
     * @param fxmlPath path to object fxml
     * @throws IOException exception
     */
    private void prepareAddPane(ObjectType objectType, String fxmlPath) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlPath));
        // load must come before getController, because the controller exists only after loading.
        AnchorPane addPane = loader.load();
        switch (objectType) {
            case EVENT:
                addEventPaneController = loader.getController();
                addEventPaneController.setAnchorPane(addPane);
                break;

            case CATEGORY:
                addCategoryPaneController = loader.getController();
                addCategoryPaneController.setAnchorPane(addPane);
                break;

            case ITEM:
                addItemPaneController = loader.getController();
                addItemPaneController.setAnchorPane(addPane);
                break;

            case PERIOD:
                addPeriodPaneController = loader.getController();
                addPeriodPaneController.setAnchorPane(addPane);
                break;
            // Any other ObjectType ends initialization with a RuntimeException.
            default:
                throw new RuntimeException("Could not prepare Add panes!");
        }
        setUpLeftInnerAnchorPane(addPane);
    }

    /**
     * Method that add secondaryPane to OuterAnchor Pane and bind its width and height to ancestor anchor pane.
     *
     * @param addPane Pane
     */
    private void setUpLeftInnerAnchorPane(AnchorPane addPane) {
        addPane.prefWidthProperty().bind(leftAnchorPane.prefWidthProperty());
        addPane.prefHeightProperty().bind(leftAnchorPane.prefHeightProperty());
        // Shifts the pane up by the left pane's preferred height plus 5, so it starts just above
        // the visible area. The offset is computed once and is not bound, so later resizes do not
        // change it.
        addPane.setTranslateY(-(leftAnchorPane.prefHeightProperty().doubleValue() + 5));
        // All four add panes are stacked as children of leftAnchorPane.
        leftAnchorPane.getChildren().add(addPane);
    }

    /**
     * Method that prepare all button actions on the main panel.
     */
    private void prepareButtonActions() {
        menuButton.setOnMouseClicked(e -> handleMenuButtonEvent());
        settingsButton.setOnMouseClicked(e -> handleSettingsButtonEvent());
        addMenuButton.setOnMouseClicked(e -> handleAddMenuButtonEvent());
        changeCalendarRange.setOnMouseClicked(e -> changeCalendarRange());
        // Each add button passes whatever value the selected tree row holds, of any type, or null
        // when nothing is selected.
        addEventButton.setOnMouseClicked(e -> addEventPaneController.show(getSelectedPeriodFromMenu()));
        addPeriodButton.setOnMouseClicked(e -> addPeriodPaneController.show(getSelectedItemFromMenu()));
        addItemButton.setOnMouseClicked(e -> addItemPaneController.show(getSelectedCategoryFromMenu()));
        addCategoryButton.setOnMouseClicked(e -> addCategoryPaneController.show(getSelectedCategoryFromMenu()));
        removeYearButton.setOnMouseClicked(e -> subtractDateButtonEvent());
        addYearButton.setOnMouseClicked(e -> incrementDateButtonEvent());
        // Unlike the Ctrl+F hide branch, this leaves fulltextFilter and the calendar as they are.
        hideFullTextSearchButton.setOnMouseClicked(e -> {
            FXMLUtils.translateTransitionYEvent(fullTextSearchPane, true, Constants.HIDE_FULLTEXT_TRANSLATION_Y);
            calendarPane.requestFocus();
            fullTextSearchTextField.setText("");
        });
        showSettingsButton.setOnMouseClicked(e -> showSettingsPane());
        importDataButton.setOnMouseClicked(e -> showImportPane());
        exportDataButton.setOnMouseClicked(e -> showExportPane());
    }

    private void showExportPane() {
        // true opens the backup dialog for export, and false opens it for import.
        FXMLUtils.showBackupDialog(getClass(), true);
    }

    private void showImportPane() {
        FXMLUtils.showBackupDialog(getClass(), false);
    }

    private void showSettingsPane() {
        FXMLUtils.showSettingsPane(getClass());
    }

    /**
     * Method for get right mouse click on tree item context menu.
     *
     * @param menuObject Object
     * @return new context menu for menu object
     */
    private ContextMenu getNewContextMenu(Object menuObject) {
        ContextMenu treeItemContextMenu = new ContextMenu();
        MenuItem delete = new MenuItem(localization.getDeleteLabel());
        MenuItem edit = new MenuItem(localization.getEditLabel());
        // Both handlers capture the object for which this menu was built.
        delete.setOnAction(e -> removeMenuObject(menuObject));
        edit.setOnAction(e -> editMenuObject(menuObject));
        treeItemContextMenu.getItems()
                .addAll(delete, edit);
        return treeItemContextMenu;
    }

    /**
     * Method that calls edit method of object.
     *
     * @param object Object
     */
    private void editMenuObject(Object object) {
        // No branch handles Event, since the tree holds only categories, items and periods.
        // refresh afterwards redraws the tree and calendar.
        if (object instanceof Category) {
            editCategory((Category) object);
        }
        if (object instanceof Item) {
            editItem((Item) object);
        }
        if (object instanceof Period) {
            editPeriod((Period) object);
        }
        refresh();
    }

    /**
     * Method for remove object of any type from model.
     *
     * @param object Object
     */
    private void removeMenuObject(Object object) {
        if (object instanceof Category) {
            // Collects the periods of the category's direct items only. The refresh at the end
            // repopulates menuFilter from the structure in any case.
            List<Period> removedPeriods = new ArrayList<>();
            ((Category) object).getItems().forEach(i -> removedPeriods.addAll(i.getPeriodList()));
            menuFilter.removeAll(removedPeriods);
            structureController.removeCategory((Category) object);
        }
        if (object instanceof Item) {
            menuFilter.removeAll(((Item) object).getPeriodList());
            // The parent is looked up before removal, because removeItem needs it.
            Category parentCategory = structureController.getItemParent((Item) object);
            structureController.removeItem(parentCategory, (Item) object);
        }
        if (object instanceof Period) {
            menuFilter.remove(object);
            Item parentItem = structureController.getPeriodParent((Period) object);
            structureController.removePeriod(parentItem, (Period) object);
        }
        refresh();
    }

    /**
     * Method that create item and subitem by menu fixed structure.
     *
     * @param categoryItem parent Item tree
     * @param category category of new tree item
     */
    private void handleCategoryItem(TreeItem<Object> categoryItem, Category category) {
        // Recursion is depth first, with subcategories placed before items. Periods are leaves,
        // and events never appear in the tree.
        for (Category subCategory : category.getChildren()) {
            TreeItem<Object> item = prepareTreeItem(subCategory, categoryItem, CssConstants.CATEGORY_ICON_PATH);
            handleCategoryItem(item, subCategory);
        }
        for (Item item : category.getItems()) {
            TreeItem<Object> itemNode = prepareTreeItem(item, categoryItem, CssConstants.ITEM_ICON_PATH);
            List<Period> periodList = item.getPeriodList();
            for (Period period : periodList) {
                prepareTreeItem(period, itemNode, CssConstants.PERIOD_ICON_PATH);
            }
        }
    }

    /**
     * Method that add item to menuTree.
     *
     * @param object item
     * @param parent parent of new tree item
     * @param imagePath path to menu object item icon
     * @return new TreeItem<Object>
     */
    private TreeItem<Object> prepareTreeItem(Object object, TreeItem<Object> parent, String imagePath) {
        TreeItem<Object> item = new TreeItem<>(object);
        parent.getChildren().add(item);
        // Each node gets its own ImageView, since a JavaFX Node can have only one parent.
        Node iconNode = new ImageView(new Image(imagePath));
        item.setGraphic(iconNode);
        createTreeItemFilterEvent(iconNode, item);
        return item;
    }

    /**
     * Method that set on click action to icons in menu.
     *
     * @param iconItem icon of categoryItem
     * @param item that need to be add to calendar
     */
    private void createTreeItemFilterEvent(Node iconItem, TreeItem<Object> item) {
        iconItem.setOnMouseClicked(e -> {
            // The clicked node is wrapped in a one-element list, and the calendar is redrawn after
            // the toggle.
            changeStyleOfFilteredItems(Collections.singletonList(item));
            updateCalendar();
        });
    }

    /**
     * Method toggles active filter style of items and adds or removes their periods from the menu filter.
     *
     * @param itemList List<TreeItem<Object>>
     */
    private void changeStyleOfFilteredItems(List<TreeItem<Object>> itemList) {
        for (TreeItem<Object> item : itemList) {
            // The active-filter style class on a node's icon means the node is excluded, and its
            // periods are out of menuFilter.
            if (item.getGraphic().getStyleClass().contains(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER)) {
                // Only the child entries that are still excluded are toggled, so they follow the
                // parent. A period already in menuFilter is not added again.
                if (item.getValue() instanceof Category) {
                    ((Category) item.getValue()).getItems().forEach(i -> i.getPeriodList().stream().filter(p -> !menuFilter.contains(p)).forEach(menuFilter::add));
                    changeStyleOfFilteredItems(item.getChildren().filtered(child -> child.getGraphic().getStyleClass().contains(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER)));
                } else if (item.getValue() instanceof Item) {
                    Item unselectedItem = (Item) item.getValue();
                    unselectedItem.getPeriodList().stream().filter(p -> !menuFilter.contains(p)).forEach(menuFilter::add);
                    changeStyleOfFilteredItems(item.getChildren().filtered(child -> child.getGraphic().getStyleClass().contains(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER)));
                } else if (!menuFilter.contains(item.getValue())) {
                    // A period node is re-added only if it is not already in the filter.
                    menuFilter.add((Period) item.getValue());
                }
                item.getGraphic().getStyleClass().remove(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER);
            } else {
                // Exclusion branch: the node's periods are removed, then only children not yet
                // marked are visited and marked. Example: a category holding item A with periods
                // p1 and p2 removes p1 and p2, recurses into A and then into p1 and p2, and marks
                // all four icons.
                if (item.getValue() instanceof Category) {
                    ((Category) item.getValue()).getItems().forEach(i -> menuFilter.removeAll(i.getPeriodList()));
                    changeStyleOfFilteredItems(item.getChildren().filtered(child -> !child.getGraphic().getStyleClass().contains(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER)));
                } else if (item.getValue() instanceof Item) {
                    menuFilter.removeAll(((Item) item.getValue()).getPeriodList());
                    changeStyleOfFilteredItems(item.getChildren().filtered(child -> !child.getGraphic().getStyleClass().contains(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER)));
                } else {
                    // remove drops a single occurrence of the period.
                    menuFilter.remove(item.getValue());
                }
                item.getGraphic().getStyleClass().add(CssConstants.CLASS_ACTIVE_MENU_ITEM_FILTER);
            }
        }
    }

    /**
     * Method get object from selected menu item.
     *
     * @return Object category
     */
    private Object getSelectedCategoryFromMenu() {
        // All three selection getters are identical. Each returns the selected row's value
        // regardless of its type, or null when no row is selected.
        if (categoryTreeTableView.getSelectionModel().getSelectedItem() != null) {
            return categoryTreeTableView.getSelectionModel().getSelectedItem().getValue();
        }
        return null;
    }

    /**
     * Method get object from selected menu item.
     *
     * @return Object item
     */
    private Object getSelectedItemFromMenu() {
        if (categoryTreeTableView.getSelectionModel().getSelectedItem() != null) {
            return categoryTreeTableView.getSelectionModel().getSelectedItem().getValue();
        }
        return null;
    }

    /**
     * Method get object from selected menu item.
     *
     * @return Object period
     */
    private Object getSelectedPeriodFromMenu() {
        if (categoryTreeTableView.getSelectionModel().getSelectedItem() != null) {
            return categoryTreeTableView.getSelectionModel().getSelectedItem().getValue();
        }
        return null;
    }

    /**
     * Method that prepare default button range and set on action listeners to buttons.
     */
    private void prepareButtons() {
        // The range buttons are built before the handlers are wired.
        generateButtonRange();
        prepareButtonActions();
    }

    /**
     * Method that set calendar view by current date.
     */
    private void generateCalendarView() {
        if (calendarPane != null) {
            calendarPane.refresh(isYearRangeCalendar, currentYear, currentMonth, menuFilter, fulltextFilter);
        }
    }

    /**
     * Method that create range button for calendarPane in HBox.
     */
    private void generateButtonRange() {
        buttonRange.clear();
        rangeButtonPane.getChildren().clear();
        // Starts from the first day of the current month so the day count respects leap years. For
        // example, February 2024 gives 29 day buttons in month view.
        LocalDate selectedDate = LocalDate.of(currentYear, currentMonth, 1);
        int currentDayCount = selectedDate.getMonth().length(selectedDate.isLeapYear());
        int buttonCount = isYearRangeCalendar ? Constants.MONTH_COUNT : currentDayCount;
        for (int i = 1; i <= buttonCount; i++) {
            // Year view labels the buttons with localized month names, and month view uses day
            // numbers.
            String buttonValue = isYearRangeCalendar ? localization.getMonth(i) : String.valueOf(i);
            Button rangeButton = new Button(buttonValue);
            // Copied into a local variable so the click handler can capture the loop index.
            int monthNumber = i;
            rangeButton.getStyleClass().add("range-item-button");
            rangeButton.setPadding(CssConstants.CALENDAR_INSETS);
            rangeButton.setAlignment(Pos.CENTER);
            rangeButton.setMaxWidth(Double.MAX_VALUE);
            rangeButton.setPrefWidth(Constants.DEFAULT_MAIN_PANEL_COLUMN_WIDTH);
            rangeButton.setMinWidth(Constants.DEFAULT_MAIN_PANEL_COLUMN_WIDTH);
            buttonRange.add(rangeButton);
            rangeButton.setOnMouseClicked(e -> {
                // Only in year view does a click matter: it stores the chosen month and switches
                // to month view. Clicking a day button does nothing.
                if (isYearRangeCalendar) {
                    currentMonth = monthNumber;
                    changeCalendarRange();
                }
            });
            HBox.setHgrow(rangeButton, Priority.ALWAYS);
        }
        rangeButtonPane.getChildren().addAll(buttonRange);
        // Minimum bar width is the column width times the button count, so the buttons never
        // shrink below DEFAULT_MAIN_PANEL_COLUMN_WIDTH.
        int rangeButtonPaneWidth = Constants.DEFAULT_MAIN_PANEL_COLUMN_WIDTH * buttonCount;
        rangeButtonPane.setMinWidth(rangeButtonPaneWidth);
    }

    /**
     * Method that gets description of any menu object.
     *
     * @param object object itself
     * @return object description
     */
    private String getObjectDescription(Object object) {
        String description = null;
        if (object instanceof Category) {
            description = ((Category) object).getDescription();
        }
        if (object instanceof Item) {
            description = ((Item) object).getDescription();
        }
        if (object instanceof Period) {
            description = ((Period) object).getDescription();
        }
        // A null description, or an object of any other type, falls back to the localized
        // empty-description message.
        if (description == null) {
            description = localization.getMessageDescriptionIsEmpty();
        }
        return description;
    }

    /**
     * Method that changes one view of calendar to another.
     */
    private void changeCalendarRange() {
        // The mode flips first, and every step below reads the new mode.
        isYearRangeCalendar = !isYearRangeCalendar;
        String newRangeButtonText = isYearRangeCalendar ? localization.getYearLabel() : localization.getMonthLabel();
        changeCalendarRange.setText(newRangeButtonText);
        calendarScrollPane.setVvalue(0);
        calendarScrollPane.setHvalue(0);
        if (isYearRangeCalendar) {
            yearLabel.setText(currentYear + "");
        } else {
            yearLabel.setText(localization.getMonth(currentMonth));
        }
        // Both generateCalendarView and refresh draw the calendar. refresh also resets menuFilter
        // and rebuilds the tree.
        generateCalendarView();
        generateButtonRange();
        refresh();
    }

    /**
     * Method based on current status of side bar handle button event.
     */
    private void handleMenuButtonEvent() {
        // Ignores clicks while the button is disabled. The flag is set only around the rotation
        // call.
        if (menuButton.isDisable()) {
            return;
        }
        menuButton.setDisable(true);
        MainPanelEventHandlers.menuButtonRotation(splitPane, menuButton);
        isCollapsedSideBar = !isCollapsedSideBar;
        menuButton.setDisable(false);
    }

    /**
     * Method handle actions that need to be done when button is triggered.
     */
    private void handleSettingsButtonEvent() {
        // An open add menu is slid closed first.
        if (!isAddMenuCollapsed) {
            handleAddMenuButtonEvent();
        }
        MainPanelEventHandlers.settingsButtonEvent(splitPane, settingsPane, settingsButton);
        // Flips the same flag as the menu button does.
        isCollapsedSideBar = !isCollapsedSideBar;
    }

    /**
     * Method handle actions that need to be done when button is triggered.
     */
    private void handleAddMenuButtonEvent() {
        if (isAddMenuCollapsed) {
            // Opening slides the menu by the button height plus 10 upward, and closing by the menu
            // height plus 10 downward. The button sign shows the next action.
            FXMLUtils.translateTransitionYEvent(addMenu, true, -(addMenuButton.getHeight() + 10));
            addMenuButton.setText("-");
        } else {
            FXMLUtils.translateTransitionYEvent(addMenu, true, addMenu.getHeight() + 10);
            addMenuButton.setText("+");
        }
        // The flag flips only after the slide has started.
        isAddMenuCollapsed = !isAddMenuCollapsed;
    }

    /**
     * Subtract month or year by calendar status.
     */
    private void subtractDateButtonEvent() {
        // Scrolling returns to the top-left corner before the view changes.
        calendarScrollPane.setVvalue(0);
        calendarScrollPane.setHvalue(0);
        if (isYearRangeCalendar) {
            currentYear--;
            yearLabel.setText(currentYear + "");
            calendarPane.changeToYear(currentYear);
        } else {
            // Wraps January: currentMonth becomes 13 and the year drops, then the decrement below
            // gives 12, which is December of the previous year.
            if ((currentMonth - 1) < 1) {
                currentMonth = 13;
                currentYear--;
            }
            currentMonth--;
            yearLabel.setText(localization.getMonth(currentMonth));
            calendarPane.changeToMonth(currentMonth);
        }
        // The calendar and range buttons are rebuilt for the new date, and refresh redraws them
        // with menuFilter reset.
        generateCalendarView();
        generateButtonRange();
        refresh();
    }

    /**
     * Increment month or year by calendar status.
     */
    private void incrementDateButtonEvent() {
        calendarScrollPane.setVvalue(0);
        calendarScrollPane.setHvalue(0);
        if (isYearRangeCalendar) {
            currentYear++;
            yearLabel.setText(currentYear + "");
            calendarPane.changeToYear(currentYear);
        } else {
            // Wraps past the last month: currentMonth becomes 0 and the year rises, then the
            // increment below gives 1, which is January of the next year.
            if ((currentMonth + 1) > Constants.MONTH_COUNT) {
                currentMonth = 0;
                currentYear++;
            }
            currentMonth++;
            yearLabel.setText(localization.getMonth(currentMonth));
            calendarPane.changeToMonth(currentMonth);
        }
        generateCalendarView();
        generateButtonRange();
        refresh();
    }
}
