package unnamed;

import javax.microedition.lcdui.Form;

import valmera.Application;

public final class AboutForm extends Form {


    public AboutForm () {

        super("About");

        String version = Application.getInstance().getVersion();

        // The text is assembled once in the constructor, so a changed version or IMEI shows only
        // on a newly built form.
        append(new StringBuffer()
            .append("Mobiola Webcam Lite")
            .append("\n")
            .append("(C) 2007 Examplesoft")
            .append("\n")
            .append("Version: ")
            .append(version)
            .append("\n")
            .append("\n")
            .append("Your IMEI: ")
            .append(Application.getDataManager().imei).toString());

        addCommand(Commands.backCommand);
        addCommand(Commands.helpCommand);
        setCommandListener(Application.getInstance());

    }


}
