/*
 * Tests three parts of rule handling. PznXMLInterpreter.compare is given operator names, operands
 * of mixed types and list operands. RuntimeRuleExecutor turns a select rule plus request attribute
 * values into a query predicate. CustomActionInterpreter has to report a custom action class it
 * cannot load in the way that the PersConfig exception handling key selects.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PznXMLInterpreterTest {

	@Test
	void conditionsCompareByTheOperatorsRules() throws Exception {
		// The String "10" is compared with the Integer 9 as a number; as text it would sort before
		// "9" and the result would be false.
		assertTrue(PznXMLInterpreter.compare("greaterThan", "10", List.of(Integer.valueOf(9))));
		assertTrue(PznXMLInterpreter.compare("isAnyOf", "b", List.of(List.of("a", "b"))));
		// 5 equals the lower bound, so the strict form fails, while isBetween on the next line
		// counts the bounds as inside.
		assertFalse(PznXMLInterpreter.compare("isBetweenButNotEqual", Integer.valueOf(5), List.of(Integer.valueOf(5), Integer.valueOf(10))));
		assertTrue(PznXMLInterpreter.compare("isBetween", Integer.valueOf(5), List.of(Integer.valueOf(5), Integer.valueOf(10))));
		assertTrue(PznXMLInterpreter.compare("includes", List.of("x", "y"), List.of("y")));
		// isAllOf needs every operand to be in the left list, and "y" is missing.
		assertFalse(PznXMLInterpreter.compare("isAllOf", List.of("x"), List.of("x", "y")));
		assertTrue(PznXMLInterpreter.compare("isEmpty", "", List.of()));
		// A Date cannot be ordered against a String, which is reported by an exception rather than
		// by false.
		assertThrows(UnsupportedComparisonException.class, () -> PznXMLInterpreter.compare("lessThan", new Date(), List.of("x")));
	}

	@Test
	void selectRuleResolvesToAQueryPredicate() throws Exception {
		Query query = new Query("NEWS", new RuntimeRuleExecutor().createPredicate("rules/springNews",
				Map.of("pzn.user.collections/Users.interest", "music")));
		// The interest value from the map is written as a quoted literal into the where clause.
		assertEquals("SELECT * FROM NEWS WHERE topic = 'music'", query.buildString(new SqlSelectQueryCallback(null, null)));
		assertNull(new RuntimeRuleExecutor().createPredicate("rules/visitorClass", Map.of()));
	}

	@Test
	void ruleErrorIsReportedAsTheStrategySaysAndThrownOnlyForRethrow() throws Exception {
		String rule = "<rule type=\"SelectAction\" customImpl=\"example.NoSuchAction\"/>";
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(out, true));
			PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "logMessage_stdout");
			new CustomActionInterpreter().init(rule);
			// Under the stdout strategy, init prints the interpreter name and the class it could
			// not load and then returns normally.
			assertEquals("CustomActionInterpreter: example.NoSuchAction", out.toString().trim());
			PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "logMessage_stdout_rethrow");
			assertThrows(PersonalizationException.class, () -> new CustomActionInterpreter().init(rule));
		} finally {
			System.setOut(stdout);
			// Restores stdout and the stderr strategy even when an assertion fails, because both
			// are process-wide and later tests depend on them.
			PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "logMessage_stderr");
		}
	}
}
