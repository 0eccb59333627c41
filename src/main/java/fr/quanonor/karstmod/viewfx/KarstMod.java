/*
 * Starts the KarstMod JavaFX desktop application. main flags a non-64-bit JVM, sets up logging and
 * a default uncaught-exception handler, runs the JavaFX application and then exits the JVM. start
 * forces an English, UTC profile and shows a translucent logo splash over an input-blocking root.
 * It then loads two FXML layouts and queues the nesting of the core pane inside the main pane,
 * plus the creation of the dialog singletons, on the JavaFX thread. The configuration is built and
 * the last one reloaded in a later JavaFX task posted from the Swing thread, after which the
 * splash is removed. Close requests are filtered to protect unsaved configuration and to dispose
 * Swing frames.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Classe principale de JavaFx
 *
 */
public class KarstMod extends Application {

    /**
     * Version de KarstMod
     */
    public static final String VERSION = "3.1.0";

    /**
     * Titre de la fenetre
     */
    private static final String TITLE = "KarstMod " + VERSION;

    /**
     * Locale d'origine, avant le forcage en anglais
     */
    public static final Locale ORIGINAL_LOCALE = Locale.getDefault();

    /**
     * Avertissement a afficher au demarrage si la JVM n'est pas 64 bits
     */
    private static volatile boolean warn32Bits = false;

