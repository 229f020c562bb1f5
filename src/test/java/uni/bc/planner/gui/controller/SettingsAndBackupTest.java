/*
 * Drives the settings pane and the backup dialog inside the running program. Before each test, the
 * database is emptied, user.home is pointed at a temporary folder, and the properties file bytes
 * and main window size are kept. After each test they are written back, so saved settings do not
 * reach later test classes. Dialogs open through showView. Steps that raise alerts run through
 * runLater, so answerDialog can press a button before the step is awaited.
 */
package uni.bc.planner.gui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uni.bc.planner.FxTestSupport.answerDialog;
import static uni.bc.planner.FxTestSupport.bean;
import static uni.bc.planner.FxTestSupport.click;
import static uni.bc.planner.FxTestSupport.field;
import static uni.bc.planner.FxTestSupport.onFx;
import static uni.bc.planner.FxTestSupport.run;
import static uni.bc.planner.FxTestSupport.runLater;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

import uni.bc.planner.FxTestSupport;
import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.db.repository.CategoryRepository;
import uni.bc.planner.db.repository.EventRepository;
import uni.bc.planner.gui.controller.custom_panes.data_dialog.BackupDialog;
import uni.bc.planner.gui.controller.mainpanel.StructureJobsTest;
import uni.bc.planner.logic.StructureController;

/**
 * The settings window and the data export and import dialog, loaded and shown as FXMLUtils does.
 */
class SettingsAndBackupTest {

    /**
     * A plain instance, used only for its helpers that create and read data.
     */
    private final StructureJobsTest data = new StructureJobsTest();
    private Path properties;
    private byte[] savedProperties;
    private String userHome;
    private double width;
    private double height;

    @TempDir
    Path folder;

    @BeforeAll
    static void startProgram() throws Exception {
        FxTestSupport.startProgram();
    }

    @BeforeEach
    void keepSettings() throws Exception {
        data.emptyDatabase();
        // The properties file is found on the test class path. The settings pane writes to it, so
        // its bytes are kept for restoring.
        properties = Paths.get(getClass().getClassLoader().getResource(Constants.APPLICATION_PROPERTIES).toURI());
        savedProperties = Files.readAllBytes(properties);
        userHome = System.getProperty("user.home");
        // The import test expects the safety copy under this folder's .tmp directory.
        System.setProperty("user.home", folder.toString());
        width = onFx(() -> FxTestSupport.mainStage().getWidth());
        height = onFx(() -> FxTestSupport.mainStage().getHeight());
    }

    @AfterEach
    void restoreSettings() throws Exception {
        Files.write(properties, savedProperties);
        System.setProperty("user.home", userHome);
        run(() -> {
            Stage stage = FxTestSupport.mainStage();
            // The resolution and fixed-size tests change these, so both are reset.
            stage.setResizable(true);
            stage.setWidth(width);
            stage.setHeight(height);
        });
        // Resets the in-memory fixedSize flag of the ComponentConstants bean, alongside the file.
        ReflectionTestUtils.setField(bean(ComponentConstants.class), "fixedSize", false);
    }

    /**
     * Reads the file again on every call, so it returns what the pane has just written. Returns
     * null if the key is absent.
     */
    String saved(String key) throws Exception {
        Properties values = new Properties();
        values.load(new StringReader(new String(Files.readAllBytes(properties))));
        return values.getProperty(key);
    }


    // ---------------------------------------------------------------- settings

    @Test
    void resolutionResizesTheWindowAndIsSaved() throws Exception {
        SettingsPane settings = FxTestSupport.showView(Constants.FXML_SETTINGS_PANE, pane -> { });
        // The first entry reports the current size. The preset with the same size is not listed a
        // second time.
        assertEquals("Current (1280x720)", onFx(() -> settings.resolutionComboBox.getItems().get(0)));
        assertFalse(onFx(() -> settings.resolutionComboBox.getItems().contains("16:9 (1280x720)")));
        // Selecting a preset acts at once. The window width and both saved values change with no
        // further step.
        run(() -> settings.resolutionComboBox.getSelectionModel().select("4:3 (1024x768)"));
        assertEquals(1024.0, (double) onFx(() -> FxTestSupport.mainStage().getWidth()));
        assertEquals("1024", saved(Constants.GUI_WIDTH_RESOLUTION_PROPERTY));
        assertEquals("768", saved(Constants.GUI_HEIGHT_RESOLUTION_PROPERTY));
    }

    @Test
    void fixedSizeSwitchLocksTheWindowAndIsSaved() throws Exception {
        SettingsPane settings = FxTestSupport.showView(Constants.FXML_SETTINGS_PANE, pane -> { });
        run(() -> {
            // The switch is set first, then a click event is fired on it so its mouse handler
            // runs.
            settings.fixedWindowSizeSwitch.setSelected(true);
            click(settings.fixedWindowSizeSwitch);
        });
        assertFalse(onFx(() -> FxTestSupport.mainStage().isResizable()));
        assertEquals("true", saved(Constants.GUI_FIXED_SIZE_PROPERTY));
        run(() -> {
            settings.fixedWindowSizeSwitch.setSelected(false);
            click(settings.fixedWindowSizeSwitch);
        });
        assertTrue(onFx(() -> FxTestSupport.mainStage().isResizable()));
        assertEquals("false", saved(Constants.GUI_FIXED_SIZE_PROPERTY));
    }

