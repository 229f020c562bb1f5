package uni.bc.planner.logic;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uni.bc.planner.constants.ComponentConstants;
import uni.bc.planner.constants.Constants;
import uni.bc.planner.gui.container.dialog.CustomDialogPane;
import uni.bc.planner.util.BeanUtil;

/**
 * Generic class for managing position of each UI element of calendar.
 * It can be used in same way in day-range and in year-range calendar.
 *
 * @param <T> - data type to store in matrix, which represents particular element of calendar
 */
public class PositionMatrix<T> {

    /**
     * Logger
     */
    private static Logger logger = LogManager.getLogger(PositionMatrix.class);

    /**
     * Some constants
     */
    private ComponentConstants componentConstants = BeanUtil.getBean(ComponentConstants.class);

    /**
     * Matrices
     */
    private Position[][] dayMatrix;
    /**
     * Both matrices are indexed [column][row]. The column is a day of the month in the day
     * calendar and a month in the year calendar. The row is a stacked slot within that column.
     */
    private Position[][] yearMatrix;

    /**
     * Is matrix in year-range calendar
     */
    private boolean isYearRange;

    /**
     * Constructor
     *
     * @param currentMonth         - current month
     * @param currentYear          - current year
     * @param isYearRangeCalendar  - year-range calendar
     */
    public PositionMatrix(int currentMonth, int currentYear, boolean isYearRangeCalendar) {

        //----------------
        // Init matrices
        //----------------

        int lengthOfMonth = LocalDate.of(currentYear, currentMonth, 1).lengthOfMonth();
        // There is one column per day of the given month, so February 2024 gives 29 columns. Each
        // column has getMaxCalendarRows() row slots. The month must be 1 to 12, or LocalDate.of
        // throws DateTimeException.
        dayMatrix = new Position[lengthOfMonth][componentConstants.getMaxCalendarRows()];
        // The year calendar has twelve columns, one per month, with the same number of row slots
        // as the day matrix.
        yearMatrix = new Position[Constants.MONTH_COUNT][componentConstants.getMaxCalendarRows()];
        // Decides which of the two matrices addToMatrix writes to. The other matrix is left
        // untouched.
        isYearRange = isYearRangeCalendar;
    }

    /**
     * Add element to matrix
     *
     * @param object      - element model that will be added to matrix
     * @param monthColumn - first element position for day calendar
     * @param yearColumn  - first element position for year calendar
     * @param monthLength - element length for day calendar
     * @param yearLength  - element length for year calendar
     */
    public void addToMatrix(T object, int monthColumn, int yearColumn, int monthLength, int yearLength) {
        // The backup is taken before the insert, so the matrix field can be reassigned to it when
        // the insert fails. Columns and positions are copied, because a failed insert may already
        // have moved some of them.
        Position[][] matrixBackup = Arrays.stream(isYearRange ? yearMatrix : dayMatrix)
                .map(col -> Arrays.stream(col).map(pos -> pos == null ? null : new Position<>(pos.getStartingColumn(),
                        pos.getStartingRow(), pos.getFullLength(), pos.getColumn(), pos.getRow(), pos.getObject(), pos.isStart()))
                        .toArray(Position[]::new))
                .toArray(Position[][]::new);
        if (isYearRange) {
            // Only the matrix for the current mode is changed. The column and length arguments
            // meant for the other mode are ignored.
            if (!insertPosition(yearMatrix, yearColumn, yearLength, object)) {
                yearMatrix = matrixBackup;
                // actionError shows an error dialog and assigns the same backup again.
                actionError("add", matrixBackup, object);
                logger.error("Can't add new object. List is full.");
            }
        } else {
            if (!insertPosition(dayMatrix, monthColumn, monthLength, object)) {
                dayMatrix = matrixBackup;
                actionError("add", matrixBackup, object);
                logger.error("Can't add new object. List is full.");
            }
        }
    }

    /**
     * Position matrix for day-range calendar
     *
     * @return - position matrix
     */
    public Position[][] getDayMatrix() {return this.dayMatrix;}

    /**
     * Position matrix for year-range calendar
     *
     * @return - position matrix
     */
    public Position[][] getYearMatrix() {return this.yearMatrix;}

    /**
     * Clear matrices
     */
    public void clear(int currentMonth, int currentYear, @NotNull boolean isYearRangeCalendar) {
        // The mode is replaced along with both matrices. A cleared matrix can therefore also
        // switch between the day and year calendar.
        isYearRange = isYearRangeCalendar;

        //----------
        // Clear
        //----------

        int lengthOfMonth = LocalDate.of(currentYear, currentMonth, 1).lengthOfMonth();
        // Every earlier position is dropped, because fresh arrays replace the old ones.
        dayMatrix = new Position[lengthOfMonth][componentConstants.getMaxCalendarRows()];
        yearMatrix = new Position[Constants.MONTH_COUNT][componentConstants.getMaxCalendarRows()];
    }

