package uni.bc.planner.db;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that dumps and restores the whole database with the SCRIPT and RUNSCRIPT statements.
 * Each takes the file path as a quoted SQL string literal.
 */
@Component
public class DatabaseManager {

    private static Logger logger = LogManager.getLogger(DatabaseManager.class);

    @Autowired
    private DataSource dataSource;

    /**
     * Exports the current state of the database into a sql file
     * @param path Path of the output sql file
     * @throws SQLException
     */
    public void exportDataFromDatabase(String path) throws SQLException {
        File outputFile = new File(path);
        PreparedStatement preparedStatement = null;

        try (Connection connection = getConnection()) {
            if (connection == null) {
                throw new SQLException("Could not connect to the database!");
            }
            // The path is pasted into the statement text, so escapeLiteral doubles its quotes. For
            // example, it's.sql becomes 'it''s.sql'.
            String query = "SCRIPT TO '" + escapeLiteral(outputFile.toString()) + "'";
            preparedStatement = connection.prepareStatement(query);
            preparedStatement.execute();
        } finally {
            // This runs after the try-with-resources has already closed the connection.
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Imports data into the database from a sql file
     * @param path Path of the input sql file
     * @throws SQLException
     */
    public void importDataToDatabase(String path) throws SQLException {
        // Import replaces data rather than merging it. Every object is dropped, on a separate
        // connection, before the script is read.
        dropAllObjects();
        PreparedStatement importStatement = null;

        try (Connection connection = getConnection()) {
            String query = "RUNSCRIPT FROM '" + escapeLiteral(String.valueOf(path)) + "'";

            // getConnection returns null instead of throwing, so a failed connection is turned
            // back into an SQLException here.
            if (connection != null) {
                importStatement = connection.prepareStatement(query);
                importStatement.execute();
            } else {
                throw new SQLException("Could not connect to the database!");
            }
        } finally {
            if (importStatement != null) {
                importStatement.close();
            }
        }
    }

    // Doubles single quotes so the value stays inside the SQL string literal
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Returns null when the data source fails and only logs the error, so callers must check the
     * result.
     */
    private Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            logger.error("Could not obtain database connection.", e);
            return null;
        }
    }

    /**
     * Clears the current state of the database
     * @throws SQLException
     */
    private void dropAllObjects() throws SQLException {
        PreparedStatement dropStatement = null;

        try (Connection connection = getConnection()) {
            String query = "DROP ALL OBJECTS";

            if (connection != null) {
                dropStatement = connection.prepareStatement(query);
                dropStatement.execute();
            } else {
                throw new SQLException("Could not connect to the database!");
            }
        } finally {
            if (dropStatement != null) {
                dropStatement.close();
            }
        }
    }
}
