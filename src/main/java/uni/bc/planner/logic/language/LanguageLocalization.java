/*
 * Loads the user-interface text for one language from a properties file when Spring builds this
 * bean, then serves it through Lombok getters and a few lookup helpers. The language code and
 * charset come from the "language" and "charset" configuration values, and the code is joined with
 * a fixed filename to choose the file. List-valued entries are stored as semicolon-separated
 * strings and split once, at load time. The enum helpers map each enum constant to a fixed
 * position in those lists. Until loadLocalization has run, every text field holds null.
 */
package uni.bc.planner.logic.language;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.enums.EventStatus;
import uni.bc.planner.enums.EventType;
import uni.bc.planner.util.Utils;

@Component("languageLocalization")
@Getter
@EqualsAndHashCode
@ToString
public class LanguageLocalization {

    /**
     * Separator for list-valued properties, so "a;b;c" becomes three entries. String.split drops
     * trailing empty strings, so "a;b;" yields only two entries, which matters for the length
     * checks further down.
     */
    private static final String ARRAY_DELIMITER = ";";
    /**
     * Injected before loadLocalization runs. It is used as the filename prefix, so a value such as
     * "en" selects "en_" followed by the shared filename constant.
     */
    @Value("${language}")
    private String language;
    /**
     * Encoding used to read the properties file. It is also reused by
     * getMessageLanguageSetAfterRestart when that method reads another language's file.
     */
    @Value("${charset}")
    private String charset;
    /**
     * Holds the month names in file order, indexed from zero. getMonth shifts one-based month
     * numbers onto this array.
     */
    private String[] months;
    private String[] priorityList;
    /**
     * Entries are matched to EventType by position only, so their order in the file must follow
     * the case order in getEventTypeString.
     */
    private String[] eventTypes;
    /**
     * Matched to EventStatus by position: the first entry is for DONE and the second for
     * IN_PROGRESS.
     */
    private String[] eventStatus;
    private String monthLabel;
    private String yearLabel;
    private String categoryLabel;
    private String eventLabel;
    private String itemLabel;
    private String periodLabel;
    private String deleteLabel;
    private String editLabel;
    private String nameLabel;
    private String descriptionLabel;
    private String outputDirLabel;
    private String inputDirLabel;
    private String colorLabel;
    private String childrenLabel;
    private String fromLabel;
    private String toLabel;
    private String priorityLabel;
    private String repetitionLabel;
    private String resolutionLabel;
    private String languageLabel;
    private String fixedSizeLabel;
    private String currentResolutionLabel;
    private String notSelectedLabel;
    private String addLabel;
    private String newNamePrompt;
    private String newCategoryDescriptionPrompt;
    private String newEventDescriptionPrompt;
    private String newItemDescriptionPrompt;
    private String newPeriodDescriptionPrompt;
    private String exportDataHeader;
    private String importDataHeader;
    private String addEventHeader;
    private String infoTabHeader;
    private String occurrencesTabHeader;
    private String settingsHeader;
    private String errorNameEmpty;
    private String errorColorNotSet;
    private String errorDate;
    private String errorObjectSaved;
    private String errorSqlFile;
    private String errorReload;
    private String validationErrorNameNotFilled;
    private String validationErrorDate;
    private String validationErrorRepetition;
    private String validationErrorCategory;
    private String validationErrorItem;
    private String validationErrorPeriod;
    private String validationErrorEvent;
    private String validationErrorHeader;
    private String databaseExportSuccess;
    private String databaseImportSuccess;
    private String buttonExportData;
    private String buttonImportData;
    private String deleteDatabaseWarning;
    private String messageDeleteObject;
    private String messageSavedObject;
    private String messageFileExistOverride;
    private String messageDescriptionIsEmpty;
    private String messageObjectUpdateSuccess;

