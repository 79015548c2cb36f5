package com.miremex.database;

import java.sql.Connection;
import java.sql.SQLException;

import com.miremex.objectmodel.elements.OMModel;

/**
 * The database of a model (an embedded database in the model's folder).
 */
public interface IDatabaseManager {
	/** True if the model has a database. */
	boolean isDatabaseExists(OMModel model);

	/** A connection to the model's database (made when there is none yet); it stays open. */
	Connection getConnection(OMModel model) throws SQLException;
}
