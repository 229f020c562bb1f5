/*
 * Drives a dialog that either exports the H2 database to an SQL script or imports one, chosen by
 * the flag given to prepare. prepare must be called first: it fetches the beans, sets texts by
 * mode, registers validators and wires the buttons. Export writes a file named after the current
 * date into the chosen directory, asking before overwriting. Import first saves the current data
 * to a temporary script, loads the chosen file, and on an SQLException loads the saved script
 * back. The dialog window closes only after manageBackupData succeeds.
 */
package uni.bc.planner.gui.controller.custom_panes.data_dialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.db.DatabaseManager;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;

public class BackupDialog {

    private static Logger logger = LogManager.getLogger(BackupDialog.class);

    @FXML protected Label backupDataHeader;

    @FXML protected TextField dirTextField;

    @FXML protected Label dirLabel;

    @FXML protected Button dirButton, manageDataButton;

    private LanguageLocalization localization;
    private MainPanelController mainPanelController;
    private DatabaseManager databaseManager;

    /**
     * Error decoration starts off so an untouched field is not flagged; the first click on the
     * action button turns it on.
     */
    private ValidationSupport validationSupport = new ValidationSupport();
    /**
     * Selects the chooser type, the validators, the texts and the export or import branch.
     */
    private boolean isExport;

    public void prepare(boolean isExport) {
        this.isExport = isExport;

        databaseManager = BeanUtil.getBean(DatabaseManager.class);
        localization = BeanUtil.getBean(LanguageLocalization.class);
        mainPanelController = BeanUtil.getBean(MainPanelController.class);

        validationSupport.setErrorDecorationEnabled(false);

        setLocalization();
        prepareListeners();
    }

    private void prepareListeners() {
        // For import a second regex check is registered on the same text field.
        validationSupport.registerValidator(dirTextField, Validator.createRegexValidator("Must be filled!", Constants.BACKUP_DIRECTORY_SELECTED_REGEX, Severity.ERROR));
        if (!isExport)
            validationSupport.registerValidator(dirTextField,
                    Validator.createRegexValidator("Must be SQL file", Constants.BACKUP_SQL_SELECTED_REGEX, Severity.ERROR));

        dirButton.setOnMouseClicked(e -> getPath());

        manageDataButton.setOnMouseClicked(e -> {
            try {
                validationSupport.setErrorDecorationEnabled(true);
                // The dialog stays open when the path is refused by the validators, when
                // manageBackupData returns false, or when it fails with an SQLException, which
                // also marks the path.
                if (!validationSupport.getValidationResult().getErrors().isEmpty() || !manageBackupData())
                    return;
            } catch (SQLException ex) {
                logger.error("Could not backup data from database to file", ex);
                FXMLUtils.setInputValidation(dirTextField, false);
                return;
            }
            // Reached only when validation passed and manageBackupData returned true.
            close(e);
        });
    }

    private boolean manageBackupData() throws SQLException {
        // The field is marked invalid when empty and cleared when filled, before any file work.
        boolean isPathFilled = !dirTextField.getText().isEmpty();
        FXMLUtils.setInputValidation(dirTextField, isPathFilled);
        if (!isPathFilled)
            return false;

        // Separator is chosen by operating system and used for both the export path and the
        // temporary backup path.
        String slash = SystemUtils.IS_OS_WINDOWS ? "\\" : "/";

        if (isExport) {

            // The name holds only the year, month and day, so a second export into the same
            // directory on the same day hits the overwrite prompt below.
            String fullPath = dirTextField.getText() + slash +
                    LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")) + "_data_backup.h2.sql";

            File outputFile = new File(fullPath);
            if (outputFile.exists()) {
                boolean override = FXMLUtils.showConfirmDialog(localization.getMessageFileExistOverride());
                if (!override) {
                    FXMLUtils.setInputValidation(dirTextField, false);
                    return false;
                }
                // Removes a mark left by an earlier refused overwrite once the user agrees.
                FXMLUtils.setInputValidation(dirTextField, true);
            }

            databaseManager.exportDataFromDatabase(fullPath);
            FXMLUtils.showInfoDialog(localization.getDatabaseExportSuccess());

        } else {

            // Declining the warning returns false and keeps the dialog open without touching the
            // database.
            if (!FXMLUtils.showConfirmDialog(localization.getDeleteDatabaseWarning()))
                return false;

            // The current data is saved here before the chosen file is checked, so the safety copy
            // exists even if the import then fails.
            String backupPath = System.getProperty("user.home") + slash + ".tmp" + slash + "backup.h2.sql";
            databaseManager.exportDataFromDatabase(backupPath);

            File importData = new File(dirTextField.getText());
            // If the chosen file does not exist nothing is imported, the method still returns true
            // and the temporary backup is left in place.
            if (importData.exists()) {
                try {
                    databaseManager.importDataToDatabase(importData.getPath());
                    mainPanelController.refresh();
                    FXMLUtils.showInfoDialog(localization.getDatabaseImportSuccess());
                    // The temporary script is deleted only after import, refresh and success
                    // message; a failed delete is logged and the method still returns true.
                    Files.delete(Paths.get(backupPath));
                } catch (SQLException e) {
                    // If the import fails, restore the data exported before it, and keep the dialog
                    // open with the path marked.
                    databaseManager.importDataToDatabase(backupPath);
                    // An SQLException from the restore above leaves this method and is handled by
                    // the click handler, which logs it and marks the field.
                    logger.error("Could not load backup from script file.", e);
                    FXMLUtils.setInputValidation(dirTextField, false);
                    return false;
                } catch (IOException e) {
                    logger.error("Could not delete temporary backup used with import process.", e);
                }
            }
        }

        return true;
    }

    private void getPath() {
        if (isExport) {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            // A new Stage is used as owner; cancelling returns null and leaves the field text
            // unchanged.
            File selectedDir = directoryChooser.showDialog(new Stage());

            if (selectedDir != null) {
                dirTextField.setText(selectedDir.getPath());
            }
        } else {
            FileChooser fileChooser = new FileChooser();
            // Import only offers .sql files, matching the SQL regex check registered for that
            // mode.
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("SQL files (*.sql)", "*.sql");
            fileChooser.getExtensionFilters().add(extFilter);

            File selectedFile = fileChooser.showOpenDialog(new Stage());

            if (selectedFile != null) {
                dirTextField.setText(selectedFile.getPath());
            }
        }
    }

    private void setLocalization() {
        if (isExport) {
            this.backupDataHeader.setText(localization.getExportDataHeader());
            this.dirLabel.setText(localization.getOutputDirLabel());
            this.manageDataButton.setText(localization.getButtonExportData());
        } else {
            this.backupDataHeader.setText(localization.getImportDataHeader());
            this.dirLabel.setText(localization.getInputDirLabel());
            this.manageDataButton.setText(localization.getButtonImportData());
        }
    }

    private void close(MouseEvent e) {
        // The window is reached through the clicked button's scene, so no stage reference needs to
        // be stored.
        Stage stage = (Stage) ((Node) e.getSource()).getScene().getWindow();
        stage.close();
    }

}
