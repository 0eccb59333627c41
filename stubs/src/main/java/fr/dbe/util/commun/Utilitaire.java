// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Static helpers: shared fonts, text and image saving.
 */
public final class Utilitaire {
    public static final Font FONT_BOLD_12 = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    public static final Font FONT_BOLD_11 = new Font(Font.SANS_SERIF, Font.BOLD, 11);
    public static final Font FONT_PLAIN_10 = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    public static final Font FONT_PLAIN_9 = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    private Utilitaire() {
    }

    /**
     * Writes pContenu to the file pFichier with the encoding pEncodage.
     */
    public static void saveEncode(final String pFichier, final String pContenu, final String pEncodage) throws IOException {
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(Paths.get(pFichier)), pEncodage)) {
            w.write(pContenu);
        }
    }

    /**
     * Paints the component into an image and writes it in the given format ("gif", "jpeg", "png"...).
     */
    public static void saveImage(final String pFormat, final Component pComposant, final File pFichier) throws IOException {
        final BufferedImage image = new BufferedImage(Math.max(1, pComposant.getWidth()), Math.max(1, pComposant.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        pComposant.paint(g);
        g.dispose();
        if (!ImageIO.write(image, pFormat, pFichier)) {
            throw new IOException("No writer for image format " + pFormat);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readFully(final InputStream pIn) throws IOException {
        if (pIn == null) {
            throw new IOException("No stream to read");
        }
        try (InputStream in = pIn) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
