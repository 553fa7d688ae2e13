/*
 * Shared static command objects, so every screen adds the very same instances to its command set.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class Commands {


    public final static Command helpCommand = new Command("Help", Command.HELP, 1);
    public final static Command aboutCommand = new Command("About", Command.HELP, 1);
    public final static Command connectCommand = new Command("Connect", Command.OK, 1);
    /**
     * Exit has priority 3 while every other command here has 1, and a lower number means more
     * important, so platforms that sort by priority place Exit after Stop and Back.
     */
    public final static Command exitCommand = new Command("Exit", Command.BACK, 3);
    public final static Command stopCommand = new Command("Stop", Command.BACK, 1);
    public final static Command backCommand = new Command("Back", Command.BACK, 1);
    public final static Command selectCommand = new Command("Select", Command.OK, 1);
    public final static Command okCommand = new Command("Ok", Command.OK, 1);


}
