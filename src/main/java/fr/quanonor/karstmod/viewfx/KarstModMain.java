package fr.quanonor.karstmod.viewfx;

/**
 * Main class of the runnable jar started by the launcher with "java -jar".
 * <p>
 * The Java launcher refuses a main class that extends {@link javafx.application.Application}
 * when JavaFX is not on the module path, so the jar starts here and hands on to {@link KarstMod}.
 */
public class KarstModMain {

    public static void main(String[] args) {
        KarstMod.main(args);
    }
}
