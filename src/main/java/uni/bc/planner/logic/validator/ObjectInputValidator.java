/*
 * Validates the input for an item, event, period or category before it is accepted: the name must
 * be non-empty and the object info must exist with a colour set. Each failed check adds a
 * localized message prefixed with a type-specific heading, and isObjectValid shows all of them
 * together in one error dialog. A separate check tells whether one date does not fall after
 * another.
 */
package uni.bc.planner.logic.validator;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.db.model.ObjectInfo;
import uni.bc.planner.enums.ObjectType;
import uni.bc.planner.gui.container.dialog.CustomDialogPane;
import uni.bc.planner.logic.language.LanguageLocalization;
import uni.bc.planner.util.Utils;

public final class ObjectInputValidator {
    private static Logger logger = LogManager.getLogger(ObjectInputValidator.class);

    private ObjectInputValidator() {
    }

    /**
     * Returns false only after showing every collected message in one CustomDialogPane logged at
     * ERROR level; an empty list means the input passed.
     */
    public static boolean isObjectValid(ObjectType objectType, String name, ObjectInfo objectInfo) {
        List<String> errorList = validateObject(objectType, name, objectInfo);
        if (!errorList.isEmpty()) {
            new CustomDialogPane(errorList, logger, Level.ERROR);
            return false;
        }
        return true;
    }

    public static boolean areDatesValid(LocalDate before, LocalDate after) {
        if (before == null) {
            return false;
        }
        if (after == null) {
            return false;
        }
        // Compares midnight of the first date with 23:59:59 of the second, so two equal dates
        // pass: the start of a day is before its last second. Only a first date later than the
        // second fails.
        return before.atStartOfDay().isBefore(after.atTime(23, 59, 59));
    }

    private static List<String> validateObject(ObjectType objectType, String name, ObjectInfo objectInfo) {
        List<String> errors = new ArrayList<>();
        // The heading is looked up before any check, so an unlisted type throws even when the name
        // and colour are fine. Both failures produce two entries with the same heading.
        String validationErrorMessage = getErrorMessage(objectType);
        if (!isNameValid(name)) {
            errors.add(validationErrorMessage + Utils.getLocalization().getErrorNameEmpty());
        }
        if (!isObjectInfoValid(objectInfo)) {
            errors.add(validationErrorMessage + Utils.getLocalization().getErrorColorNotSet());
        }
        return errors;
    }

    public static boolean isNameValid(String name) {
        return Utils.isStringFilled(name);
    }

    private static boolean isObjectInfoValid(ObjectInfo objectInfo) {
        // A null object info fails the same way as a missing colour, giving the colour message.
        return objectInfo != null && objectInfo.getColor() != null;
    }

    private static String getErrorMessage(ObjectType objectType) {
        LanguageLocalization localization = Utils.getLocalization();
        switch (objectType) {
            case ITEM:
                return localization.getValidationErrorItem();
            case EVENT:
                return localization.getValidationErrorEvent();
            case PERIOD:
                return localization.getValidationErrorPeriod();
            case CATEGORY:
                return localization.getValidationErrorCategory();
            default:
                // Unchecked, so isObjectValid passes it on to its caller instead of returning
                // false.
                throw new RuntimeException("Given object type was not found.");
        }
    }

}
