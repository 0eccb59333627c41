/*
 * Draws one reservoir as a stack of three alternative drawings (classical, infinite Tc, and a
 * fallback for when neither is active), a clickable config icon and a piezometer gauge. Listeners
 * on every config's active property keep the drawings' visibility and the icon's image and tooltip
 * in step with the model. Pressing the icon calls selectNextConfig. Pressing elsewhere on the
 * group toggles the reservoir's selection when it is activable.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class ReservoirGroup extends Group
{
    /**
     * Both gradients use proportional coordinates (the true argument), so they run from top to
     * bottom of whatever shape they fill, fading to transparent.
     */
    public static final LinearGradient BOTTOMLESS_GRADIENT;
    public static final LinearGradient BOTTOMLESS_BORDER_GRADIENT;
    static {
        BOTTOMLESS_GRADIENT = new LinearGradient(0d, 0d, 0d, 1d, true, CycleMethod.NO_CYCLE, new Stop(0.0, StylesV2.COLOR_RESERVOIR_BACKGROUND), new Stop(1.0, Color.TRANSPARENT));
        BOTTOMLESS_BORDER_GRADIENT = new LinearGradient(0d, 0d, 0d, 1d, true, CycleMethod.NO_CYCLE, new Stop(0.0, Color.BLACK), new Stop(1.0, Color.TRANSPARENT));
    }

    /**
     * Only forwarded to ClassicalReservoirGroup to place its zero label; the other drawings ignore
     * it.
     */
    public enum ZeroPos {LEFT, RIGHT, IN};

    private final Reservoir fReservoir;
    private final PiezoGroup fPiezo;
    private final double fHeight;
    private final ImageView fConfigImageView;

    private final ClassicalReservoirGroup fClassicalReservoirGroup;
    private final TcInfReservoirGroup fTcInfReservoirGroup;

    public ReservoirGroup(final Reservoir pReservoir, final double pWidth, final double pHeight, final ZeroPos pClassical0Pos)
    {
        fReservoir = pReservoir;
        fHeight = pHeight;

        fClassicalReservoirGroup = new ClassicalReservoirGroup(pReservoir, pWidth, pHeight, pClassical0Pos);
        fTcInfReservoirGroup = new TcInfReservoirGroup(pReservoir, pWidth, pHeight);
        NoConfigReservoirGroup noConfigReservoirGroup = new NoConfigReservoirGroup(pReservoir, pWidth, pHeight);

        // Paths resolve relative to this class's package; if a file is missing, getResource
        // returns null and the constructor throws.
        Image questionImage = new Image(getClass().getResource("resources/question.png").toExternalForm());
        Image classicalImage = new Image(getClass().getResource("resources/classical.png").toExternalForm());
        Image infiniteImage = new Image(getClass().getResource("resources/infinite.png").toExternalForm());
        Image fallImage = new Image(getClass().getResource("resources/fall.png").toExternalForm());
        // The question image is the placeholder until the listener below picks the image for the
        // active config.
        fConfigImageView = new ImageView(questionImage);
        fConfigImageView.setPreserveRatio(true);
        fConfigImageView.setOpacity(0.5);
        VBox configImagePane = new VBox(fConfigImageView);
        {
            HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
            // Puts the icon 10 px past the right edge of the centred label, e.g. width 100 and
            // label 40 give (100+40)/2+10 = 80, while the label spans 30..70.
            configImagePane.setTranslateX((pWidth + label.getComputedWidth()) / 2.0 + 10.0);
            configImagePane.setCursor(Cursor.HAND);
            configImagePane.setOnMousePressed(e ->
            {
                pReservoir.selectNextConfig();
                // Consuming stops the press from bubbling to this group's own handler, which would
                // otherwise also toggle selection.
                e.consume();
            });
            // Bound rather than set, so the icon shows only while the reservoir is active; calling
            // setVisible on it would throw while bound.
            configImagePane.visibleProperty().bind(pReservoir.activeProperty());
            MyTooltip tooltip = new MyTooltip("Config", 100, 60000, 200);
            Tooltip.install(configImagePane, tooltip);

            // Ignores the event arguments and re-reads activeConfig, so one listener serves every
            // config and can be called directly with nulls.
            ChangeListener<Boolean> configListener = (observable, oldValue, newValue) -> {
                ReservoirConfig activeConfig = pReservoir.activeConfig();
                if (activeConfig == null) {
                    fConfigImageView.setImage(questionImage);
                    tooltip.textProperty().set("No configuration selected");
                } else switch (activeConfig.getType()) {
                    case CLASSICAL:
                        fConfigImageView.setImage(classicalImage);
                        tooltip.textProperty().set("Classical config");
                        break;
                    case INFINITE_TC:
                        fConfigImageView.setImage(infiniteImage);
                        tooltip.textProperty().set("Infinite Tc");
                        break;
                    case NASH_FALL:
                        fConfigImageView.setImage(fallImage);
                        tooltip.textProperty().set("Nash fall");
                        break;
                }
                // Recomputed after each image swap because images may differ in height, e.g.
                // fHeight 60 and image height 20 give 30+2-10 = 22.
                configImagePane.setTranslateY(fHeight / 2.0 + 2.0 - fConfigImageView.getBoundsInLocal().getHeight() / 2.0);
            };
            // Applies the initial config once, since the listeners fire only on later changes.
            configListener.changed(null, null, null);

            for (ReservoirConfig config : pReservoir.getConfigs()) {
                config.activeProperty().addListener(configListener);
            }
        }

        // Child order is z-order: the icon is drawn above the three drawings, and the piezometer
        // is added last, on top.
        getChildren().add(noConfigReservoirGroup);
        getChildren().add(fClassicalReservoirGroup);
        getChildren().add(fTcInfReservoirGroup);

        getChildren().add(configImagePane);

        {
            // Assumes getConfig returns a config for both CLASSICAL and INFINITE_TC. Any other
            // active type, such as NASH_FALL, shows the fallback drawing.
            for (ReservoirConfig config : pReservoir.getConfigs())
            {
                config.activeProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        fClassicalReservoirGroup.setVisible(pReservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive());
                        fTcInfReservoirGroup.setVisible(pReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
                        noConfigReservoirGroup.setVisible(!pReservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive() && ! pReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
                    }
                });
            }
            // Sets the initial visibility, because the listeners above react only to changes.
            fClassicalReservoirGroup.setVisible(pReservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive());
            fTcInfReservoirGroup.setVisible(pReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
            noConfigReservoirGroup.setVisible(!pReservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive() && ! pReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
        }

        // Checked once at construction and again on each press, so a reservoir that is not
        // activable now never gets the handler.
        if (pReservoir.isActivable())
        {
            setCursor(Cursor.HAND);
            setOnMousePressed((e)->{if(pReservoir.isActivable()) pReservoir.setSelected(!pReservoir.isSelected());});
        }

        // The gauge is 1/20 of the width and sits at 9/10 of it, e.g. width 100 gives a 5 px gauge
        // spanning x 90..95, 3 px below the top.
        fPiezo = new PiezoGroup(pReservoir.getPiezo(), pWidth / 20.0, pHeight - 2.0);
        fPiezo.setTranslateX(9.0 * pWidth / 10.0);
        fPiezo.setTranslateY(3.0);
        getChildren().add(fPiezo);
    }

    /**
     * Returns the height passed in, not measured bounds.
     */
    public double getHeight()
    {
        return fHeight;
    }

    public ClassicalReservoirGroup getClassicalReservoirGroup() {
        return fClassicalReservoirGroup;
    }

    public TcInfReservoirGroup getTcInfReservoirGroup() {
        return fTcInfReservoirGroup;
    }

    public Reservoir getReservoir() {
        return fReservoir;
    }

    public PiezoGroup getPiezo() {
        return fPiezo;
    }
}
