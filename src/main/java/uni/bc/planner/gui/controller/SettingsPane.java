/*
 * Controls the settings window, filled in by initialize: the fixed-size switch state, the language
 * list read from the languages resource folder, the resolution list, the handlers and the
 * localized label texts. A resolution or fixed-size change is applied to the window at once and
 * stored in componentConstants. A language change is stored and an info dialog is shown, whose
 * message says it takes effect after a restart. The languages map links each display name to its
 * code; loadLanguages fills it and the language listener reads it.
 */
package uni.bc.planner.gui.controller;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.controlsfx.control.ToggleSwitch;

import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.logic.WindowService;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;
import uni.bc.planner.util.FXMLUtils;

public class SettingsPane implements Initializable {

    private static Logger logger = LogManager.getLogger(SettingsPane.class);

    @FXML
    protected Label resolutionLabel;
    @FXML
    protected Label languageLabel;
    @FXML
    protected Label settingsHeader;
    @FXML
    protected ComboBox<String> languageComboBox;
    @FXML
    protected ComboBox<String> resolutionComboBox;
    @FXML
    protected ToggleSwitch fixedWindowSizeSwitch;
    @FXML
    protected Button closeButton;

    private ComponentConstants componentConstants = BeanUtil.getBean(ComponentConstants.class);
    private LanguageLocalization localization = BeanUtil.getBean(LanguageLocalization.class);
    private WindowService windowService = BeanUtil.getBean(WindowService.class);

    /**
     * Keyed by each language's display name, so names are unique and kept in sorted order.
     */
    private Map<String, String> languages = new TreeMap<>();

    public void initialize(URL location, ResourceBundle resources) {
        fixedWindowSizeSwitch.setSelected(componentConstants.getFixedSize());

        // The lists are filled and selected before setButtonsAction adds the selection listeners,
        // so the initial selections neither resize the window nor show the language dialog.
        loadLanguages();
        loadResolutions();
        setButtonsAction();
        setLocalization();
    }

    private void loadResolutions() {

        Integer width = componentConstants.getResolutionWidth();
        Integer height = componentConstants.getResolutionHeight();

        // For example, "(1280x720)". Default entries containing this text are removed, and a
        // labeled entry for the current size is put first and selected, so the current size
        // appears only once.
        String currentResolutionSize = "(" + width + "x" + height + ")";
        resolutionComboBox.getItems().clear();
        resolutionComboBox.getItems().addAll(Constants.DEFAULT_RESOLUTIONS);

        resolutionComboBox.getItems().removeIf(res -> res.contains(currentResolutionSize));
        String currentResolution = localization.getCurrentResolutionLabel() + " " + currentResolutionSize;
        resolutionComboBox.getItems().add(0, currentResolution);
        resolutionComboBox.getSelectionModel().selectFirst();
    }

    private void loadLanguages() {
        languageComboBox.getItems().clear();

        // Loop through languages. Inside a packaged jar the folder is read through a zip file system.
        URL langUrl = getClass().getClassLoader().getResource(Constants.LANGUAGES_PATH);
        // For a jar URL, a zip file system must be open before Paths.get can resolve the jar URI.
        // Otherwise the resource is null, which try-with-resources skips when closing. Both
        // resources are closed when the walk ends.
        try (FileSystem jarFileSystem = "jar".equals(langUrl.getProtocol()) ? FileSystems.newFileSystem(langUrl.toURI(), Collections.emptyMap()) : null;
             Stream<Path> paths = Files.walk(Paths.get(langUrl.toURI()))) {
            paths.filter(Files::isRegularFile).forEach(file -> {
                String filename = file.getFileName().toString();
                // A file is used only when no underscore appears at index 3 or later. The text
                // before its first underscore becomes the language code, so a name starting "de_"
                // gives "de".
                if (filename.isEmpty() || filename.indexOf('_', 3) > -1) {
                    return;
                }
                String languageCode = filename.substring(0, filename.indexOf("_"));
                Locale languageLocale = new Locale(languageCode);
                // The language is named in its own language, for example "Deutsch" for "de", and
                // this name is both the combo entry and the map key.
                String name = languageLocale.getDisplayLanguage(languageLocale);
                languageComboBox.getItems().add(name);
                languages.put(name, languageCode);
            });
        } catch (IOException | URISyntaxException e) {
            logger.error("Could not load language files from lang/", e);
        }

        // Selection works by display name, so it has to be built the same way as the names in the
        // loop to match an entry.
        Locale loc = new Locale(componentConstants.getLanguage());
        languageComboBox.getSelectionModel().select(loc.getDisplayLanguage(loc));
    }

    private void setButtonsAction() {
        closeButton.setOnMouseClicked(e -> {
            close(e);
        });
        fixedWindowSizeSwitch.setOnMouseClicked(e -> {
            ((Stage) (((Node) e.getSource()).getScene().getWindow())).setResizable(!fixedWindowSizeSwitch.isSelected());
            componentConstants.setFixedSize(fixedWindowSizeSwitch.isSelected());
            windowService.setResizePolicy(!fixedWindowSizeSwitch.isSelected());
        });

        // The pattern is compiled once. The listener reads width from group 1 and height from
        // group 2 of the selected text, which also covers the labeled current entry that ends with
        // "(WxH)".
        Pattern pattern = Pattern.compile(Constants.RESOLUTION_REGEX);

        resolutionComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            Matcher matcher = pattern.matcher(newValue);

            if (matcher.find()) {
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));

                windowService.setMainWindowSize(width, height);
                componentConstants.setNewResolution(width, height);
            }
        });
        // The selected name is mapped back to its code and stored, and the dialog reports the
        // restart requirement.
        languageComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            componentConstants.setNewLanguage(languages.get(newValue));
            FXMLUtils.showInfoDialog(
                    localization.getMessageLanguageSetAfterRestart(languages.get(newValue)));
        });

    }

    private void setLocalization() {
        resolutionLabel.setText(localization.getResolutionLabel());
        languageLabel.setText(localization.getLanguageLabel());
        settingsHeader.setText(localization.getSettingsHeader());
        fixedWindowSizeSwitch.setText(localization.getFixedSizeLabel());
    }

    /**
     * Closes the window that contains the clicked node.
     */
    private void close(MouseEvent e) {
        ((Stage) ((Node) e.getSource()).getScene().getWindow()).close();
    }
}
