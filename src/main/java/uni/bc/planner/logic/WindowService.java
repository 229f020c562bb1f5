/*
 * Keeps the main JavaFX Stage and passes resizability and size changes on to it; setMainWindow
 * must run first, since the other methods use the stored stage.
 */
package uni.bc.planner.logic;

import javafx.stage.Stage;

import org.springframework.stereotype.Service;

@Service
public class WindowService {

    private Stage mainWindow;

    public void setResizePolicy(boolean canResize) {
        mainWindow.setResizable(canResize);
    }

    public void setMainWindowSize(int width, int height) {
        mainWindow.setWidth(width);
        mainWindow.setHeight(height);
    }

    public void setMainWindow(final Stage mainWindow) {
        this.mainWindow = mainWindow;
    }
}
