/*
 * Serves the example's resources. Each lookup runs one SQL query on the configured table, either
 * with a bound value for one property or built from a Query, and turns every row into a bean by
 * reflection. Rows are read fully before the connection closes. createTables is static and builds
 * and fills USERS and NEWS for the tests, independent of any instance.
 */
package com.ibm.websphere.personalization.example;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.callbacks.CloudscapeSqlSelectQueryCallback;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The example's resource domain: the resources of a collection are the rows of a Derby table.
 * Collection properties: url (the database), table, resourceClass (a bean whose properties are
 * the table's columns).
 */
public class ExampleDomain implements ResourceDomain3 {
	private final Properties properties;

	public ExampleDomain(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Looks up by the property id and returns the first matching bean, or null if there is none.
	 */
	public Resource findById(String id, RequestContext context) {
		Enumeration found = findResourcesByProperty("id", id, context);
		return found.hasMoreElements() ? (Resource) found.nextElement() : null;
	}

	public Enumeration findResourcesByProperty(String name, String value, RequestContext context) {
		// Strips non-word characters from the column name, which is joined into the SQL while the
		// value is bound, so "id;" becomes "id". The table name is used as configured.
		return select("SELECT * FROM " + properties.getProperty("table") + " WHERE " + name.replaceAll("\\W", "") + " = ?", value);
	}

	public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException {
		// When building the SQL, the callback maps the query's collection name to the configured
		// table. No parameter is bound for this query.
		String sql = query.buildString(new CloudscapeSqlSelectQueryCallback(
				Collections.singletonMap(query.getCollectionName(), properties.getProperty("table")), null));
		return select(sql, null);
	}

	/**
	 * Opens a connection for each call and copies every row into a Vector before the connection
	 * closes, so the returned Enumeration needs no open connection. SQL and reflection failures
	 * are rethrown as IllegalStateException.
	 */
	private Enumeration select(String sql, String parameter) {
		Vector resources = new Vector();
		try (Connection c = DriverManager.getConnection(properties.getProperty("url"));
				PreparedStatement s = c.prepareStatement(sql)) {
			if (parameter != null) {
				s.setString(1, parameter);
			}
			ResultSet rs = s.executeQuery();
			// The bean class needs a no-argument constructor that can be reached from here.
			Class cls = Class.forName(properties.getProperty("resourceClass"));
			while (rs.next()) {
				Object bean = cls.getDeclaredConstructor().newInstance();
				Method[] methods = cls.getMethods();
				for (int i = 0; i < methods.length; i++) {
					// Every public one-argument method whose name starts with set, inherited ones
					// included, receives the column named by the rest of its name; setTitle, for
					// example, reads TITLE. A setter with no matching column makes getObject fail,
					// and each column value must fit its setter's parameter type.
					if (methods[i].getName().startsWith("set") && methods[i].getParameterTypes().length == 1) {
						methods[i].invoke(bean, new Object[] { rs.getObject(methods[i].getName().substring(3)) });
					}
				}
				resources.add(bean);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return resources.elements();
	}

	/**
	 * Creates the example's tables with their rows, once per database.
	 */
	public static void createTables(String url) throws SQLException {
		try (Connection c = DriverManager.getConnection(url)) {
			// Derby stores unquoted names in upper case, so the check looks for USERS. If that
			// table exists, nothing is created or inserted.
			if (c.getMetaData().getTables(null, null, "USERS", null).next()) {
				return;
			}
			c.createStatement().execute("CREATE TABLE USERS (ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(40), INTEREST VARCHAR(20), VISITS INT, EMAIL VARCHAR(60))");
			c.createStatement().execute("CREATE TABLE NEWS (ID VARCHAR(20) PRIMARY KEY, TITLE VARCHAR(80), TOPIC VARCHAR(20), PUBLISHED DATE)");
			String[][] users = { { "000010", "Christine", "sports" }, { "000330", "Wing", "music" }, { "u1", "Ann", "music" },
					{ "u2", "Bob", "sports" }, { "u3", "Cleo", "music" } };
			PreparedStatement u = c.prepareStatement("INSERT INTO USERS VALUES (?, ?, ?, ?, ?)");
			for (int i = 0; i < users.length; i++) {
				u.setString(1, users[i][0]);
				u.setString(2, users[i][1]);
				u.setString(3, users[i][2]);
				// VISITS is ten times the row index: 000010 gets 0, 000330 10, u1 20, u2 30 and u3
				// 40.
				u.setInt(4, i * 10);
				u.setString(5, users[i][0] + "@example.com");
				u.executeUpdate();
			}
			String[][] news = { { "n1", "Cup final tonight", "sports", "2024-05-01" }, { "n2", "New album out", "music", "2024-05-02" },
					{ "n3", "Marathon record", "sports", "2024-05-03" }, { "n4", "Festival line-up", "music", "2024-05-04" },
					{ "n5", "Snow in the hills", "winter", "2024-05-05" } };
			PreparedStatement n = c.prepareStatement("INSERT INTO NEWS VALUES (?, ?, ?, ?)");
			for (int i = 0; i < news.length; i++) {
				n.setString(1, news[i][0]);
				n.setString(2, news[i][1]);
				n.setString(3, news[i][2]);
				n.setDate(4, java.sql.Date.valueOf(news[i][3]));
				n.executeUpdate();
			}
		}
	}
}
