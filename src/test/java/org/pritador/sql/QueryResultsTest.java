/*
 * Checks QueryResults against rows from an in-memory H2 table: column names, counts and
 * tab-separated text first, then the same after coalescing the rows that share an id.
 */
package org.pritador.sql;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Test;

public class QueryResultsTest {

    /** Rows with the same ID merge into one, their differing values joined. */
    @Test
    public void resultsOfAnH2Query() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:results", "sa", "");
        c.createStatement().execute("CREATE TABLE t (id INT, concept VARCHAR(10), depth DOUBLE);"
            + "INSERT INTO t VALUES (1, 'a', 10.0), (1, 'b', 10.0), (2, 'c', NULL)");
        QueryResults r = new QueryResults(c.createStatement().executeQuery("SELECT id, concept, depth AS z FROM t ORDER BY concept"));
        // The connection is closed before any assertion, so these checks need QueryResults to have
        // read every row when it was built.
        c.close();
        // The names come back in alphabetical order, not in select order, and upper-cased as H2
        // reports unquoted names; the alias Z replaces depth.
        assertEquals(Arrays.asList(new String[] {"CONCEPT", "ID", "Z"}), Arrays.asList(r.getColumnNames().toArray()));
        assertEquals(3, r.columnCount());
        assertEquals(3, r.rowCount());
        // The NULL depth of row c is printed as a single space.
        assertEquals("CONCEPT\tID\tZ\na\t1\t10.0\nb\t1\t10.0\nc\t2\t \n", r.toString());
        r.coalesce("id");
        assertEquals(2, r.rowCount());
        // Rows a and b share id 1, so their concepts join as "a, b", while their equal depths stay
        // one 10.0; the lower-case column name still finds CONCEPT.
        assertEquals(Arrays.asList(new Object[] {"a, b", "c"}), r.getResults("concept"));
        assertEquals("CONCEPT\tID\tZ\na, b\t1\t10.0\nc\t2\t \n", r.toString());
    }
}
