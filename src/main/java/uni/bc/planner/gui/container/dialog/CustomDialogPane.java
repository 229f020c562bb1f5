/*
 * Each constructor stores its messages and level, then calls show at once, so creating an instance
 * displays a modal alert and blocks until it is closed. show joins the messages one per line and
 * logs the text at the stored level. It then places the text in a read-only, pre-expanded text
 * area below a localized header. The level picks the alert kind and, when there is no header text,
 * the title.
 */
package uni.bc.planner.gui.container.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import javax.validation.ValidationException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.BeanUtil;

/**
 * A custom alert dialog that shows string list of messages with defined logger level
 * and supports optional header text like validation info in title.
 */
public class CustomDialogPane {
    private Logger logger = LogManager.getLogger(CustomDialogPane.class);
    /**
     * Looked up from the bean context on construction, so the context must be running before any
     * dialog is created.
     */
    private LanguageLocalization localization = BeanUtil.getBean(LanguageLocalization.class);
    private List<String> messages = new ArrayList<>();
    private String headerText;
    private Level level;

    /**
     * Uses the class logger at INFO, and headerText becomes the window title.
     */
    public CustomDialogPane(String headerText, String message) {
        this.headerText = headerText;
        this.messages.add(message);
        this.level = Level.INFO;
        show();
    }

    /**
     * With no header here, the title falls back to the level's name; the messages are added to
     * this instance's own list.
     */
    public CustomDialogPane(List<String> messages, Logger logger, Level level) {
        this.messages.addAll(messages);
        this.logger = logger;
        this.level = level;
        show();
    }

    public void show() {
        Alert.AlertType alertType = getAlertType(level);
        Alert alert = new Alert(alertType);
        if (headerText != null && !headerText.isEmpty()) {
            alert.setTitle(headerText);
        } else {
            alert.setTitle(level.toString());
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Every message, the last one included, ends with a newline: [a, b] becomes a, newline, b,
        // newline.
        for (String message : messages) {
            stringBuilder.append(message).append("\n");
        }
        logger.log(level, stringBuilder.toString());
        // prepare alert content
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Exception ex = new ValidationException();
        ex.printStackTrace(pw);
        String validationText = stringBuilder.toString();
        // prepare content area
        TextArea textArea = new TextArea(validationText);
        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);
        // prepare expand section
        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);
        // place content to the dialog
        Label label = new Label(localization.getValidationErrorHeader());
        expContent.add(label, 0, 0);
        expContent.add(textArea, 0, 1);
        // make the text area read-only
        textArea.setEditable(false);
        textArea.setWrapText(true);
        alert.getDialogPane().setExpandableContent(expContent);
        // show the expandable content by default
        alert.getDialogPane().setExpanded(true);
        alert.showAndWait();
    }

    /**
     * Maps by the level's name; any other level, such as DEBUG or FATAL, gets an information
     * alert. The level must not be null.
     */
    private Alert.AlertType getAlertType(Level level) {
        String levelString = level.toString();
        switch (levelString) {
            case "ERROR":
                return Alert.AlertType.ERROR;
            case "INFO":
                return Alert.AlertType.INFORMATION;
            case "WARN":
                return Alert.AlertType.WARNING;
            default:
                return Alert.AlertType.INFORMATION;
        }
    }
}
