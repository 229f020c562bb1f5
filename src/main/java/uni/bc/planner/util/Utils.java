/*
 * Static helpers for loading properties from the classpath, converting colours between AWT and
 * JavaFX, formatting a colour as hex, judging whether a colour is dark, and looking up the
 * localization bean. Each method works only on its arguments; the only shared state is the logger.
 */
package uni.bc.planner.util;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.Constants;
import uni.bc.planner.logic.language.LanguageLocalization;

public final class Utils {
    private static Logger logger = LogManager.getLogger(Utils.class);

    private Utils() {
    }

    public static Properties loadProperties(Class clazz, String path, String fileName, String charset) {
        Properties prop = new Properties();
        // Reading through a Reader decodes with the given charset instead of the ISO 8859-1 that
        // Properties.load uses for byte streams; on an IOException the properties read so far are
        // returned.
        try (InputStreamReader is = new InputStreamReader(clazz.getClassLoader().getResourceAsStream(path + fileName), charset);) {
            prop.load(is);
            logger.info(fileName + " was successfully loaded.");
        } catch (IOException e) {
            logger.error("Could not load " + fileName, e);
        }
        return prop;
    }

    public static Properties loadProperties(Class clazz, String fileName) {
        Properties prop = new Properties();
        // Properties.load on a byte stream reads ISO 8859-1, so other characters need escapes in
        // the file.
        try (InputStream is = clazz.getClassLoader().getResourceAsStream(fileName);) {
            prop.load(is);
            logger.info(fileName + " was successfully loaded.");
        } catch (IOException e) {
            logger.error("Could not load " + fileName, e);
        }
        return prop;
    }

    public static String colorToHex(Color color) {
        return String.format(Constants.HEX_COLOR_REGEX_FORMAT, color.getRed(), color.getGreen(), color.getBlue());
    }

    public static boolean isColorDark(Color color) {
        int brightness = getBrightness(color);
        // A brightness equal to the threshold counts as dark.
        return brightness <= Constants.MEDIUM_COLOR_BRIGHTNESS;
    }

    public static LanguageLocalization getLocalization() {
        return BeanUtil.getBean(LanguageLocalization.class);
    }

    public static boolean isStringFilled(String string) {
        return string != null && !string.isEmpty();
    }

    public static Color parseColorToAWT(javafx.scene.paint.Color color) {
        // JavaFX channels are doubles from 0.0 to 1.0, the same range the AWT float constructor
        // takes.
        return new Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(), (float) color.getOpacity());
    }

    public static javafx.scene.paint.Color parseColorToFX(Color color) {
        double opacity = color.getAlpha() / Constants.MAX_COLOR_VAL;
        // Color.rgb takes integer channels but opacity as a fraction from 0.0 to 1.0, so only
        // alpha is scaled.
        return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), opacity);
    }

    public static boolean contains(Object selectedItem, List<Object> list) {
        for (Object o : list) {
            // Uses each element's equals rather than identity, and stops at the first match.
            if (o.equals(selectedItem)) {
                return true;
            }
        }
        return false;
    }

    private static int getBrightness(Color color) {
        // Weighted Euclidean brightness of the RGB channels, truncated to an int before
        // isColorDark compares it.
        return (int) Math.sqrt(
                color.getRed() * color.getRed() * Constants.BRIGHTNESS_RED
                        + color.getGreen() * color.getGreen() * Constants.BRIGHTNESS_GREEN
                        + color.getBlue() * color.getBlue() * Constants.BRIGHTNESS_BLUE);
    }
}