    @Test
    void languagePacksAreListedByTheirOwnNameAndTheChoiceIsSaved() throws Exception {
        SettingsPane settings = FxTestSupport.showView(Constants.FXML_SETTINGS_PANE, pane -> { });
        // Each language is listed under its own name, in this order.
        assertEquals("[English, slovenčina]", onFx(() -> settings.languageComboBox.getItems().toString()));
        assertEquals("English", onFx(() -> settings.languageComboBox.getValue()));
        // runLater is needed because choosing a language shows an alert, which blocks the step
        // until it is answered.
        FutureTask<Void> choose = runLater(() -> settings.languageComboBox.getSelectionModel().select("slovenčina"));
        assertTrue(answerDialog(ButtonType.OK).contains("Jazyk sa zmení po reštarte."));
        choose.get();
        // The choice is saved as the language code, not the shown name.
        assertEquals("sk", saved("language"));
    }

    // ---------------------------------------------------------------- export and import

    BackupDialog backupDialog(boolean export, String path) throws Exception {
        // prepare(export) runs before show: true opens the export form, false the import form.
        BackupDialog dialog = FxTestSupport.showView(Constants.FXML_BACKUP_DIALOG, (BackupDialog backup) -> backup.prepare(export));
        run(() -> FxTestSupport.<TextField>field(dialog, "dirTextField").setText(path));
        return dialog;
    }

    static boolean open(BackupDialog dialog) throws Exception {
        // The dialog still shows while its button's window does. A refused path leaves the dialog
        // open.
        return onFx(() -> FxTestSupport.<Node>field(dialog, "manageDataButton").getScene().getWindow().isShowing());
    }

    FutureTask<Void> pressManageButton(BackupDialog dialog) {
        return runLater(() -> click(field(dialog, "manageDataButton")));
    }

    void someData() {
        // Builds the chain Work, Project, Sprint with one all-day event named Review, plus an
        // empty top category Home.
        data.event(data.period("Sprint", data.item("Project", data.category("Work", null))), "Review",
                LocalDateTime.of(2026, 5, 4, 0, 0), LocalDateTime.of(2026, 5, 4, 23, 59, 59));
        data.category("Home", null);
    }

    @Test
    void exportWritesTodaysScriptAndAsksBeforeOverwriting() throws Exception {
        someData();
        // The export file name is today's date in yyyy_MM_dd form, followed by
        // _data_backup.h2.sql.
        Path script = folder.resolve(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd")) + "_data_backup.h2.sql");

        BackupDialog empty = backupDialog(true, "");
        // An empty directory is refused without an alert: the step ends and the dialog stays open.
        pressManageButton(empty).get();
        assertTrue(open(empty));

        BackupDialog dialog = backupDialog(true, folder.toString());
        FutureTask<Void> export = pressManageButton(dialog);
        assertTrue(answerDialog(ButtonType.OK).contains("exported"));
        export.get();
        assertFalse(open(dialog));
        // The script holds the data as SQL, so the event name appears as a quoted string.
        assertTrue(new String(Files.readAllBytes(script)).contains("'Review'"));

        BackupDialog again = backupDialog(true, folder.toString());
        FutureTask<Void> declined = pressManageButton(again);
        // A second export on the same day finds the file and asks first. Cancel leaves the dialog
        // open.
        assertTrue(answerDialog(ButtonType.CANCEL).contains("Overwrite"));
        declined.get();
        assertTrue(open(again));
        FutureTask<Void> overwrite = pressManageButton(again);
        // After OK, two alerts follow: first the overwrite question, then the export message.
        answerDialog(ButtonType.OK);
        answerDialog(ButtonType.OK);
        overwrite.get();
        assertFalse(open(again));
    }

    @Test
    void importReplacesTheDataAndRefusesOtherFiles() throws Exception {
        someData();
        Path script = folder.resolve("backup.sql");
        // The backup is written through DatabaseManager directly. The data is then changed, so the
        // import has something to undo.
        bean(uni.bc.planner.db.DatabaseManager.class).exportDataFromDatabase(script.toString());
        StructureController structure = bean(StructureController.class);
        structure.removeCategory(structure.findTopCategories().get(0));
        data.category("Garage", null);

        BackupDialog notSql = backupDialog(false, folder.resolve("notes.txt").toString());
        // A .txt path is refused without an alert, and the dialog stays open.
        pressManageButton(notSql).get();
        assertTrue(open(notSql));

        BackupDialog dialog = backupDialog(false, script.toString());
        FutureTask<Void> importing = pressManageButton(dialog);
        // Import asks before replacing the data, then reports success.
        assertTrue(answerDialog(ButtonType.OK).contains("replaces"));
        assertTrue(answerDialog(ButtonType.OK).contains("imported"));
        importing.get();
        // The data matches the export again: both original top categories, Garage gone, one event,
        // and Sprint back on the calendar.
        assertEquals("[Work, Home]", bean(CategoryRepository.class).findAll().toString());
        assertEquals(1, bean(EventRepository.class).count());
        assertEquals("[Sprint]", data.calendarPeriods().toString());
        // The safety copy taken before the import must be gone once the import succeeds.
        assertFalse(Files.exists(folder.resolve(".tmp").resolve("backup.h2.sql")));
    }

    @Test
    void failedImportRestoresTheSafetyCopy() throws Exception {
        someData();
        Path broken = folder.resolve("broken.sql");
        // A script that fails on a table that does not exist.
        Files.write(broken, "INSERT INTO NO_SUCH_TABLE VALUES (1);".getBytes());

        BackupDialog dialog = backupDialog(false, broken.toString());
        FutureTask<Void> importing = pressManageButton(dialog);
        // Only the confirmation is answered before the step ends.
        answerDialog(ButtonType.OK);
        importing.get();
        // The data from before the import is back.
        assertEquals("[Work, Home]", bean(CategoryRepository.class).findAll().toString());
        assertEquals(1, bean(EventRepository.class).count());
    }
}
