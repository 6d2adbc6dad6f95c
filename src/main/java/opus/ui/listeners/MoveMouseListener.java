package opus.ui.listeners;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Arrastrando el componente se mueve la ventana que lo contiene
 */
public class MoveMouseListener extends MouseAdapter {

    private JComponent target;
    /**
     * Posición del ratón en pantalla al empezar a arrastrar
     */
    private Point inicio;

    public MoveMouseListener(JComponent target) {
        this.target = target;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        inicio = e.getLocationOnScreen();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Window ventana = SwingUtilities.getWindowAncestor(target);
        Point actual = e.getLocationOnScreen();
        ventana.setLocation(ventana.getX() + actual.x - inicio.x, ventana.getY() + actual.y - inicio.y);
        inicio = actual;
    }
}
