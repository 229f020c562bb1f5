/*
 * Runs the slide-in pane that creates an item under a chosen category. initialize looks up the
 * shared beans, wires the two buttons and sets localized texts. setAnchorPane must run before show
 * or hide, since both move and toggle that pane. show reloads the categories and can preselect
 * one. The save button stores the item through StructureController, refreshes the main tree, and
 * closes the pane only when the name passes validation; closing clears the inputs.
 */
package uni.bc.planner.gui.controller.custom_panes.add_panes.impl;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

import uni.bc.planner.db.model.Category;
import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.controller.custom_panes.CustomPane;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.logic.validator.ObjectInputValidator;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

public class AddItemPaneController implements Initializable, CustomPane {

    @FXML protected Label parentCategoryLabel, itemNameLabel, itemDescriptionLabel, colorLabel;

    @FXML protected ComboBox<Category> itemCategoryComboBox;

    @FXML protected TextField itemNameTextField;

    @FXML protected TextArea itemDescriptionTextArea;

    @FXML protected ColorPicker itemColorPicker;

    @FXML protected Button saveItemButton, closeAddItemButton;

    private StructureController structureController;
    private MainPanelController mainPanelController;
    private LanguageLocalization localization;

    /**
     * Supplied through setAnchorPane, not FXML; show and hide dereference it, so it must be set
     * first.
     */
    private AnchorPane anchorPane;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Beans are fetched before initFxComponents because setLocalization there reads
        // localization.
        structureController = BeanUtil.getBean(StructureController.class);
        mainPanelController = BeanUtil.getBean(MainPanelController.class);
        localization = BeanUtil.getBean(LanguageLocalization.class);
        initFxComponents();
    }

    @Override
    public void show(Object object) {
        anchorPane.setVisible(true);
        FXMLUtils.translateTransitionYEvent(anchorPane, true, 0);
        loadCategoryComboBox();
        // instanceof is false for null and for non-category arguments, so the first category
        // chosen by loadCategoryComboBox stays selected.
        if (object instanceof Category)
            itemCategoryComboBox.getSelectionModel().select((Category) object);
    }

    @Override
    public void hide() {
        reset();
        // Offsets the pane upward by its preferred height plus 5, so a prefHeight of 200 gives
        // -205.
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
        // With no categories loaded this is null and is handed to addItem unchanged.
        Category parentCategory = itemCategoryComboBox.getValue();
        String name = itemNameTextField.getText();
        String description = itemDescriptionTextArea.getText();
        ObjectInfo objectInfo = new ObjectInfo();

        // Only the color is filled into ObjectInfo, converted from the JavaFX Color to an AWT
        // color.
        objectInfo.setColor(Utils.parseColorToAWT(itemColorPicker.getValue()));

        // A refused name or ObjectInfo ends save without calling addItem.
        if (!ObjectInputValidator.isObjectValid(ObjectType.ITEM, name, objectInfo))
            return;

        structureController.addItem(name, description, parentCategory, objectInfo);
    }

    private void initFxComponents(){
        closeAddItemButton.setOnMouseClicked(e -> hide());

        saveItemButton.setOnMouseClicked(e -> {
            // The tree is refreshed after save so a new item shows up before the pane closes. A
            // refused name keeps the pane open with what was typed.
            save();
            // Runs even when save returned early, so a refused input still refreshes the tree.
            mainPanelController.updateTreeView();
            if (ObjectInputValidator.isNameValid(itemNameTextField.getText()))
                hide();
        });

        setLocalization();
    }

    /**
     * Called only from initFxComponents, so texts are fixed when the pane is initialized.
     */
    private void setLocalization() {
        this.saveItemButton.setText(localization.getAddLabel());
        this.itemNameTextField.setPromptText(localization.getNewNamePrompt());
        this.itemDescriptionTextArea.setPromptText(localization.getNewItemDescriptionPrompt());

        this.parentCategoryLabel.setText(localization.getCategoryLabel());
        this.itemNameLabel.setText(localization.getNameLabel());
        this.itemDescriptionLabel.setText(localization.getDescriptionLabel());
        this.colorLabel.setText(localization.getColorLabel());
    }

    private void reset() {
        itemNameTextField.setText("");
        itemDescriptionTextArea.setText("");
        // The category combo is not reset here because show refills it on every opening.
        itemColorPicker.setValue(Color.GREENYELLOW);
    }

    private void loadCategoryComboBox() {
        List<Category> categories = structureController.getAllCategories();
        // Clearing first keeps repeated show calls from duplicating categories.
        this.itemCategoryComboBox.getItems().clear();
        categories.forEach(category -> itemCategoryComboBox.getItems().add(category));
        // On an empty list nothing is selected and getValue in save returns null.
        this.itemCategoryComboBox.getSelectionModel().selectFirst();
    }

}
