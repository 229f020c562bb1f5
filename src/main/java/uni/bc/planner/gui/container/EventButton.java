/*
 * A calendar button for one event of a period, with a fixed height that stretches in width. Its
 * background comes from the event's color, or a default one, and its text is white or black
 * depending on how dark that color is. Mouse handlers switch among precomputed inline styles for
 * hover, press and click. A primary-button release opens the event's info dialog, and a secondary
 * press shows the context menu.
 */
package uni.bc.planner.gui.container;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.db.model.Event;
import uni.bc.planner.db.model.Period;
import uni.bc.planner.util.FXMLUtils;
import uni.bc.planner.util.Utils;

/**
 * Equality and hash code come from the event and period fields, so setEvent changes both; the
 * private no-args constructor with force leaves the final period null.
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class EventButton extends Button {
    private static Logger logger = LogManager.getLogger(EventButton.class);

    @Getter
    @Setter
    private Event event;
    @Getter
    private final Period period;

    public EventButton(Event event, Period period) {
        this.period = period;
        this.event = event;
        setText(event.getName());
        getStyleClass().add("event-calendar-button");
        setEdgePositioning();
        initializeEventHandlers();
    }

    /**
     * Min, preferred and max height are all 40, which fixes the height; a max width of
     * Double.MAX_VALUE lets the parent stretch the button, but never below the default column
     * width.
     */
    private void setEdgePositioning() {
        Insets calendarInsets = new Insets(Constants.EVENT_BUTTON_CALENDAR_INSETS);
        setPadding(calendarInsets);
        setMaxWidth(Double.MAX_VALUE);
        setMinWidth(Constants.DEFAULT_MAIN_PANEL_COLUMN_WIDTH);
        setMinHeight(40);
        setPrefHeight(40);
        setMaxHeight(40);
    }

    private void initializeEventHandlers() {
        // The default color is used when the event's object info has no color; getObjectInfo
        // itself must not return null here.
        Color eventColor = Constants.DEFAULT_EVENT_COLOR;
        if (event.getObjectInfo().getColor() != null) {
            eventColor = event.getObjectInfo().getColor();
        }
        // create transparent color for click
        Color transparentColor = new Color(eventColor.getRed(), eventColor.getGreen(), eventColor.getBlue(), Constants.DEFAULT_TRANSPARENT_VAL);
        String hexTransparentColor = Utils.colorToHex(transparentColor);
        String textColorStyle;
        // Dark backgrounds get white text and light ones get black text, for contrast.
        if (Utils.isColorDark(eventColor)) {
            textColorStyle = CssConstants.WHITE_TEXT;
        } else {
            textColorStyle = CssConstants.BLACK_TEXT;
        }
        // prepare css style
        String hexDefaultColor = Utils.colorToHex(eventColor);
        String backgroundStyle = CssConstants.BACKGROUND_COLOR + hexDefaultColor + ";";
        setStyle(backgroundStyle + textColorStyle);

        // A press shows the translucent color and a release restores the base color. The click
        // handler fires after the release and applies the darker shade, which stays until the
        // pointer exits.
        setOnMousePressed(e -> {
            setStyle(CssConstants.BACKGROUND_COLOR + hexTransparentColor + ";" + textColorStyle);
            if (e.getButton().equals(MouseButton.SECONDARY)) {
                getContextMenu().show(this, e.getScreenX(), e.getScreenY());
            }
        });
        setOnMouseReleased(e -> {
            if (e.getButton().equals(MouseButton.PRIMARY)) {
                showInfo();
            }
            setStyle(CssConstants.BACKGROUND_COLOR + hexDefaultColor + ";" + textColorStyle);
        });
        // use brighter color for mouse over style
        Color brighterColor = transparentColor.brighter();
        String hexBrighterColor = Utils.colorToHex(brighterColor);
        // use darker color for mouse click style
        Color darkerColor = transparentColor.darker();
        String hexDarkerColor = Utils.colorToHex(darkerColor);
        // set mouse click style
        setOnMouseClicked(e -> setStyle(CssConstants.BACKGROUND_COLOR + hexDarkerColor + ";" + textColorStyle));
        // set mouse over style
        setOnMouseEntered(e -> setStyle(CssConstants.BACKGROUND_COLOR + hexBrighterColor + ";" + textColorStyle));
        // set default style
        setOnMouseExited(e -> {
            setStyle(CssConstants.BACKGROUND_COLOR + hexDefaultColor + ";" + textColorStyle);
        });
    }

    private void showInfo() {
        FXMLUtils.showEventInfoDialog(getClass(), event, period);
    }
}
