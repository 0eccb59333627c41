package fr.quanonor.karstmod.viewfx;

/**
 * Pushes the text of a field into the model; any exception becomes an error on that field.
 */
@FunctionalInterface
public interface SetFunction {

    void run() throws Exception;

}