    /**
     * Inner class representing object position in matrix.
     *
     * @param <T> - model's object type
     */
    @Data
    @AllArgsConstructor
    public class Position<T> {

        /**
         * One model object can have many positions. So it needs some base for parent
         * column to be compared with other models objects for example.
         */
        private int startingColumn;

        /**
         * One model object can have many positions. So it needs some base for parent
         * row to set correct row for all children object's positions.
         * Otherwise, if some other model object occupies same row, all childrens positions
         * would be set to shifted row.
         */
        private int startingRow;

        /**
         * Object model's full length
         */
        private int fullLength;

        /**
         * This is the same as startingColumn value when model is inserted.
         * But to recognize parent of some children (different column => different children),
         * they are stored in List and this variable is used to compare.
         */
        private int column;

        /**
         * Same case for row
         */
        private int row;

        /**
         * Data model
         */
        private T object;

        /**
         * True or false to recognize parent
         */
        private boolean start;

        /**
         * insertPosition and insertRestOfPositions use this constructor and fill every field
         * through the Lombok setters.
         */
        public Position() {}
    }

    /**
     * Simple error handling.
     *
     * @param action    - executed action
     * @param matrixBackup - original matrix backup
     */
    private void actionError(String action, Position[][] matrixBackup, T object) {
        new CustomDialogPane("Error", "Can't " + action + " object.");
        // object must not be null here, or toString() throws NullPointerException.
        logger.error("Can't " + action + " object." + object.toString());
        // Reassigns whichever matrix belongs to the current mode.
        if (isYearRange) {
            yearMatrix = matrixBackup;
        } else {
            dayMatrix = matrixBackup;
        }
    }

    /**
     * Insert position into matrix
     *
     * @param matrix - position matrix
     * @param column - starting column
     * @param length - model object length
     * @param object - model object
     * @return - true or false
     */
    private boolean insertPosition(Position[][] matrix, int column, int length, T object) {
        // Each pass either breaks with the row to use or, past the last usable row, returns false.
        int startingRow = 0;

        //------------------------
        // Find move position
        //------------------------

        for (int row = 0; row < componentConstants.getMaxCalendarRows() - 1; row++) {

            //------------------
            // Position occupied
            //------------------

            if (matrix[column][row] != null) {

                //------------------------------------------------
                // Should move object due to bigger length
                //------------------------------------------------

                if (comparePositions(matrix[column][row], column, length)) {
                    // An occupied cell gives way only when its owner starts in this same column
                    // and is shorter than the new object, so longer objects take the upper rows.
                    // For example, a 1-day event at row 0 is pushed down by a 3-day event starting
                    // on the same day.
                    boolean isMoveCompleted = moveDownRecursive(matrix, matrix[column][row], column, row);
                    // Other objects in the rest of the new object's span are pushed down too, or
                    // its cells would overwrite them.
                    for (int i = column + 1; i < column + length && isMoveCompleted; i++) {
                        if (matrix[i][row] != null) {isMoveCompleted = moveDownRecursive(matrix, matrix[i][row], i, row);}
                    }
                    // A failed push means there is no free row below. The insert stops, and
                    // addToMatrix restores the backup.
                    if (!isMoveCompleted) {return false;}
                    // The new object takes the row the displaced position has just left.
                    startingRow = row;
                    break;
                }
            }

            //------------------------
            // Position is empty
            //------------------------

            else if (isObjectLengthEmpty(matrix, matrix.length, column, row, length)) {
                // An empty cell is taken only when isObjectLengthEmpty also finds no occupied cell
                // on this row.
                startingRow = row;
                break;
            }

            // Every usable row is taken, so the insert stops. The last row stays free for pushes.
            if (row == componentConstants.getMaxCalendarRows() - 2) {
                return false;
            }
        }

        //-----------------
        // Insert position
        //-----------------

        Position<T> position = new Position<>();
        // The first cell is the parent. It has start=true, and its column equals startingColumn.
        position.setStartingColumn(column);
        position.setColumn(column);
        position.setStartingRow(startingRow);
        position.setRow(startingRow);
        position.setStart(true);
        position.setFullLength(length);
        position.setObject(object);
        matrix[column][startingRow] = position;
        // Multi-column objects also fill the following columns of the same row.
        if (length > 1) {insertRestOfPositions(matrix, position);}
        return true;
    }

    /**
     * Insert rest of positions
     *
     * @param matrix - position matrix
     * @param position - main position
     */
    private void insertRestOfPositions(Position[][] matrix, Position<T> position) {
        // Fills columns startingColumn+1 through startingColumn+length-1. With start 4 and length
        // 3, that is columns 5 and 6. Each child copies the parent's startingColumn, startingRow
        // and row and has start=false. startingColumn+length must not exceed the column count, or
        // the write throws ArrayIndexOutOfBoundsException.
        int length = position.getFullLength();
        for (int i = position.getStartingColumn() + 1; i < position.getStartingColumn() + length; i++) {
            Position<T> tmp = new Position<>();
            tmp.setStartingColumn(position.getStartingColumn());
            tmp.setStartingRow(position.getStartingRow());
            tmp.setRow(position.getRow());
            tmp.setObject(position.getObject());
            tmp.setColumn(i);
            tmp.setFullLength(length);
            tmp.setStart(false);
            matrix[i][position.getRow()] = tmp;
        }
    }

