/*
 * Holds GUI and language settings that Spring injects from properties when the bean is created,
 * and writes changed values back to application.properties through Commons Configuration.
 * setFixedSize updates both the field and the file, while setNewResolution and setNewLanguage
 * write only the file, so their fields keep the values read at startup.
 */
package uni.bc.planner.constants;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import lombok.Data;
import lombok.Getter;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Lombok skips generating a setter for fixedSize because one is written below.
 */
@Data
@Component
public class ComponentConstants {

    /**
     * Injection replaces these initializer values with the property values.
     */
    @Value("${event.pane.max.row.count}")
    public int maxCalendarRows = 30;

    @Value("${event.pane.max.height}")
    public int maxEventPaneHeight = 100;

    @Value("${gui.resolution.width}")
    public Integer resolutionWidth;

    @Value("${gui.resolution.height}")
    public Integer resolutionHeight;

    @Getter @Value("${gui.fixed.size}")
    private Boolean fixedSize;

    @Value("${language}")
    private String language;

    public void setFixedSize(@NotNull Boolean fixedSize) {
        this.fixedSize = fixedSize;
        changeProperty(Constants.GUI_FIXED_SIZE_PROPERTY, fixedSize.toString());
    }

    public void setNewResolution(@NotNull int width, @NotNull int height) {
        changeProperty(Constants.GUI_WIDTH_RESOLUTION_PROPERTY, width);
        changeProperty(Constants.GUI_HEIGHT_RESOLUTION_PROPERTY, height);
    }

    public void setNewLanguage(@NotNull String languageCode) {
        changeProperty("language", languageCode);
    }

    /**
     * Each call reloads the file, sets one key and saves the whole file again, so setNewResolution
     * writes the file twice, once per key. Both checked exceptions are rethrown unchecked.
     */
    private void changeProperty(String key, Object value) {
        try {
            PropertiesConfiguration configuration = new PropertiesConfiguration(Constants.APPLICATION_PROPERTIES);
            configuration.setProperty(key, value);
            File propertyFile = new File(configuration.getPath());

            try (OutputStream os = new FileOutputStream(propertyFile)) {
                configuration.save(os);
            }
        } catch (ConfigurationException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
