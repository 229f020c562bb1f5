/*
 * Header of a period pane that shows a period's name and shortened description, picks a readable
 * text colour, and wires the edit, delete and show-all buttons to services fetched from BeanUtil.
 * initialize runs when the FXML is loaded. setPeriod and setParentPeriodPaneController must then
 * be called before any button is clicked, because the handlers read period and the parent pane at
 * click time. The show-all toggle keeps its own state and passes it to the parent pane.
 */
package uni.bc.planner.gui.controller.period;

import java.awt.Color;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import lombok.Data;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Item;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.gui.container.period.PeriodPane;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.StructureController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

/**
 * {@link uni.bc.planner.gui.container.period.PeriodPane}'s header
 */
@Data
public class PeriodPaneHeader implements Initializable {
    private static Logger logger = LogManager.getLogger(PeriodPaneHeader.class);
    // region FXML-components
    @FXML
    private Label nameLabel;
    @FXML
    private Label descriptionLabel;
    @FXML
    private Button deleteButton;
    @FXML
    private Button editButton;
    @FXML
    private Button showAllButton;
    // endregion
    // region services
    private StructureController structureController;
    private MainPanelController mainPanelController;
    private LanguageLocalization localization;
    private PeriodPane parentPeriodPaneController;
    // endregion
    // region attributes
    private Period period;
    /**
     * Starts false. Each show-all click flips it, and the button's arrow text follows.
     */
    private boolean isAllShown = false;
    // endregion

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        structureController = BeanUtil.getBean(StructureController.class);
        mainPanelController = BeanUtil.getBean(MainPanelController.class);
        localization = BeanUtil.getBean(LanguageLocalization.class);
        initFxComponents();
    }

    /**
     * Shows or hides the show-all button
     *
     * @param isShown whether the show-all button should be visible
     */
    public void changeShowAllButtonShown(boolean isShown) {
        showAllButton.setVisible(isShown);
    }

    public void setParentPeriodPaneController(PeriodPane parentPeriodPaneController) {
        this.parentPeriodPaneController = parentPeriodPaneController;
    }

    /**
     * Sets {@link Period} for this controller
     *
     * @param period model {@link Period} to set
     */
    public void setPeriod(Period period) {
        this.period = period;

        // The labels are FXML-injected, so this works only after the FXML has been loaded.
        this.nameLabel.setText(period.getName());
        this.setDescription(period.getDescription());
    }

    /**
     * Changes color of texts according to chosen color at {@link PeriodPane}
     * to provide readability
     *
     * @param periodColor {@link Color} chosen in {@link PeriodPane}
     */
    public void setTextColor(Color periodColor) {
        // Dark period colours get white text and light ones get black. setStyle replaces each
        // label's whole inline style.
        String textHexColor = Utils.isColorDark(periodColor) ? Utils.colorToHex(Color.WHITE) : Utils.colorToHex(Color.BLACK);
        this.nameLabel.setStyle(CssConstants.TEXT_FILL + textHexColor);
        this.descriptionLabel.setStyle(CssConstants.TEXT_FILL + textHexColor);
    }

    /**
     * Prepares action listeners for buttons
     */
    private void initFxComponents() {
        showAllButton.setVisible(false);
        editButton.setOnMouseClicked(event -> mainPanelController.editPeriod(period));
        deleteButton.setOnMouseClicked(event -> {
            // Deletion goes through the period's parent item, and refresh then redraws the main
            // panel. Declining the dialog changes nothing.
            if (FXMLUtils.showConfirmDialog(localization.getMessageDeleteObject() + nameLabel.getText())) {
                Item item = structureController.getPeriodParent(period);
                structureController.removePeriod(item, period);
                mainPanelController.refresh();
            }
        });
        showAllButton.setOnMouseClicked(mouseEvent -> {
            isAllShown = !isAllShown;
            // "^" marks the expanded state and "v" the collapsed one.
            String arrow = isAllShown ? "^" : "v";
            showAllButton.setText(arrow);
            parentPeriodPaneController.changeIsAllShown(isAllShown);
        });
    }

    /**
     * Method to handle proper setting {@link Period}s description on UI
     *
     * @param description User's description of {@link Period}
     */
    private void setDescription(String description) {
        // Null becomes empty so the length checks below cannot fail. An empty description gives an
        // empty label and an empty tooltip.
        if (description == null || description.isEmpty()) {
            description = "";
        }
        // Math.min keeps substring in range for short text. For example, with a limit of 10, a
        // 14-character description shows its first 10 characters plus "...", while the tooltip
        // keeps all 14.
        String descriptionSummary = description.substring(0, Math.min(description.length(), Constants.MAX_DESCRIPTION_LENGTH));
        if (description.length() > Constants.MAX_DESCRIPTION_LENGTH) {
            descriptionSummary += "...";
        }
        this.descriptionLabel.setText(descriptionSummary);
        this.descriptionLabel.setTooltip(new Tooltip(description));
    }
}
