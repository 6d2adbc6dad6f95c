/*
 * Loads a named image from the classpath folder /images/ and paints it stretched to fill the
 * panel.
 */
package opus.ui.components;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel que pinta una imagen de /images/ ajustada a su tamaño
 */
public class JImagePanel extends JPanel {

    private Image imagen;

    public void setImgName(String imgName) {
        imagen = new ImageIcon(getClass().getResource("/images/" + imgName)).getImage();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Before setImgName is first called, only the background is painted.
        if (imagen != null) {
            g.drawImage(imagen, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
