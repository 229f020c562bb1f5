/*
 * Runs the form for adding a category. It lists a placeholder plus every category from the
 * structure controller as possible parents. It then passes the typed name, description, chosen
 * parent and a white ObjectInfo to the structure controller's addCategory. initialize fetches the
 * structure controller, main panel and localization through BeanUtil, then wires the buttons and
 * labels. setAnchorPane has to come before show or hide, since both use that pane. The save button
 * runs save, refreshes the main panel's tree view, and hides the pane only when the name passes
 * the validator.
 */
package uni.bc.planner.gui.controller.custom_panes.add_panes.impl;

import java.awt.Color;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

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

public class AddCategoryPaneController implements Initializable, CustomPane {

	@FXML
	protected Label				parentLabel;
	@FXML
	protected Label				categoryDescriptionLabel;
	@FXML
	protected Label				categoryNameLabel;
	@FXML
	protected TextField			categoryNameTextField;
	@FXML
	protected TextArea			categoryDescriptionTextArea;
	@FXML
	protected ComboBox<Category>	categoryParentComboBox;
	@FXML
	protected Button			saveCategoryButton;
	@FXML
	protected Button			closeAddCategoryButton;

	private StructureController		structureController;
	private MainPanelController		mainPanelController;
	private LanguageLocalization	localization;
	private AnchorPane				anchorPane;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.structureController = BeanUtil.getBean(StructureController.class);
		this.mainPanelController = BeanUtil.getBean(MainPanelController.class);
		this.localization = BeanUtil.getBean(LanguageLocalization.class);
		this.initFXComponents();
	}

	@Override
	public void show(Object category) {
		this.anchorPane.setVisible(true);
		FXMLUtils.translateTransitionYEvent(this.anchorPane, true, 0);
		// Reloaded on every show so categories added since the last show are listed; this also
		// puts the selection back on the placeholder.
		this.loadCategoryComboBox();
		// Any other argument, null included, leaves the placeholder selected.
		if (category instanceof Category) {
			this.categoryParentComboBox.getSelectionModel().select((Category) category);
		}
	}

	@Override
	public void hide() {
		// Clears the fields before the pane moves away, so the next show starts empty.
		this.reset();
		// Moves the pane to minus its preferred height minus 5; a pane 200 high ends at Y -205.
		FXMLUtils.translateTransitionYEvent(this.anchorPane, true, -(this.anchorPane.prefHeightProperty().doubleValue() + 5));
		this.anchorPane.setVisible(false);
	}

	@Override
	public void setAnchorPane(AnchorPane anchorPane) {
		this.anchorPane = anchorPane;
		// The pane starts hidden until show is called.
		this.anchorPane.setVisible(false);
	}

	@Override
	public void save() {
		ObjectInfo objectInfo = new ObjectInfo();
		objectInfo.setColor(Color.WHITE);
		Category parentCategory = null;
		// index 0 is the "not selected" placeholder entry
		if (this.categoryParentComboBox.getSelectionModel().getSelectedIndex() != 0) {
			// Left null for the placeholder, so no parent is passed on to addCategory.
			parentCategory = this.categoryParentComboBox.getValue();
		}
		String name = this.categoryNameTextField.getText();
		String description = this.categoryDescriptionTextArea.getText();
		// Invalid input returns without adding. The save button handler then keeps the pane open
		// with what was typed.
		if (!ObjectInputValidator.isObjectValid(ObjectType.CATEGORY, name, objectInfo)) {
			return;
		}
		this.structureController.addCategory(name, description, parentCategory, objectInfo);
	}

	private void initFXComponents() {
		this.closeAddCategoryButton.setOnMouseClicked(e -> this.hide());
		this.saveCategoryButton.setOnMouseClicked(e -> {
			this.save();
			// The tree is refreshed even when save added nothing.
			this.mainPanelController.updateTreeView();
			// save reports no result, so the name is checked again here to decide whether to
			// close.
			if (ObjectInputValidator.isNameValid(this.categoryNameTextField.getText())) {
				this.hide();
			}
		});
		this.setLocalization();
	}

	private void setLocalization() {
		this.saveCategoryButton.setText(this.localization.getAddLabel());
		this.categoryNameTextField.setPromptText(this.localization.getNewNamePrompt());
		this.categoryDescriptionTextArea.setPromptText(this.localization.getNewCategoryDescriptionPrompt());
		this.parentLabel.setText(this.localization.getCategoryLabel());
		this.categoryNameLabel.setText(this.localization.getNameLabel());
		this.categoryDescriptionLabel.setText(this.localization.getDescriptionLabel());
	}

	private void reset() {
		this.categoryParentComboBox.getSelectionModel().selectFirst();
		this.categoryNameTextField.setText("");
		this.categoryDescriptionTextArea.setText("");
	}

	private void loadCategoryComboBox() {
		// Cleared first so repeated shows do not list each category twice.
		this.categoryParentComboBox.getItems().clear();

		// An unsaved Category that carries only the localized label, placed ahead of the real
		// categories.
		Category parent = new Category();
		parent.setName(this.localization.getNotSelectedLabel());
		this.categoryParentComboBox.getItems().add(parent);
		List<Category> categories = this.structureController.getAllCategories();
		categories.forEach(category -> {
			this.categoryParentComboBox.getItems().add(category);
		});
		this.categoryParentComboBox.getSelectionModel().selectFirst();
	}
}
