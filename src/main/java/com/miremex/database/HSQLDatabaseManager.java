/*
 * Opens each model's embedded HSQLDB database through a file URL and keeps one open connection per
 * database, handing the same one out on later calls. getConnection is synchronized because every
 * caller shares the connection map.
 */
package com.miremex.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;

/**
 * Model databases kept by the embedded HSQLDB engine: the database of a model lies in the
 * files database/db.* of its model folder. One connection per model is kept open and reused.
 */
public class HSQLDatabaseManager implements IDatabaseManager {
	private static final String USER = "SA"; //$NON-NLS-1$
	private final Map<String, Connection> connections = new HashMap<>();

	/** The path (without extension) of the model's database files. */
	private static File getDatabasePath(OMModel model) {
		// The cast means only Model instances are accepted. The result is <model
		// folder>/database/db, to which HSQLDB adds its file extensions.
		return new File(new File(((Model) model).getModelFolder(), "database"), "db"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isDatabaseExists(OMModel model) {
		File path = getDatabasePath(model);
		// Either a db.script or a db.properties file on disk counts as an existing database.
		return new File(path.getPath() + ".script").isFile() || new File(path.getPath() + ".properties").isFile(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public synchronized Connection getConnection(OMModel model) throws SQLException {
		// Keying by the absolute path lets one connection be reused however the model folder was
		// reached.
		String url = "jdbc:hsqldb:file:" + getDatabasePath(model).getAbsolutePath(); //$NON-NLS-1$
		Connection connection = connections.get(url);
		// A connection a caller has closed is replaced rather than returned. Connecting to a file
		// URL also creates the database files when none exist yet.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url, USER, ""); //$NON-NLS-1$
			connections.put(url, connection);
		}
		return connection;
	}
}
