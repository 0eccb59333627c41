/*
 * Writes columns as semicolon-separated text. It builds the whole content in memory: a title row,
 * then one row per index from pMinIndex to pMaxIndex inclusive. The text is then saved with
 * ISO-8859-1 encoding under a name that ends in ".csv".
 */
package fr.quanonor.karstmod.utils.csv;

import fr.dbe.util.commun.Utilitaire;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CSVWriter {

    public static void save(String pFilename, List<IOutputColumn> pColumns, int pMinIndex, int pMaxIndex) throws IOException {
        StringWriter sw = new StringWriter(10000);
        PrintWriter pw = new PrintWriter(sw);

        // With no columns, nothing is built and no file is written.
        if (pColumns == null || pColumns.isEmpty()) return;
        pw.print(pColumns.get(0).getTitle());
        for (int i = 1; i < pColumns.size(); i++) {
            pw.print(";" + pColumns.get(i).getTitle());
        }
        pw.println();
        if (!pColumns.isEmpty()) {
            for (int i = pMinIndex; i <= pMaxIndex; i++) {
                IOutputColumn column = pColumns.get(0);
                // A column shorter than the row index gives an empty cell. With sizes 3 and 5 and
                // rows 0 to 4, the first column is blank in rows 3 and 4.
                String val = i < column.size() ? column.getValue(i) : "";
                pw.print(val);
                for (int j = 1; j < pColumns.size(); j++) {
                    column = pColumns.get(j);
                    val = i < column.size() ? column.getValue(i) : "";
                    pw.print(";" + val);
                }
                pw.println();
            }
        }
        pw.flush();
        // The extension check ignores case, so "out.CSV" keeps its name.
        if(!pFilename.toLowerCase().endsWith(".csv")) pFilename += ".csv";
        Utilitaire.saveEncode(pFilename, sw.toString(), "ISO-8859-1");
        pw.close();
    }
}
