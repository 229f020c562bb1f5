/*
 * Animates a split pane's first divider between position 0 (sidebar collapsed) and 0.2 (sidebar
 * expanded), and spins the clicked button half a turn each time. The shared collapsedSidebar flag
 * is bound to that divider only inside playTranslateAnimation, so it reads false until a button
 * has been clicked once. The settings handler also slides a settings pane vertically, and opens
 * the sidebar first if it is collapsed.
 */
package uni.bc.planner.gui.controller.eventhandler;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.util.FXMLUtils;

/**
 * Handlers for MainPanel
 */
public final class MainPanelEventHandlers {
    // tracks whether the sidebar is collapsed, bound to the split pane's divider position
    private static final BooleanProperty collapsedSidebar = new SimpleBooleanProperty();

    private MainPanelEventHandlers() {
    }

    public static void menuButtonRotation(SplitPane splitPane, Button menuButton) {
        // Collapsed means the divider sits within 0.01 of 0. For example, at 0.004 the target
        // becomes 0.2 and the sidebar opens; otherwise it closes to 0.
        double target = collapsedSidebar.get() ? 0.2d : 0.0d;
        playTranslateAnimation(menuButton, splitPane, target);
    }

    public static void settingsButtonEvent(SplitPane splitPane, VBox settingsPane, Button settingsButton) {
        if (collapsedSidebar.get()) {
            FXMLUtils.translateTransitionYEvent(settingsPane, true, 0);
            settingsPane.setLayoutY(0);
            playTranslateAnimation(settingsButton, splitPane, 0.2d);
        } else {
            // While the sidebar is open, each click moves the pane's vertical offset to 0 if it is
            // at 133, and to 133 otherwise.
            if (settingsPane.getTranslateY() == 133) {
                FXMLUtils.translateTransitionYEvent(settingsPane, true, 0);
            } else {
                FXMLUtils.translateTransitionYEvent(settingsPane, true, 133);
            }
        }

    }

    private static RotateTransition prepareRotateTransition(Button button) {
        RotateTransition rotation = new RotateTransition(Duration.millis(Constants.ANIMATION_DURATION_MS), button);
        rotation.setCycleCount(1);
        // The angle is relative to the current rotation, so two clicks bring the button back to
        // its starting orientation.
        rotation.setByAngle(180);
        return rotation;
    }

    private static void playTranslateAnimation(Button button, SplitPane splitPane, double target) {
        RotateTransition rotation = prepareRotateTransition(button);
        // Binding again replaces the previous binding. get(0) requires the split pane to have at
        // least one divider.
        collapsedSidebar.bind(splitPane.getDividers().get(0).positionProperty().isEqualTo(0, .01));
        KeyValue keyValue = new KeyValue(splitPane.getDividers().get(0).positionProperty(), target);
        Timeline animation = new Timeline(
                new KeyFrame(Duration.seconds(0.5), keyValue));
        animation.play();
        rotation.play();
    }
}