    public static void main(String[] args) {
        // warning if not 64 bits because of memory limitation on 32 bits
        String arch = System.getProperty("os.arch");
        // An architecture such as amd64 or aarch64 contains "64" and passes, while x86 sets the
        // flag; a missing property shows no warning.
        if (arch != null && !arch.contains("64")) {
            // The warning is shown from start(), once the JavaFX toolkit is running.
            warn32Bits = true;
        }
        // initialisation de la log
        try {
            // If logging setup fails, the stack trace goes to standard error and startup continues
            // anyway.
            KarstModLogger.setup();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // gestion des exceptions non géré
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Every thread without its own handler reports failures through the application log
            // instead of only standard error.
            KarstModLogger.severe("UncaughtException", throwable, false);
        });
        // lancement de l'interface graphique
        launch(args);
        // The JavaFX application has ended: end the JVM too, since a timer that SwingNode starts on
        // focus loss keeps the Swing event thread, and so the process, alive.
        System.exit(0);
    }

    /**
     * Runs on the JavaFX application thread after main calls launch.
     */
    @Override
    public void start(Stage primaryStage) {
        try {
            // forcage de d'un profil Anglais et UTC
            Locale.setDefault(Locale.ENGLISH);
            // These defaults are JVM-wide, so every later default-based formatting or date
            // computation uses English and UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

            // preparation d'un splash screen
            StackPane waitPane = new StackPane();
            // An alpha of .8 leaves the light grey veil 80% opaque behind the logo.
            waitPane.setBackground(new Background(new BackgroundFill(Color.rgb(220, 220, 220, .8), CornerRadii.EMPTY, new Insets(0))));
            waitPane.getChildren().add(new ImageView(new Image(getClass().getResourceAsStream("resources/logo.png"))));
            // The splash is the root's only child until mainAppPane is inserted beneath it.
            StackPane root = new StackPane(waitPane);

            // Blocks all mouse input until the configuration task below has finished.
            root.setMouseTransparent(true);
            Scene scene = new Scene(root, 1175, 768);
            scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
            primaryStage.getIcons().add(new Image(KarstMod.class.getResourceAsStream("resources/sokarst.png")));
            primaryStage.setScene(scene);
            primaryStage.show();

            // The flag is volatile because main writes it on the launching thread and it is read
            // here on the JavaFX thread.
            if (warn32Bits) {
                // Deferred so the alert opens after the stage has been shown.
                Platform.runLater(() -> {
                    new ModalResizableAlert(Alert.AlertType.WARNING, "You are not running a 64 bit version of Java : use of memory will be limited", ButtonType.OK).showAndWait();
                });
            }

            // pre-load font metrics
            Platform.runLater(() -> {
                // The metrics are never used; only the side effect of initialising the AWT font
                // machinery matters.
                BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
                Graphics g = img.createGraphics();
                FontMetrics fm = g.getFontMetrics();
            });

            FXMLLoader loader = new FXMLLoader();
            loader.setClassLoader(getClass().getClassLoader());
            loader.setLocation(KarstMod.class.getResource("MainApp.fxml"));
            // A load failure throws IOException to the outer catch, which leaves the stage showing
            // only the splash.
            AnchorPane mainAppPane = loader.load();

            // the core KarstMod pane
            loader = new FXMLLoader();
            loader.setClassLoader(getClass().getClassLoader());
            loader.setLocation(KarstMod.class.getResource("KarstMod.fxml"));
            Parent karstModPane = loader.load();
            // This controller is shared by the close filter and the configuration task, so both
            // act on the same pane.
            KarstModPaneController karstModPaneController = loader.<KarstModPaneController>getController();

            // avoid destroying unsaved config
            primaryStage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {
                // A dialog is shown only when the controller reports unsaved changes; otherwise
                // the close goes ahead.
                if (karstModPaneController.configChanged()) {
                    Alert alert = new Alert(AlertType.CONFIRMATION);
                    alert.setTitle("Confirm exit");
                    alert.setHeaderText("Current configuration is not saved.");
                    alert.setContentText("");
                    ButtonType buttonExit = new ButtonType("Exit without saving", ButtonBar.ButtonData.BIG_GAP);
                    ButtonType buttonSave = new ButtonType("Save changes and exit", ButtonBar.ButtonData.BIG_GAP);
                    ButtonType buttonCancel = new ButtonType("Cancel exit", ButtonBar.ButtonData.CANCEL_CLOSE);

                    alert.getButtonTypes().setAll(buttonExit, buttonSave, buttonCancel);
                    alert.getDialogPane().setMinWidth(600);
                    Optional<ButtonType> result = alert.showAndWait();

                    // Choosing exit leaves the event unconsumed, so the window closes.
                    if (result.get() == buttonExit) {
                    } else if (result.get() == buttonSave) {
                        // If saving fails, consuming the event keeps the window open.
                        if (!karstModPaneController.handleSave()) {
                            event.consume();
                        }
                    } else {
                        // Cancel, or any other way of closing the dialog, consumes the event and
                        // aborts the close.
                        event.consume();
                    }
                }
            });

            Platform.runLater(() -> {
                // Relies on MainApp.fxml having a ScrollPane as first child whose content is an
                // AnchorPane; any other layout throws ClassCastException.
                ScrollPane scrollPane = (ScrollPane) mainAppPane.getChildren().get(0);
                scrollPane.setFitToHeight(true);
                scrollPane.setFitToWidth(true);
                AnchorPane contentPane = (AnchorPane) scrollPane.getContent();
                contentPane.getChildren().add(karstModPane);
                // Zero anchors on all four sides stretch the core pane to fill the content pane.
                AnchorPane.setBottomAnchor(karstModPane, 0.);
                AnchorPane.setTopAnchor(karstModPane, 0.);
                AnchorPane.setLeftAnchor(karstModPane, 0.);
                AnchorPane.setRightAnchor(karstModPane, 0.);
                // Index 0 puts the main pane under the splash in the StackPane, so the splash
                // stays on top until removed.
                root.getChildren().add(0, mainAppPane);
                // instancie la RunDialog au premier affichage
                RunDialog.getInstance();
                // instancie la SSIDialog au premier affichage
                SSIDialog.getInstance();
                // instancie la InterpolateDialog au premier affichage
                InterpolateDialog.getInstance();
                // instancie la WobjDialog au premier affichage
                WobjDialog.getInstance();
                // instancie la SubcatchmentsDialog au premier affichage
                SubcatchmentsDialog.getInstance();
            });

            // création de la configuration et chargement de la précédente
            SwingUtilities.invokeLater(() -> {
                // Posting back from the Swing thread queues this task after the pane-assembly task
                // above, so the controller is already in the scene when it receives the
                // configuration.
                Platform.runLater(() -> {
                    KarstModConfig config;
                    try {
                        config = new KarstModConfig();
                        // Registered before loading, so loading a file updates the title to
                        // include its absolute path.
                        config.configFileProperty().addListener((ObservableValue<? extends File> observable, File oldValue, File newValue) -> {
                            primaryStage.setTitle(String.format("%s - %s", TITLE, newValue.getAbsolutePath()));
                        });
                        primaryStage.setTitle(TITLE);
                        // chargement de la config précédente
                        String lastConfig = KarstModPreferences.get(KarstModPreferences.Key.LAST_CONF, null);
                        if (lastConfig != null) {
                            KarstModLogger.info("loading " + lastConfig, null, false);
                            try {
                                // A failed load is logged and shown, and the still-empty
                                // configuration is passed to the controller anyway.
                                config.load(new File(lastConfig));

                            } catch (Exception e) {
                                KarstModLogger.severe("Unable to load last config", e, false);
                                new ModalResizableAlert(AlertType.ERROR, e.getMessage(), ButtonType.OK).showAndWait();
                            }

                        }
                        // Reached only if the KarstModConfig constructor succeeds; otherwise the
                        // controller receives no configuration.
                        karstModPaneController.setConfig(config);
                    } catch (IOException e1) {
                        KarstModLogger.severe("Unable to setup last config", e1, false);
                    }
                    // Runs whether or not setup succeeded, so the window always becomes usable
                    // once this task completes.
                    root.setMouseTransparent(false);
                    root.getChildren().remove(waitPane);
                });
            });

            // Gestion de la fermeture des fenetres swing à la fermeture de la fenetre JavaFX
            primaryStage.setOnCloseRequest((WindowEvent evt) -> {
                // Swing windows must be touched on the Swing event thread, hence the hand-off.
                SwingUtilities.invokeLater(() -> {
                    for (Window window : Window.getWindows()) {
                        // The exact-class test disposes only plain JFrame instances, not
                        // subclasses or dialogs.
                        if (window.getClass() == JFrame.class) {
                            window.dispose();
                        }
                    }
                });
            });

        } catch (Exception ex) {
            // Any failure during start is only printed; the stage may remain showing the splash.
            ex.printStackTrace();
        }
    }

}
