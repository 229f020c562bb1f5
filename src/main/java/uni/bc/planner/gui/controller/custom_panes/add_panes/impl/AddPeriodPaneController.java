/*
 * Runs the slide-in pane that creates a period under a chosen item. initialize fetches the shared
 * beans, wires the buttons, fills the item list and sets localized texts; setAnchorPane must be
 * called before show or hide. The save button first checks that the name is filled, then builds a
 * Period and an ObjectInfo, stores them through StructureController, adds the period to the main
 * panel filter, refreshes the tree and hides the pane. Hiding clears every input and the error
 * mark.
 */
package uni.bc.planner.gui.controller.custom_panes.add_panes.impl;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.gui.controller.custom_panes.CustomPane;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

public class AddPeriodPaneController implements Initializable, CustomPane {

    @FXML protected Label startDateLabel, endDateLabel, nameLabel, descriptionLabel;

    @FXML protected DatePicker periodStartDate, periodEndDate;

    @FXML protected TextArea descriptionTextArea;

    @FXML protected TextField nameTextField;

    @FXML protected Button closeAddPeriodButton, savePeriodButton;

    @FXML protected ColorPicker periodColorPicker;

    @FXML protected ComboBox<Item> itemComboBox;

    private StructureController structureController;
    private MainPanelController mainPanelController;
    private LanguageLocalization localization;

    /**
     * Set by setAnchorPane and used by show and hide, so it has to be set before either runs.
     */
    private AnchorPane anchorPane;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        structureController = BeanUtil.getBean(StructureController.class);
        mainPanelController = BeanUtil.getBean(MainPanelController.class);
        localization = BeanUtil.getBean(LanguageLocalization.class);
        initFxComponents();
    }

    @Override
    public void show(Object object) {
        anchorPane.setVisible(true);
        FXMLUtils.translateTransitionYEvent(anchorPane, true, 0);
        loadItemComboBox();
        // A null or non-item argument keeps the first item that loadItemComboBox selected.
        if (object instanceof Item)
            itemComboBox.getSelectionModel().select((Item) object);
    }

    @Override
    public void hide() {
        reset();
        // Moves the pane up by its preferred height plus 5, e.g. -205 for a prefHeight of 200.
        FXMLUtils.translateTransitionYEvent(anchorPane, true, -(anchorPane.prefHeightProperty().doubleValue() + 5));
        this.anchorPane.setVisible(false);
    }

    @Override
    public void setAnchorPane(AnchorPane anchorPane) {
        this.anchorPane = anchorPane;
        this.anchorPane.setVisible(false);
    }

    @Override
    public void save() {
        Period period = new Period();
        period.setName(nameTextField.getText());
        period.setDescription(descriptionTextArea.getText());

        // A picked date becomes midnight of that day, while an empty picker falls back to the
        // current moment, time of day included.
        LocalDateTime startDate = periodStartDate.getValue() != null ? periodStartDate.getValue().atStartOfDay() : LocalDateTime.now();
        period.setFromDate(startDate);

        LocalDateTime endDate = periodEndDate.getValue() != null ? periodEndDate.getValue().atStartOfDay() : LocalDateTime.now();
        period.setToDate(endDate);

        ObjectInfo objectInfo = new ObjectInfo();

        Color color = periodColorPicker.getValue();
        objectInfo.setColor(Utils.parseColorToAWT(color));

        Item parentItem = itemComboBox.getValue();
        // parentItem is null when the item list is empty and is passed on unchanged.
        structureController.addPeriod(parentItem, period, objectInfo);

        // Called after addPeriod so the main panel's filter also covers the newly stored period.
        mainPanelController.addNewPeriodToFilter(period);
    }

    private void initFxComponents(){
        savePeriodButton.setOnMouseClicked(e -> {
            // An empty name stops here, leaving the pane open with the field marked and nothing
            // saved.
            if (!validate())
                return;
            save();
            mainPanelController.updateTreeView();
            hide();
        });

        closeAddPeriodButton.setOnMouseClicked(e -> hide());

        // Fills the list once at initialization; show reloads it on every opening.
        loadItemComboBox();

        setLocalization();
    }

    private void setLocalization() {
        this.savePeriodButton.setText(localization.getAddLabel());
        this.nameTextField.setPromptText(localization.getNewNamePrompt());
        this.descriptionTextArea.setPromptText(localization.getNewPeriodDescriptionPrompt());

        this.nameLabel.setText(localization.getNameLabel());
        this.descriptionLabel.setText(localization.getDescriptionLabel());
        this.startDateLabel.setText(localization.getFromLabel());
        this.endDateLabel.setText(localization.getToLabel());
    }

    private boolean validate() {
        // Only an empty string fails, so a name of spaces counts as filled.
        boolean isNameFilled = !nameTextField.getText().isEmpty();
        FXMLUtils.setInputValidation(nameTextField, isNameFilled);

        return isNameFilled;
    }

    private void reset() {
        // Clears any error mark so a reopened pane does not show the previous refusal.
        FXMLUtils.setInputValidation(nameTextField, true);
        descriptionTextArea.setText("");
        nameTextField.setText("");
        // Null dates make the next save fall back to the current moment unless the user picks new
        // ones.
        periodStartDate.setValue(null);
        periodEndDate.setValue(null);
        periodColorPicker.setValue(Color.GREENYELLOW);
    }

    private void loadItemComboBox() {
        itemComboBox.getItems().clear();
        structureController.getAllItems().forEach(item -> itemComboBox.getItems().add(item));
        itemComboBox.getSelectionModel().selectFirst();
    }

}
