/*
 * Shared JavaFX helpers: move nodes with translate transitions, show alert dialogs, open FXML
 * windows and mark inputs as invalid. Each FXML window is loaded relative to the caller's class,
 * its controller is prepared after loading and before showAndWait, and the call blocks until the
 * window closes. Window resizability follows the fixed-size setting, and a load failure is logged
 * and the window is not shown.
 */
package uni.bc.planner.util;

import java.io.IOException;
import java.util.Optional;

import javafx.animation.TranslateTransition;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.container.dialog.EventDialog;
import uni.bc.planner.gui.controller.custom_panes.data_dialog.BackupDialog;
import uni.bc.planner.gui.controller.custom_panes.edit_pane.impl.EditObjectPane;

public final class FXMLUtils {
    private static Logger logger = LogManager.getLogger(FXMLUtils.class);
    /**
     * Fetched once when the class is initialized, so the bean must be available before any helper
     * here is first used; each dialog reads its fixed-size flag.
     */
    private static ComponentConstants componentConstants = BeanUtil.getBean(ComponentConstants.class);

    private FXMLUtils() {
    }

    /**
     * Triggers x-translation animation. Without animation the transition takes 1 ms.
     */
    public static void translateTransitionXEvent(Node node, boolean isAnimation, double translationX) {
        Duration animationDuration = isAnimation ? new Duration(Constants.ANIMATION_DURATION_MS) : new Duration(1.0);
        TranslateTransition translateTransition = new TranslateTransition(animationDuration, node);
        // setToX sets the target translateX, not an offset, so repeated calls with the same value
        // leave the node where it is.
        translateTransition.setToX(translationX);
        translateTransition.play();
    }

    /**
     * Triggers y-translation animation. Without animation the transition takes 1 ms.
     */
    public static void translateTransitionYEvent(Node node, boolean isAnimation, double translationY) {
        Duration animationDuration = isAnimation ? new Duration(Constants.ANIMATION_DURATION_MS) : new Duration(1.0);
        TranslateTransition translateTransition = new TranslateTransition(animationDuration, node);
        translateTransition.setToY(translationY);
        translateTransition.play();
    }

    public static boolean showConfirmDialog(String message) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setHeaderText(message);
        alert.setResizable(!componentConstants.getFixedSize());
        Optional<ButtonType> result = alert.showAndWait();
        // Only the OK button returns true; any other button result gives false.
        return result.get() == ButtonType.OK;
    }

    public static void showInfoDialog(String message) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setResizable(!componentConstants.getFixedSize());
        alert.setHeaderText(message);
        alert.showAndWait();
    }

    public static void showEventInfoDialog(Class clazz, Event event, Period period) {
        // getResource resolves the path relative to the given class, so the caller's class decides
        // where a relative path is looked up.
        FXMLLoader loader = new FXMLLoader(clazz.getResource(Constants.FXML_EVENT_INFO_DIALOG));
        try {
            Stage stage = new Stage();
            // The controller exists only after load, so getController must come after this call.
            Parent root = loader.load();
            stage.setScene(new Scene(root, Constants.EVENT_INFO_WIDTH, Constants.EVENT_INFO_HEIGHT));
            stage.setResizable(!componentConstants.getFixedSize());
            EventDialog eventDialog = loader.getController();
            // Filled before showAndWait so the window opens with the event and period data already
            // shown.
            eventDialog.prepareDialog(event, period);
            stage.showAndWait();
        } catch (IOException e) {
            logger.error("Could not load info pane for event!", e);
        }
    }

    public static void showEditObjectPane(Class clazz, ObjectType objectType, Object object) {
        FXMLLoader loader = new FXMLLoader(clazz.getResource(Constants.FXML_EDIT_PANE));
        try {
            Stage stage = new Stage();
            Parent root = loader.load();
            stage.setScene(new Scene(root, Constants.EDIT_PANE_WIDTH, Constants.EDIT_PANE_HEIGHT));
            stage.setResizable(!componentConstants.getFixedSize());
            // The controller declared in the FXML must be an EditObjectPane, or this assignment
            // throws ClassCastException.
            EditObjectPane editObjectPane = loader.getController();
            // Prepared before showAndWait, which blocks until the user closes the edit window.
            editObjectPane.initWindow(objectType, object);
            stage.showAndWait();
        } catch (IOException e) {
            logger.error("Could not load edit panel for " + objectType.getValue(), e);
        }
    }

    public static void showBackupDialog(Class clazz, boolean isExport) {
        FXMLLoader loader = new FXMLLoader(clazz.getResource(Constants.FXML_BACKUP_DIALOG));
        try {
            Stage stage = new Stage();
            stage.setResizable(!componentConstants.getFixedSize());
            Parent root = loader.load();
            // Unlike the event and edit windows, no size is given, so the scene takes the root's
            // preferred size.
            stage.setScene(new Scene(root));
            BackupDialog backupDialog = loader.getController();
            backupDialog.prepare(isExport);
            stage.showAndWait();
        } catch (IOException e) {
            logger.error("Could not load export dialog.", e);
        }
    }

    public static void setInputValidation(Control control, boolean isValid) {
        // Stops the invalid style class from being added a second time; because add is guarded
        // here, a single remove clears it when this method is the only one adding it.
        if (control.getStyleClass().contains(CssConstants.NOT_VALID_INPUT_CLASS) && !isValid) {
            return;
        }
        if (isValid) {
            control.getStyleClass().remove(CssConstants.NOT_VALID_INPUT_CLASS);
        } else {
            control.getStyleClass().add(CssConstants.NOT_VALID_INPUT_CLASS);
        }
    }

    public static void showSettingsPane(Class clazz) {
        FXMLLoader loader = new FXMLLoader(clazz.getResource(Constants.FXML_SETTINGS_PANE));
        try {
            Stage stage = new Stage();
            stage.setResizable(!componentConstants.getFixedSize());
            Parent root = loader.load();
            stage.setScene(new Scene(root));
            // No controller is prepared; the pane is shown as loaded.
            stage.showAndWait();
        } catch (IOException e) {
            logger.error("Could not load settings dialog.", e);
        }
    }
}
