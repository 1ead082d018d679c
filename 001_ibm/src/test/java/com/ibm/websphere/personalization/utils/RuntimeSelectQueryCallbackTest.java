/*
 * Tests RuntimeSelectQueryCallback, which renders a Query as SQL. Attribute names map to column
 * text through COLUMNS, TYPES gives the Java type that decides how a literal is written, and the
 * integer argument picks the vendor form of timestamps and row limits. The same query is rendered
 * in two vendor forms and run on an in-memory Derby database, and bad literals or a missing table
 * name must raise QueryException.
 */
package com.ibm.websphere.personalization.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.Value;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RuntimeSelectQueryCallbackTest {
	/**
	 * Query names to SQL text; the entry for news is the table name used in FROM.
	 */
	private static final Map COLUMNS = new HashMap();
	private static final Map TYPES = new HashMap();
	static {
		COLUMNS.put("news", "NEWS");
		COLUMNS.put("id", "NEWS.ID");
		COLUMNS.put("title", "NEWS.TITLE");
		COLUMNS.put("priority", "NEWS.PRIORITY");
		COLUMNS.put("published", "NEWS.PUBLISHED");
		// Only priority is typed, so its String value "2" is written unquoted as 2, while the
		// other attributes follow their literal's own type.
		TYPES.put("priority", "java.lang.Integer");
	}

	/** priority >= "2" and (published < 2004-05-06 07:08:09 or title like 'O''%'), by priority, top 2 */
	private static Query newsQuery() {
		// GregorianCalendar counts months from zero, so month 4 is May and the bound is 2004-05-06
		// 07:08:09.
		Predicate either = new Predicate(Operator.OR)
			.add(new Condition(new Attribute("published"), Operator.LESS_THAN, new Value(new GregorianCalendar(2004, 4, 6, 7, 8, 9).getTime())))
			.add(new Condition(new Attribute("title"), Operator.LIKE, new Value("O'%")));
		// No operator is given for the outer predicate; the expected text shows that it joins with
		// AND and that the nested OR is bracketed.
		Query query = new Query("news", new Predicate()
			.add(new Condition(new Attribute("priority"), Operator.GREATER_THAN_OR_EQUAL, new Value("2")))
			.add(either));
		query.addSelect(new Attribute("id"));
		// false sorts descending, as the DESC in the expected text shows.
		query.setOrderBy(new OrderBy().add(new OrderByExpression(new Attribute("priority"), false)));
		query.setLimit(new Limit(2));
		return query;
	}

	@Test
	void buildsTheVendorsSelectText() throws QueryException {
		String where = " WHERE NEWS.PRIORITY >= 2 AND (NEWS.PUBLISHED < ";
		// Vendor code 10 writes the date through TIMESTAMP() and the limit as FETCH FIRST 2 ROWS
		// ONLY.
		assertEquals("SELECT NEWS.ID FROM NEWS" + where + "TIMESTAMP('2004-05-06-07.08.09.000000')"
			+ " OR NEWS.TITLE LIKE 'O''%') ORDER BY NEWS.PRIORITY DESC FETCH FIRST 2 ROWS ONLY",
			newsQuery().buildString(new RuntimeSelectQueryCallback(COLUMNS, TYPES, 10)));
		// Vendor code 4 wraps the ordered select in a subquery filtered by ROWNUM, so rows are
		// sorted before the first two are kept.
		assertEquals("SELECT * FROM (SELECT NEWS.ID FROM NEWS" + where
			+ "TO_TIMESTAMP('2004-05-06 07:08:09.000', 'YYYY-MM-DD HH24:MI:SS.FF3')"
			+ " OR NEWS.TITLE LIKE 'O''%') ORDER BY NEWS.PRIORITY DESC) WHERE ROWNUM <= 2",
			newsQuery().buildString(new RuntimeSelectQueryCallback(COLUMNS, TYPES, 4)));
	}

	@Test
	void cloudscapeTextRunsOnDerby() throws Exception {
		// Sends the Derby log to a file under target.
		System.setProperty("derby.stream.error.file", "target/derby.log");
		try (Connection connection = DriverManager.getConnection("jdbc:derby:memory:query;create=true");
			 Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE NEWS (ID INT, TITLE VARCHAR(40), PRIORITY INT, PUBLISHED TIMESTAMP)");
			statement.execute("INSERT INTO NEWS VALUES (1, 'Old', 3, '2003-01-01 00:00:00'), (2, 'O''Neil', 2, '2005-01-01 00:00:00'),"
				+ " (3, 'New', 5, '2005-01-01 00:00:00'), (4, 'Older', 1, '2002-01-01 00:00:00'), (5, 'Oldest', 4, '2001-01-01 00:00:00')");
			// Vendor code 12 produces text that Derby runs.
			ResultSet rows = statement.executeQuery(newsQuery().buildString(new RuntimeSelectQueryCallback(COLUMNS, TYPES, 12)));
			StringBuffer ids = new StringBuffer();
			while (rows.next()) {
				ids.append(rows.getInt(1)).append(' ');
			}
			// Priority of at least 2 leaves ids 1, 2, 3 and 5; id 3 fails both OR branches (2005,
			// "New"); sorting 5 (4), 1 (3), 2 (2) by priority and keeping two gives "5 1".
			assertEquals("5 1 ", ids.toString());
		}
	}

	@Test
	void literalsFollowTheAttributesDataType() throws QueryException {
		// Both "1" and Integer 2 come out as bare numbers because priority is typed Integer.
		Query inList = new Query("news", new Predicate().add(new Condition(new Attribute("priority"), Operator.IN, new Value(Arrays.asList("1", Integer.valueOf(2))))));
		assertEquals("SELECT * FROM NEWS WHERE NEWS.PRIORITY IN (1, 2)", inList.buildString(new RuntimeSelectQueryCallback(COLUMNS, TYPES, 0)));
		// "high" cannot be written as an Integer literal, so building the text fails.
		Query notNumber = new Query("news", new Predicate().add(new Condition(new Attribute("priority"), Operator.EQUAL, new Value("high"))));
		assertThrows(QueryException.class, () -> notNumber.buildString(new RuntimeSelectQueryCallback(COLUMNS, TYPES, 0)));
		// A query with no table name, built with no column or type maps, fails instead of
		// producing SQL.
		Query noTable = new Query(null, new Predicate().add(new Condition(new Attribute("title"), Operator.IS_NULL, null)));
		assertThrows(QueryException.class, () -> noTable.buildString(new RuntimeSelectQueryCallback(null, null, 1)));
	}
}
