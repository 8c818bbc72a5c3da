/*
 * Holds query results column by column, as a map from column name to a list of values in which the
 * list index is the row number. The map is a TreeMap, so columns are iterated in sorted name order
 * rather than query order. coalesce merges rows that repeat a value in one column: later
 * duplicates are overwritten with a sentinel, differing non-null values from the other columns are
 * gathered per first row, joined into a comma-separated string in that row, and all sentinel
 * entries are then removed. The accessors expose the data as the live map, a row-major array, or
 * tab-separated text.
 */
package org.pritador.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QueryResults {
	/**
	 * Sentinel that marks rows to be deleted; removeDuplicates strips every element equal to it.
	 */
	private static final Object NO_VALUE = "!_!!_!!!___NO_VALUE___!!!_!!_!";
    private static final List<Object> NO_VALUE_LIST = new ArrayList<Object>();
    
    static {
    	NO_VALUE_LIST.add(NO_VALUE);
    }
    
    private Map<String, List<Object>> resultsMap = new TreeMap<String, List<Object>>();

    // Key is the column-name. The values in the map are a set of coalesced
    // values.
    private Map<String, Map<Integer, Set<?>>> duplicateMap;

    /**
     *
     * @param keys Collection
     */
    public QueryResults(Collection<String> keys) {
        // Each column starts empty, so rowCount is 0 until values are added through the live
        // lists.
        for (String key : keys) {
        	resultsMap.put(key, new ArrayList<Object>());
        }
    }

    /**
     *
     * @param resultSet ResultSet
     */
    public QueryResults(ResultSet resultSet) throws SQLException {

        Collection<String> colNames = new ArrayList<String>();
        ResultSetMetaData meta = resultSet.getMetaData();
        int columnCount = meta.getColumnCount();

        for (int i = 1; i <= columnCount; i++) {
            // Labels rather than names are used, so SQL aliases become the keys. If two columns
            // share a label, the map keeps only the later list, although both lists are filled.
            colNames.add(meta.getColumnLabel(i));
        }

        List<List<Object>> results = new ArrayList<List<Object>>();
        List<Object> thisResult;
        for (String colName : colNames) {
            thisResult = new ArrayList<Object>();
            resultsMap.put(colName, thisResult);
            results.add(thisResult);
        }

        while (resultSet.next()) {
            for (int i = 0; i < columnCount; i++) {
                // JDBC columns are 1-based, while the results list is 0-based and in label order,
                // hence the i + 1 offset.
                results.get(i).add(resultSet.getObject(i + 1));
            }
        }

    }

    /**
     *
     * @param colName String
     */
    public void coalesce(String colName) {
        // Replaced on every call, so coalesced values from an earlier call are not carried over.
        duplicateMap = new HashMap<String, Map<Integer, Set<?>>>();
        // The lookup ignores case and returns the live list, so the sentinels that
        // storeCoalescedValues writes show up in later lastIndexOf calls. The array copy is used
        // only to skip rows that are already marked.
        List<?> results = getResults(colName);
        Object[] tmp = results.toArray(new Object[results.size()]);
        int last;
        
        Object temp;
        for (int i = 0; i < tmp.length; i++) {
            temp = tmp[i];
            if (!NO_VALUE.equals(temp)) {
                // Example: a column holds [A, B, A]. At i=0, lastIndexOf(A) is 2, so rows 0 and 2
                // are merged and row 2 becomes the sentinel in every column. lastIndexOf(A) is
                // then 0 and the loop stops. Three equal values are merged last-first into the
                // same first row. Null values are coalesced as well.
                while ((last = results.lastIndexOf(temp)) > i) {
                    storeCoalescedValues(i, last);
                    tmp[last] = NO_VALUE;
                }
            }
        }

        // The string values must be written before the sentinel rows are removed, because removing
        // them shifts the row indices that duplicateMap stores.
        combineCoalescedValues();
        removeDuplicates();
    }

    /**
     * <p></p>
     * Returns the number of columns in this query
     *
     * @return int -- the number of columns in this query
     */
    public int columnCount() {
        // With a TreeMap there is one key per distinct column name.
        return resultsMap.keySet().size();
    }

    private void combineCoalescedValues() {
        Map<Integer, Set<?>> idx;
        Set<?> values;
        List<Object> results;
        for (String colName : duplicateMap.keySet()) {
            idx = duplicateMap.get(colName);
            for (Integer row : idx.keySet()) {
                values = idx.get(row);
                Iterator<?> it = values.iterator();
                // The set always holds at least two values. HashSet order is not defined, so the
                // order of the joined parts can vary, for example "x, y" or "y, x".
                String s = it.next().toString();
                while (it.hasNext()) {
                    s += (", " + it.next());
                }
                results = resultsMap.get(colName);
                results.set(row, s);
            }
        }
    }

    /**
     *
     * @param name String
     * @return boolean
     */
    public boolean containsColumnName(String name) {
        return resultsMap.containsKey(name);
    }

    /**
     *
     * @return Set
     */
    public Set<String> getColumnNames() {
        // This returns the map's live key view, in sorted order.
        return resultsMap.keySet();
    }

  /**
   *
   * @return Object[][]
   */
  public Object[][] getDataArray() {
    // The result is indexed [row][column]. An empty map makes next() throw.
    Set<String> keys = resultsMap.keySet();
    int ncol = keys.size();
    // The row count comes from the first column in sorted order, which relies on every column list
    // having the same length.
    int nrow = resultsMap.get((keys.iterator()).next()).size();
    Object[][] tmp = new Object[nrow][ncol];
    int col = 0;
    for (String key : keys) {
      List<?> values = resultsMap.get(key);
      for (int row = 0; row < values.size(); row++)
        tmp[row][col] = values.get(row);
      col++;
    }
    return tmp;
  }

  /**
   *
   * @param columnName String
   * @return List
   */
  public List<?> getResults(String columnName) {
        List<?> results = null;
        Set<String> keys = resultsMap.keySet();
        for(String key : keys) {
            // The match ignores case; the first match in sorted key order wins.
            if (columnName.equalsIgnoreCase(key)) {
                results = resultsMap.get(key);
                break;
            }
        }
        if (results == null) {
        	// An unknown column gives an immutable empty list, never null.
        	results = Collections.emptyList();
        }
        return results;
  }

  /**
   *
   * @return Map
   */
  public Map<String, List<Object>> getResultsMap() {
      // This returns the internal map itself, so changes the caller makes alter this object.
      return resultsMap;
  }

    private void removeDuplicates() {
        List<Object> results;
        Collection<List<Object>> values = resultsMap.values();
        for (List<Object> value : values) {
            results = value;
            // removeAll deletes every occurrence of the sentinel, not just the first one.
            results.removeAll(NO_VALUE_LIST);
        }
    }

    /**
     *
     * @return int
     */
    public int rowCount() {
        int size = 0;
        Collection<List<Object>> values = resultsMap.values();
        for (List<Object> value : values) {
        	List<?> results = value;
            // Only the first list is measured; every list is taken to have the same length. With
            // no columns the result is 0.
            size = results.size();
            break;
        }
        return size;
    }

    /**
     *
     * @return int
     */
    public int getLength() {
        return rowCount();
    }

    /**
     *
     * @param index1 int
     * @param index2 int
     */
    private void storeCoalescedValues(int index1, int index2) {

        Object value1;
        Object value2;
        Map<Integer, Set<?>> rowMap;
        Set<Object> duplicateValue;
        List<Object> results;
        for (String colName : resultsMap.keySet()) {
            results = resultsMap.get(colName);
            value1 = results.get(index1);
            value2 = results.get(index2);

            // If both values are non-null and different, remember them.
            if (value1 != null && value2 != null && !value1.equals(value2)) {
                rowMap = duplicateMap.get(colName);
                if (rowMap == null) {
                    rowMap = new HashMap<Integer, Set<?>>();
                    duplicateMap.put(colName, rowMap);
                }
                // The values are keyed by the first row's index, so every later duplicate of that
                // row adds to the same set.
                duplicateValue = (Set<Object>) rowMap.get(index1);
                if (duplicateValue == null) {
                    duplicateValue = new HashSet<Object>();
                    rowMap.put(index1, duplicateValue);
                }
                duplicateValue.add(value1);
                duplicateValue.add(value2);
            }
            // Every column of the later row is marked, which keeps all the lists aligned for
            // removal.
            results.set(index2, NO_VALUE);
        }
    }

    /**
     * <p></p>
     * @return String
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        Set<String> keySet = resultsMap.keySet();
        for(String colName : keySet) {
            s.append(colName).append("\t");
        }
        // This removes the tab after the last header.
        s.delete(s.length() - 1, s.length());
        s.append("\n");
        Object[][] tmp = getDataArray();
        int rowCount = tmp.length;
        int colCount;
        if (rowCount > 0) {
            colCount = tmp[0].length;
            Object val;
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < colCount; col++) {
                    val = tmp[row][col];
                    if (val==null)
                        val = " ";
                    s.append(val);
                    if (col < colCount -1)
                        s.append("\t");
                    else
                        s.append("\n");
                }
            }
        }

        return s.toString();
    }
}
