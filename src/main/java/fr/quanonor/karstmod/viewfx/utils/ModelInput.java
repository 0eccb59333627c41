/*
 * Loads parameter samples from a CSV file. It asks RunModel for the model's active parameters and
 * requests one double column per parameter column title. It returns each parameter mapped to its
 * column's values in file order. Columns that match no active parameter are not read, and a
 * missing one fails the whole load.
 */
package fr.quanonor.karstmod.viewfx.utils;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.utils.csv.CSVException;
import fr.quanonor.karstmod.utils.csv.CSVLoader;
import fr.quanonor.karstmod.utils.csv.Column;
import fr.quanonor.karstmod.utils.csv.DataColumnMap;
import fr.quanonor.karstmod.utils.csv.LoadException;
import fr.quanonor.karstmod.utils.csv.parser.DoubleType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelInput {

    public static Map<Parameter, double[]> loadParamsOut(String pFilename, Model pModel) throws CSVException, IOException, LoadException {
        // RunModel is built with null for its two other arguments only to obtain the active
        // parameter list.
        Parameter[] activeParameters = new RunModel(pModel, null, null).getActiveParameters();
        Map<String, Parameter> parameterHashMap = new HashMap<>(activeParameters.length);
        Set<Column<?>> columnSet = new HashSet<>(activeParameters.length);
        for (Parameter param : activeParameters) {
            String columnTitle = param.columnTitle();
            parameterHashMap.put(columnTitle, param);
            columnSet.add(new Column<>(columnTitle, DoubleType.getInstance()));
        }

        // The file is read as UTF-8 with fields separated by ";".
        DataColumnMap columnMap = CSVLoader.load(pFilename, StandardCharsets.UTF_8, ";", "!", columnSet);

        List<String> missingTitles = new ArrayList<>();
        parameterHashMap.keySet().forEach(title -> {
            if (!columnMap.containsKey(title)) {
                missingTitles.add(title);
            }
        });
        // All missing titles are gathered first, so one exception names each of them.
        if (!missingTitles.isEmpty()) {
            throw new LoadException("Columns not found: " + missingTitles);
        }

        Map<Parameter, double[]> result = new HashMap<>(activeParameters.length);
        columnMap.entrySet().forEach(entry -> {
            // The column values are unboxed into a double array; toArray keeps list order despite
            // the parallel stream.
            result.put(parameterHashMap.get(entry.getKey()), entry.getValue().getValues().parallelStream().map(o -> (Double) o).mapToDouble(d -> d).toArray());
        });

        return result;

    }


}
