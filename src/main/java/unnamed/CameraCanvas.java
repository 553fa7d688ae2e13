/*
 * Canvas that at first paints the data manager's logo, while callers may swap the public image
 * field; its four commands are dispatched to the application instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valmera.Application;

public final class CameraCanvas extends Canvas {


    public Image image;


    public CameraCanvas () {

        image = Application.getDataManager().logo;

        addCommand(Commands.connectCommand);
        addCommand(Commands.exitCommand);
        addCommand(Commands.helpCommand);
        addCommand(Commands.aboutCommand);
        setCommandListener(Application.getInstance());

    }


    public final void paint (Graphics graphics) {
        // Anchored at the top-left corner, the image is drawn without clearing the rest of the
        // screen.
        graphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
    }


}
