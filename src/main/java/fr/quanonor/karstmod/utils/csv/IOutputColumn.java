/*
 * One output column as read by CSVWriter: its title, its cell text per row, and the number of rows
 * it holds.
 */
package fr.quanonor.karstmod.utils.csv;

public interface IOutputColumn {


    String getTitle();

    String getValue(int index);

    int size();



}