    /**
     * Spring calls this once, after field injection, so language and charset are already set.
     */
    @PostConstruct
    public void loadLocalization(){
        // The file name is built as language + "_" + the filename constant, and the file is looked
        // up under the languages path.
        Properties prop = Utils.loadProperties(this.getClass(), Constants.LANGUAGES_PATH, language + "_" + Constants.LANGUAGE_PROPERTIES_FILENAME, charset);
        // getProperty returns null for a missing key, so a missing list key makes split throw
        // NullPointerException, and bean creation fails. A missing plain label below just leaves
        // its field null.
        this.priorityList = prop.getProperty("period.priority").split(ARRAY_DELIMITER);
        this.months = prop.getProperty("months.names").split(ARRAY_DELIMITER);
        this.eventTypes = prop.getProperty("event.types").split(ARRAY_DELIMITER);
        this.eventStatus = prop.getProperty("event.status").split(ARRAY_DELIMITER);
        this.monthLabel = prop.getProperty("label.month");
        this.yearLabel = prop.getProperty("label.year");
        this.categoryLabel = prop.getProperty("label.category");
        this.eventLabel = prop.getProperty("label.event");
        this.itemLabel = prop.getProperty("label.item");
        this.periodLabel = prop.getProperty("label.period");
        this.deleteLabel = prop.getProperty("label.delete");
        this.editLabel = prop.getProperty("label.edit");
        this.nameLabel = prop.getProperty("label.name");
        this.descriptionLabel = prop.getProperty("label.description");
        this.outputDirLabel = prop.getProperty("label.output.dir");
        this.inputDirLabel = prop.getProperty("label.input.dir");
        this.colorLabel = prop.getProperty("label.color");
        this.childrenLabel = prop.getProperty("label.children");
        this.fromLabel = prop.getProperty("label.from");
        this.toLabel = prop.getProperty("label.to");
        this.priorityLabel = prop.getProperty("label.priority");
        this.repetitionLabel = prop.getProperty("label.repetition");
        this.resolutionLabel = prop.getProperty("label.resolution");
        this.languageLabel = prop.getProperty("label.language");
        this.fixedSizeLabel = prop.getProperty("label.fixed.size");
        this.currentResolutionLabel = prop.getProperty("label.current.resolution");
        this.notSelectedLabel = prop.getProperty("label.not.selected");
        this.addLabel = prop.getProperty("label.add");
        this.newNamePrompt = prop.getProperty("prompt.new.name");
        this.newCategoryDescriptionPrompt = prop.getProperty("prompt.new.category.description");
        this.newEventDescriptionPrompt = prop.getProperty("prompt.new.event.description");
        this.newItemDescriptionPrompt = prop.getProperty("prompt.new.item.description");
        this.newPeriodDescriptionPrompt = prop.getProperty("prompt.new.period.description");
        this.exportDataHeader = prop.getProperty("header.export.data");
        this.importDataHeader = prop.getProperty("header.import.data");
        this.addEventHeader = prop.getProperty("header.add.event");
        this.infoTabHeader = prop.getProperty("header.tab.info");
        this.occurrencesTabHeader = prop.getProperty("header.tab.occurrences");
        this.settingsHeader = prop.getProperty("header.settings");
        this.errorNameEmpty = prop.getProperty("error.empty.name");
        this.errorColorNotSet = prop.getProperty("error.color.not.set");
        this.errorDate = prop.getProperty("error.date.error");
        this.errorObjectSaved = prop.getProperty("error.object.saved");
        this.errorSqlFile = prop.getProperty("error.sql.file");
        this.errorReload = prop.getProperty("error.reload");
        this.validationErrorNameNotFilled = prop.getProperty("validation.error.name.not.filled");
        this.validationErrorDate = prop.getProperty("validation.error.date");
        this.validationErrorRepetition = prop.getProperty("validation.error.repetition");
        this.validationErrorCategory = prop.getProperty("validation.error.category");
        this.validationErrorItem = prop.getProperty("validation.error.item");
        this.validationErrorPeriod = prop.getProperty("validation.error.period");
        this.validationErrorEvent = prop.getProperty("validation.error.event");
        this.validationErrorHeader = prop.getProperty("validation.error.header");
        this.databaseExportSuccess = prop.getProperty("success.database.export");
        this.databaseImportSuccess = prop.getProperty("success.database.import");
        this.buttonExportData = prop.getProperty("button.export.data");
        this.buttonImportData = prop.getProperty("button.import.data");
        this.deleteDatabaseWarning = prop.getProperty("message.warn.delete.database");
        this.messageDeleteObject = prop.getProperty("message.object.delete");
        this.messageSavedObject = prop.getProperty("message.object.saved");
        this.messageFileExistOverride = prop.getProperty("message.file.exist.override");
        this.messageDescriptionIsEmpty = prop.getProperty("message.description.is.empty");
        this.messageObjectUpdateSuccess = prop.getProperty("message.object.update.success");
    }

    /**
     * Takes a one-based month number: 1 returns months[0]. A value of 0, or one larger than the
     * number of loaded names, throws ArrayIndexOutOfBoundsException.
     */
    public String getMonth(int monthValue) {
        return months[monthValue-1];
    }

    /**
     * Reads the file for the given language code on every call, with no caching. The message
     * therefore comes back in the newly chosen language, while every other field keeps the
     * language loaded at startup.
     */
    public String getMessageLanguageSetAfterRestart(String languageCode) {
        // Uses the current bean's charset even though the target file belongs to another language.
        Properties prop = Utils.loadProperties(this.getClass(), Constants.LANGUAGES_PATH, languageCode + "_" + Constants.LANGUAGE_PROPERTIES_FILENAME, charset);
        return prop.getProperty("message.language.set.after.restart");
    }

    /**
     * Turns an event type into its localized name by array position.
     */
    public String getEventTypeString(EventType eventType) {
        // Checked on every call. If the file lists more or fewer types than EventType has
        // constants, every lookup fails, not just the ones whose entry is missing.
        if(this.eventTypes.length != EventType.values().length)
            throw new RuntimeException("Could not load event types. Some of the types have no language localization.");
        switch (eventType) {
            case ONE_TIME: {
                // The position mapping is ONE_TIME to 0, EVERY_DAY to 1, EVERY_WORK_DAY to 2,
                // EVERY_WEEK to 3, EVERY_MONTH to 4 and EVERY_YEAR to 5. For example, EVERY_WEEK
                // returns the fourth semicolon-separated entry.
                return eventTypes[0];
            }
            case EVERY_DAY: {
                return eventTypes[1];
            }
            case EVERY_WORK_DAY: {
                return eventTypes[2];
            }
            case EVERY_WEEK: {
                return eventTypes[3];
            }
            case EVERY_MONTH: {
                return eventTypes[4];
            }
            case EVERY_YEAR: {
                return eventTypes[5];
            }
            // Reached only by a constant not listed above, and it gives callers null rather than
            // an exception.
            default: {
                return null;
            }
        }
    }

    /**
     * Same positional scheme as getEventTypeString, applied to statuses.
     */
    public String getStateString(EventStatus eventStatus) {
        // The entry count must equal the number of EventStatus constants, or the call throws
        // before the switch.
        if(this.eventStatus.length != EventStatus.values().length)
            throw new RuntimeException("Could not load event statuses. Some of the statuses have no language localization.");
        switch (eventStatus) {
            case DONE:
                return this.eventStatus[0];
            case IN_PROGRESS:
                return this.eventStatus[1];
            // Any constant other than DONE or IN_PROGRESS returns null.
            default:
                return null;
        }
    }
}
