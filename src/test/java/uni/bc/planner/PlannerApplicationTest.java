/*
 * Checks the main window as startProgram leaves it. The structure tree must be present. The range
 * bar must hold twelve month buttons, starting with January. The CalendarPane bean must sit in the
 * main window's own scene.
 */
package uni.bc.planner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uni.bc.planner.FxTestSupport.onFx;

import javafx.scene.control.Button;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import uni.bc.planner.gui.container.CalendarPane;

/**
 * Runs first (surefire runs the test classes in alphabetical order), so it sees the window as it
 * opens.
 */
class PlannerApplicationTest {

    @Test
    void startOpensMainWindowWithTreeAndYearCalendar() throws Exception {
        FxTestSupport.startProgram();
        Stage stage = onFx(FxTestSupport::mainStage);
        assertNotNull(stage);
        assertTrue(onFx(() -> stage.getScene().lookup("#categoryTreeTableView") instanceof TreeTableView));
        HBox months = onFx(() -> (HBox) stage.getScene().lookup("#rangeButtonPane"));
        // Twelve buttons, one per month, means the calendar opens on a whole year.
        assertEquals(12, (int) onFx(() -> months.getChildren().size()));
        assertEquals("January", onFx(() -> ((Button) months.getChildren().get(0)).getText()));
        // Compares scenes, so the Spring bean must be the very pane that is shown, not a separate
        // instance.
        assertTrue(onFx(() -> FxTestSupport.bean(CalendarPane.class).getScene() == stage.getScene()));
    }
}