    /**
     * Recursive function for finding vacant row and moving objects when one of them
     * has bigger length - that means it's in two or more columns.
     *
     * One row is always vacant. When all rows are filled up, don't allow other positions
     * to be created. Simple constraint.
     *
     * @param matrix - position matrix
     * @param position      - model object's position
     * @param column        - current column
     * @param row           - current row
     * @return              - true / false
     */
    private boolean moveDownRecursive(Position[][] matrix, Position position, int column, int row) {

        // If the cell below is also taken, its occupant is pushed first. A chain of single-column
        // positions therefore shifts down one row each, starting from the bottom. A multi-column
        // position always takes this branch, since any of its cells may have an occupant below.
        if (row != componentConstants.getMaxCalendarRows() - 1 && (matrix[column][row + 1] != null || position.getFullLength() > 1)) {

            //------------------------
            // Call function again
            //------------------------

            if (position.getFullLength() == 1) {
                // A failure anywhere down the chain is passed back up so that the insert is
                // abandoned.
                if (!moveDownRecursive(matrix, matrix[column][row + 1], column, row + 1)) {
                    return false;
                }
            }

            //------------------------
            // Multiple columns
            //------------------------

            else {
                // A multi-column position moves together with its sibling cells on this row. The
                // occupant below each of them is pushed first, in its own column.
                List<Position> allPositions = getAllPositionsOfObject(matrix, position.getStartingColumn(), row, position.getFullLength());
                for (Position pos : allPositions) {
                    if (matrix[pos.getColumn()][row + 1] != null &&
                            !moveDownRecursive(matrix, matrix[pos.getColumn()][row + 1], pos.getColumn(), row + 1)) {
                        return false;
                    }
                }
            }
        }

        //----------------------------------------------
        // Some position is vacant, move down to that
        //----------------------------------------------

        else if (row != componentConstants.getMaxCalendarRows() - 1 && matrix[column][row + 1] == null) {
            // Both row fields are updated so that the moved position keeps matching its parent
            // row. The old cell still refers to it until the caller overwrites that cell.
            position.setStartingRow(row + 1);
            position.setRow(row + 1);
            matrix[column][row + 1] = position;
            return true;
        }

        //--------------------------------
        // Break because allowed limit
        // of rows is exceeded
        //--------------------------------

        if (row == componentConstants.getMaxCalendarRows() - 1) {
            return false;
        }

        //--------------------------------
        // End step, construction
        //--------------------------------

        // This point is reached after the cells below have been pushed. Every cell of the position
        // takes the row below, and the cells it leaves are freed.
        for (Position pos : getAllPositionsOfObject(matrix, position.getStartingColumn(), row, position.getFullLength())) {
            matrix[pos.getColumn()][row] = null;
            pos.setStartingRow(row + 1);
            pos.setRow(row + 1);
            matrix[pos.getColumn()][row + 1] = pos;
        }
        return true;
    }

    /**
     * Get all positions of model object
     *
     * @param matrix         - position matrix
     * @param startingColumn - parent starting column
     * @param row            - occupied row
     * @param length         - model object's current length
     */
    private List<Position> getAllPositionsOfObject(Position[][] matrix, int startingColumn, int row, int length) {
        List<Position> positionList = new ArrayList<>();
        // Collects the cells from startingColumn up to startingColumn+length-1. With start 2 and
        // length 4, that is columns 2, 3, 4 and 5.
        for (int column = startingColumn; column < startingColumn + length; column++) {
            positionList.add(matrix[column][row]);
        }
        return positionList;
    }

    /**
     * Compare positions
     *
     * @param position - position
     * @param   column - column
     * @param   length - length
     */
    private boolean comparePositions(Position position, int column, int length) {
        // A null cell never causes a move.
        if (position == null) {return false;}
        // Only a strictly shorter position starting in the same column is displaced. Positions of
        // equal length keep their row.
        return position.getStartingColumn() == column && position.getFullLength() < length;
    }

    /**
     * Is model's object length empty
     *
     * @param   matrix - position matrix
     * @param   lengthOfMatrix - matrix length
     * @param   startingColumn - parent's starting column
     * @param   row        - current iterating row
     * @param   length     - model's object length
     * @return             - true / false
     */
    private boolean isObjectLengthEmpty(Position[][] matrix, int lengthOfMatrix, int startingColumn, int row, int length) {
        // Returns false at the first occupied cell of the object's span, which stops at the
        // matrix edge.
        for (int i = startingColumn; i < startingColumn + length && i <= lengthOfMatrix - 1; i++) {
            if (matrix[i][row] != null) {
                return false;
            }
        }
        return true;
    }

}
