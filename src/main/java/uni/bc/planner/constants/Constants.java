package uni.bc.planner.constants;

import java.awt.Color;

/**
 * Contains all important end-static values.
 */
public final class Constants {
    // Paths
    public static final String FONT_FILEPATH = "/font/Poppins.ttf",
            LANGUAGES_PATH = "lang/",
            APPLICATION_PROPERTIES = "application.properties",
            LANGUAGE_PROPERTIES_FILENAME = "languagepack.properties",

    // FXML paths
            FXML_SETTINGS_PANE = "/gui/fxml/SettingsPane.fxml",
            FXML_BACKUP_DIALOG = "/gui/fxml/dialog/BackupDialog.fxml",
            FXML_EDIT_PANE = "/gui/fxml/edit_pane/editObjectPane.fxml",
            FXML_EVENT_INFO_DIALOG = "/gui/fxml/dialog/EventDialog.fxml";

    // Property keys
    public static final String GUI_WIDTH_RESOLUTION_PROPERTY = "gui.resolution.width",
            GUI_HEIGHT_RESOLUTION_PROPERTY = "gui.resolution.height",
            GUI_FIXED_SIZE_PROPERTY = "gui.fixed.size";

    // Font-Sizes
    public static final int MAIN_FONT_SIZE = 10;

    // Indentations
    public static final int CALENDAR_INDENTATION = 0,
            EVENT_BUTTON_CALENDAR_INSETS = 10;

    // Units
    public static final int DEFAULT_MAIN_PANEL_COLUMN_WIDTH = 100,
            MAX_DESCRIPTION_LENGTH = 100,
            MAX_SHOWN_CALENDAR_EVENTS = 5,
            MONTH_COUNT = 12,
            MAX_DAY_COUNT = 31,
            MEDIUM_COLOR_BRIGHTNESS = 127;

    // Translation Y coordinates and sizes
    public static final double HIDE_FULLTEXT_TRANSLATION_Y = -164.0,
            SHOW_TRANSLATION = 0.0,
            EVENT_BUTTON_CALENDAR_HEIGHT = 50.0,
            EVENT_INFO_HEIGHT = 430.0,
            EVENT_INFO_WIDTH = 300.0,
            EDIT_PANE_HEIGHT = 500.0,
            EDIT_PANE_WIDTH = 700.0;

    public static final int SETTINGS_PANE_HEIGHT = 131,
            MINIMUM_FULLTEXT_FILLED_CHARS = 3;

    /**
     * A double, in milliseconds.
     */
    public static final double ANIMATION_DURATION_MS = 500.;

    // Brightness of RGB
    public static final double BRIGHTNESS_RED = 0.241,
            BRIGHTNESS_GREEN = 0.691,
            BRIGHTNESS_BLUE = 0.068;

    //region RGB
    public static final double MAX_COLOR_VAL = 255;

    /**
     * Default Color for a new calendar-event
     */
    public static final Color DEFAULT_EVENT_COLOR = Color.CYAN;

    /**
     * Format string to build a hex-color-code
     */
    public static final String HEX_COLOR_REGEX_FORMAT = "#%02x%02x%02x";

    /**
     * Default transparency value
     */
    public static final int DEFAULT_TRANSPARENT_VAL = 100;
    //endregion

    //region REGEX
    /**
     * REgex to detect and extract the resolution into a 2-dim String array.
     */
    public static final String RESOLUTION_REGEX = "\\((.*?)[x](.*?)\\)";

    /*
     * REgex to detect if a string is not just white space
     */
    public static final String BACKUP_DIRECTORY_SELECTED_REGEX = "^(?!\\s*$).+";

    /*
     * REgex to detect if a string there is .sql at the end --> *.sql
     */
    public static final String BACKUP_SQL_SELECTED_REGEX = "^.*\\.(sql)$";
    //endregion

    /**
     * Constant fields don't need any instance
     */
    private Constants() {
    }

    /**
     * Array for default resolutions
     */
    public static final String[] DEFAULT_RESOLUTIONS = {"4:3 (800x600)",
            "4:3 (1024x768)", "5:4 (1280x1024)", "16:9 (1280x720)", "16:9 (1366x768)", "16:9 (1600x900)"
    };
}
