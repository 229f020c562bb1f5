/*
 * Boots the whole program once per JVM and lets tests drive it from the test thread. startProgram
 * launches PlannerApplication on a daemon thread with an in-memory H2 URL, then polls until a
 * window that is not a dialog shows. After that, every helper passes its work to the JavaFX thread
 * through onFx, which blocks until the result comes back. clearData truncates the tables and
 * resets the main panel's filters. runLater, answerDialog and settle together let a test open a
 * modal alert, press one of its buttons and then wait for the UI work that follows.
 */
package uni.bc.planner;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.util.BeanUtil;

/**
 * Starts the program once per test JVM as PlannerApplication.main does (toolkit, Spring context,
 * main window) on an in-memory H2 database, and runs test steps on the JavaFX thread.
 */
public final class FxTestSupport {

    /**
     * Set once the main window is found. Because startProgram is synchronized, later test classes
     * return from it at once.
     */
    private static boolean started;

    private FxTestSupport() {
    }

    public static synchronized void startProgram() throws Exception {
        if (started) {
            return;
        }
        // Application.launch does not return until the toolkit exits, so it runs on its own daemon
        // thread, which does not keep the JVM alive. DB_CLOSE_DELAY=-1 keeps the in-memory
        // database for the whole JVM instead of dropping it when the last connection closes.
        Thread launcher = new Thread(() -> Application.launch(PlannerApplication.class,
                "--spring.datasource.url=jdbc:h2:mem:planner;DB_CLOSE_DELAY=-1"), "test-launcher");
        launcher.setDaemon(true);
        launcher.start();
        // Polls every 200 ms for up to two minutes.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!started && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            try {
                // Platform.runLater throws IllegalStateException until the toolkit is initialised,
                // so the first rounds may land in the catch.
                started = onFx(() -> mainStage() != null);
            } catch (IllegalStateException toolkitNotYetUp) {
                // the toolkit starts inside launch()
            }
        }
        if (!started) {
            throw new IllegalStateException("The main window did not open.");
        }
        settle();
    }

    public static Stage mainStage() {
        // Returns the first showing window whose scene root is not a DialogPane, so alerts are
        // skipped. Returns null before the main window opens.
        return (Stage) Window.getWindows().stream()
                .filter(w -> w.isShowing() && !(w.getScene().getRoot() instanceof DialogPane))
                .findFirst().orElse(null);
    }

    public static <T> T bean(Class<T> type) {
        return BeanUtil.getBean(type);
    }

    /** Empties every table and shows the empty structure. */
    public static void clearData() throws Exception {
        JdbcTemplate jdbc = bean(JdbcTemplate.class);
        // Referential integrity is switched off so the tables can be truncated in any order.
        jdbc.execute("SET REFERENTIAL_INTEGRITY FALSE");
        for (String table : new String[] {"event", "period", "item", "category", "object_info"}) {
            jdbc.execute("TRUNCATE TABLE " + table);
        }
        jdbc.execute("SET REFERENTIAL_INTEGRITY TRUE");
        onFx(() -> {
            Stage main = mainStage();
            // The window list is copied before hiding, because hiding a window removes it from
            // Window.getWindows while the stream walks it.
            new java.util.ArrayList<>(Window.getWindows()).stream().filter(w -> w != main).forEach(Window::hide);
            MainPanelController mainPanel = bean(MainPanelController.class);
            // Each filter is reset through the controller's private fields, so that refresh shows
            // the whole, now empty, structure.
            for (String picker : new String[] {"fromDateFilterDatePicker", "toDateFilterDatePicker"}) {
                FxTestSupport.<javafx.scene.control.DatePicker>field(mainPanel, picker).setValue(null);
            }
            FxTestSupport.<javafx.scene.control.ComboBox<?>>field(mainPanel, "priorityFilterComboBox").getSelectionModel().clearSelection();
            FxTestSupport.<javafx.scene.control.TextField>field(mainPanel, "fullTextSearchTextField").setText("");
            FxTestSupport.<java.util.List<?>>field(mainPanel, "fulltextFilter").clear();
            mainPanel.refresh();
            return null;
        });
        settle();
    }

    public static <T> T onFx(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Platform.runLater(task);
        // Waits up to 60 s. An exception thrown by the step comes back wrapped in an
        // ExecutionException. Called from the FX thread itself, this would wait on its own queue
        // until the timeout.
        return task.get(60, TimeUnit.SECONDS);
    }

    public static void run(Runnable step) throws Exception {
        onFx(() -> {
            step.run();
            return null;
        });
    }

    /** Starts a step that opens a modal window; the test answers it and then waits for the step. */
    public static FutureTask<Void> runLater(Runnable step) {
        // Does not wait, because a step that opens a modal window does not finish until that
        // window closes. The caller answers the window, then calls get on the returned task.
        FutureTask<Void> task = new FutureTask<>(step, null);
        Platform.runLater(task);
        return task;
    }

    /** Lets the work queued with Platform.runLater (calendar rebuilds) run. */
    public static void settle() throws Exception {
        // runLater tasks run in the order they are posted, so each empty round trip waits for
        // everything queued before it. Three rounds cover chains of up to three nested runLater
        // calls.
        for (int i = 0; i < 3; i++) {
            onFx(() -> null);
        }
    }

    /** Waits for the open alert, presses the given button and gives back the alert's text. */
    public static String answerDialog(ButtonType buttonType) throws Exception {
        // Polls every 100 ms for up to 30 s.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            Optional<DialogPane> dialog = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst());
            if (dialog.isPresent()) {
                return onFx(() -> {
                    DialogPane pane = dialog.get();
                    Node details = pane.getExpandableContent();
                    // Joins header, content and details with '|', for example "Header|Message|"
                    // when there are no details. A missing header text is concatenated as the word
                    // null.
                    String text = pane.getHeaderText() + "|" + pane.getContentText() + "|"
                            + (details == null ? "" : ((TextArea) details.lookup(".text-area")).getText());
                    ((Button) pane.lookupButton(buttonType)).fire();
                    return text;
                });
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog opened.");
    }

    public static boolean dialogOpen() throws Exception {
        return onFx(() -> Window.getWindows().stream()
                .anyMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane));
    }

    /** A private or protected member of a controller, as the view wires it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // The unchecked cast takes whatever type the caller asks for, so a wrong type fails only
        // where the value is used.
        return (T) ReflectionTestUtils.getField(owner, name);
    }

    /** Fires a mouse event of the given type on the node, as a click with that button does. */
    public static void mouse(Node node, javafx.event.EventType<MouseEvent> type, MouseButton button, int clicks) {
        // All four coordinates are 1 and no modifier keys are down. The button-down flags follow
        // the button. The event is marked synthesized, and stillSincePress is true, so it counts
        // as a click rather than a drag.
        Event.fireEvent(node, new MouseEvent(type, 1, 1, 1, 1, button, clicks, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, true, false, true, null));
    }

    public static void click(Node node) {
        mouse(node, MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, 1);
    }

    /** Loads a view as FXMLUtils does, prepares its controller and shows it in its own window. */
    public static <T> T showView(String fxml, java.util.function.Consumer<T> prepare) throws Exception {
        return onFx(() -> {
            // The fxml path is resolved as a class-path resource of this class.
            javafx.fxml.FXMLLoader loader = new javafx.fxml.FXMLLoader(FxTestSupport.class.getResource(fxml));
            javafx.scene.Parent root = loader.load();
            Stage stage = new Stage();
            stage.setScene(new javafx.scene.Scene(root));
            T controller = loader.getController();
            // prepare runs after load, when the controller's injected fields exist, and before the
            // window is shown.
            prepare.accept(controller);
            // show is not modal, so the step returns at once with the controller.
            stage.show();
            return controller;
        });
    }
}
