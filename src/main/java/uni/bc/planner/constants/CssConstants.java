package uni.bc.planner.constants;

import java.awt.Color;

import javafx.geometry.Insets;

import uni.bc.planner.util.Utils;

/**
 * Contains all important end-static values, related to css
 */
public final class CssConstants {

    // Stylesheets
    public static final String MAIN_STYLESHEET = "gui/css/MainPanelStyle.css",

    // Start of String-Format
    BACKGROUND_COLOR = "-fx-background-color: ",
            TEXT_FILL = "-fx-text-fill: ";

    /**
     * Constant fields don't need any instance
     */
    private CssConstants() {
    }

    /**
     * These values are computed at class initialisation through Utils.colorToHex. They are
     * therefore not compile-time constants, and other classes read them at run time instead of
     * inlining them.
     */
    public static final String
            // Black text fill
            BLACK_TEXT = TEXT_FILL + Utils.colorToHex(Color.BLACK) + ";",

    // White-text fill
    WHITE_TEXT = TEXT_FILL + Utils.colorToHex(Color.WHITE) + ";",

    // Class for Active menu items
    CLASS_ACTIVE_MENU_ITEM_FILTER = "active-menu-item-filter";

    // Insets
    public static final Insets CALENDAR_INSETS = new Insets(5, 5, 5, 5),
            CALENDAR_SCROLL_PANE_INSETS = new Insets(5, 0, 5, 0);

    // Paths
    public static final String CATEGORY_ICON_PATH = "ico/categoryIcon.png",
            ITEM_ICON_PATH = "ico/itemIcon.png",
            PERIOD_ICON_PATH = "ico/periodIcon.png",
            EVENT_ICON_PATH = "ico/eventIcon.png";

    // Class names
    public static final String
            // Class for error of user input
            NOT_VALID_INPUT_CLASS = "control-not-valid",

    // Done-background
    EVENT_DONE_CLASS = "event-done",

    // Button in progress
    BUTTON_IN_PROGRESS_CLASS = "button-in-progress",

    // Button done
    BUTTON_DONE_CLASS = "button-done",

    // repetition-toggle-switch
    REPETITION_TOGGLE_SWITCH_CLASS = "repetition-toggle-switch";
}
