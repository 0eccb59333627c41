/*
 * Reads delimited text into one typed DataColumn for each header title that matches a requested
 * Column. It skips leading blank and comment lines to find the header, then maps header positions
 * to columns. Each later data row goes cell by cell into its column. Parse failures and short rows
 * become CSVException with the current line number, and other failures become LoadException. The
 * result is a DataColumnMap keyed by each Column's declared name.
 */
package fr.quanonor.karstmod.utils.csv;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CSVLoader {


    /**
     * Opens the named file and passes it to the stream overload, whose try-with-resources closes
     * the reader and so the stream.
     */
    public static DataColumnMap load(String pFilename,
                                     Charset pCharset,
                                     String pSeparator,
                                     String pComment,
                                     Set<Column<?>> pColumns)
            throws CSVException, LoadException, IOException {
        if (Objects.isNull(pFilename)) {
            throw new IllegalArgumentException("fileName cannot be null");
        }
        return load(new FileInputStream(pFilename),pFilename,pCharset,pSeparator,pComment,pColumns);
    }

    public static DataColumnMap load(InputStream pInputStream,
                                     String pFilename,
                                     Charset pCharset,
                                     String pSeparator,
                                     String pComment,
                                     Set<Column<?>> pColumns)
            throws CSVException, LoadException, IOException {
        // Null charset, separator or comment sequence are rejected before any reading starts.
        if (Objects.isNull(pCharset)) {
            throw new IllegalArgumentException("charset cannot be null");
        }
        if (Objects.isNull(pSeparator)) {
            throw new IllegalArgumentException("separator cannot be null");
        }
        if (Objects.isNull(pComment)) {
            throw new IllegalArgumentException("comment sequence cannot be null");
        }


        Map<String, DataColumn<?>> map = new HashMap<>();
        try (final LineNumberReader br = new LineNumberReader(new InputStreamReader(pInputStream, pCharset))) {
            String line;
            // skip leading blank and comment lines to reach the header
            do {
                // The separator is used as a regular expression by replaceAll and split. A row
                // made only of separators, such as ";;;", therefore counts as blank.
                line = br.readLine();
            } while (line != null && (line.replaceAll(pSeparator, "").isBlank() || line.trim().startsWith(pComment)));
            // An input with only blank or comment lines yields an empty map.
            if (line == null) {
                return DataColumnMap.emptyMap();
            }


            String[] titles = line.trim().split(pSeparator);
            List<DataColumn<?>> dataColumns = new ArrayList<>();
            List<Integer> colIndices = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                String title = titles[i].trim().toUpperCase();
                // The first requested Column whose name matches the title case-insensitively
                // claims the position. Titles that match no Column are ignored.
                cols:
                for (Column<?> column : pColumns) {
                    if (title.equalsIgnoreCase(column.getName())) {
                        // Two header cells matching the same column name are an error, not a
                        // silent overwrite.
                        for (DataColumn dc : dataColumns) {
                            if (dc.getColumn().getName().equalsIgnoreCase(column.getName())) {
                                throw new CSVException("More than one column named " + column.getName(), br.getLineNumber(), pFilename);
                            }
                        }
                        // The header position is kept so each data cell can be routed to the right
                        // column.
                        dataColumns.add(DataColumnFactory.createDataColumn(column, i));
                        colIndices.add(i);
                        break cols;
                    }
                }
            }
            // When no header title matches a requested column, there is nothing to collect and an
            // empty map is returned.
            if (colIndices.isEmpty()){
                return DataColumnMap.emptyMap();
            }
            try {
                while ((line = br.readLine()) != null) {
                    if (line.trim().startsWith(pComment) || line.replaceAll(pSeparator, "").isBlank()) {
                        continue;
                    }
                    // A negative limit keeps trailing empty strings, so "a;b;;" yields 4 values.
                    String[] values = line.split(pSeparator, -1);
                    // Positions were added in increasing order, so the last one is the largest.
                    // With matched columns at positions 0 and 3, the row "a;b;c" splits into 3
                    // values, 3 <= 3 holds, and the row is rejected.
                    if (values.length <= colIndices.get(colIndices.size() - 1)) {
                        throw new CSVException("missing column", br.getLineNumber(), pFilename);
                    }
                    for (int i = 0; i < dataColumns.size(); i++) {
                        // Cells are passed untrimmed. DataColumn decides whether a cell is a gap,
                        // an indexed value or data to parse.
                        dataColumns.get(i).add(values[colIndices.get(i)]);
                    }
                }
            }catch (DataColumnException e) {
                throw  new CSVException(e.getMessage(), br.getLineNumber(), pFilename);
            }catch (Exception e) {
                if (e instanceof CSVException) {
                    throw (CSVException) e;
                }
                throw new LoadException(e.getMessage() + " (line " + br.getLineNumber() + ", " + pFilename + ")");
            }
            // Keys are the Column names as declared, not the header text as written in the file.
            for (DataColumn<?> dataColumn : dataColumns) {
                map.put(dataColumn.getColumn().getName(), dataColumn);
            }
        }
        return DataColumnMap.of(map);
    }


}
