/*
 * Builds a help screen from a list of strings that alternate headers and paragraphs, turning each
 * into a label-less StringItem. Headers get a large bold font and paragraphs a medium plain one.
 * On platform 2 each entry gets one extra trailing line break. Back and About selections go to the
 * application instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import valmera.Application;

public final class HelpForm extends Form {


    /**
     * Four entries in header, body, header, body order; the loop below marks headers by the fixed
     * indices 0 and 2, so adding or reordering entries means updating that test.
     */
    private String[] helpTexts = {
        "Quick start.",
        "To use Mobiola Web Camera application, please make sure that you have Mobiola application installed and running on your PC. Your computer has to be equipped with Bluetooth." +
            "\n" +
            "If everything is ok, select 'Options->Connect' in the phone application in order to establish connection between your phone and PC application. You will be prompted to select your PC among other Bluetooth devices." +
            "\n",
        "Registration.",
        "Mobiola Web Camera is a shareware program. You are free to use trial copy of this application for 7 days. You can obtain the registration code at www.examplesoft.example." +
            "\n" +
            "Please, check Help in the PC application for more details about Mobiola Web Camera." +
            "\n" +
            "If you are experiencing problems with the application, please contact tech support at support@examplesoft.example." +
            "\n",
    };


    public HelpForm () {

        super("Help");

        Font baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The header font reuses the base font's face but is bold and large.
        Font headerFont = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);


        StringItem[] stringItems = new StringItem[helpTexts.length];

        // This array is an instance field, so each new form starts from the unedited texts and
        // platform 2 adds only one break.
        for (int i = 0; i < helpTexts.length; ++i) {

            // on platform 2 (Nokia) every paragraph gets an extra line break
            if (Application.getDataManager().platform == 2)
                helpTexts[i] += "\n";

            // A null label leaves only the text visible.
            stringItems[i] = new StringItem(null, helpTexts[i]);

            if (i == 0 || i == 2)
                stringItems[i].setFont(headerFont);
            else
                stringItems[i].setFont(baseFont);

            append(stringItems[i]);
        }


        addCommand(Commands.backCommand);
        addCommand(Commands.aboutCommand);

        setCommandListener(Application.getInstance());

    }


}
