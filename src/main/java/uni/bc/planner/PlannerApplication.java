/*
 * Starts a Spring context inside a JavaFX application so that GUI controllers come from Spring
 * beans. JavaFX calls init first, which boots Spring and loads the main FXML, then start, which
 * sizes and shows the window from application.properties and passes the stage to the main
 * controller, and finally stop, which stops the Spring context. The loader and root node are kept
 * in fields between init and start.
 */
package uni.bc.planner;

import java.util.Properties;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.constants.CssConstants;
import uni.bc.planner.gui.controller.mainpanel.MainPanelController;
import uni.bc.planner.util.Utils;

/**
 * Entity classes are scanned only under the db package, not the whole application package.
 */
@SpringBootApplication
@EntityScan(value = "uni.bc.planner.db")
public class PlannerApplication extends Application {

    // Variables, which have to be initialized in the init() method
    private ConfigurableApplicationContext springContext;
    private Parent root;
    /**
     * The loader is kept so that start can fetch the controller instance it created.
     */
    private FXMLLoader loader;

    @Override
    public void init() throws Exception {
        //start Spring
        SpringApplicationBuilder builder = new SpringApplicationBuilder(PlannerApplication.class);
        // The raw launch arguments go on to Spring as its command-line arguments.
        springContext = builder.run(getParameters().getRaw().toArray(new String[0]));

        // Create FXML Loader and use the Spring dependency injection
        loader = new FXMLLoader(this.getClass().getResource("/gui/fxml/MainPanel.fxml"));
        // Each controller class named in the FXML is looked up as a Spring bean, so controllers
        // receive injected dependencies.
        loader.setControllerFactory(springContext::getBean);

        // Set Parent (TOP Node for Java FX)
        root = loader.load();
    }

    @Override
    public void start(Stage primaryStage) {
        // Load settings
        Properties prop = Utils.loadProperties(this.getClass(), Constants.APPLICATION_PROPERTIES);

        // Load Fonts
        Font.loadFont(this.getClass().getResource(Constants.FONT_FILEPATH).toExternalForm(), Constants.MAIN_FONT_SIZE);

        // Set Scene
        Scene scene = new Scene(root,
                Integer.parseInt(prop.getProperty(Constants.GUI_WIDTH_RESOLUTION_PROPERTY)),
                Integer.parseInt(prop.getProperty(Constants.GUI_HEIGHT_RESOLUTION_PROPERTY)));
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // leaves the window resizable.
        Boolean fixedSize = Boolean.valueOf(prop.getProperty(Constants.GUI_FIXED_SIZE_PROPERTY));

        // Add stylesheet
        scene.getStylesheets().add(CssConstants.MAIN_STYLESHEET);

        // Set Main Stage
        primaryStage.setResizable(!fixedSize);
        primaryStage.setScene(scene);

        // Start gui
        primaryStage.show();

        // Set User agent stylesheet
        setUserAgentStylesheet(STYLESHEET_MODENA);

        // Prepare listeners
        MainPanelController mainPanelController = loader.getController();
        // Run after show so the listeners are attached to a stage that is already on screen.
        mainPanelController.prepareListeners(primaryStage);
    }

    @Override
    public void stop() {
        springContext.stop();
    }

    public static void main(String[] args) {
        // Launch creates the application and then calls init, start and stop in that order.
        launch(args);
    }

}
