package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import valmera.Application;

/**
 * This activity shows warning with checkbox "Never display this warning again".
 */
public final class WarningForm extends Form {
	private ChoiceGroup neverShow;
	
	/**
	 * Form with one checkbox; index 0 of the choice group is the only option and is read by
	 * isNeverShowSelected.
	 */
	public WarningForm() {
		super("Warning");
		
		append(new StringItem(null, "We recommend you to turn off sound on your phone."));
		neverShow = new ChoiceGroup(null, Choice.MULTIPLE);
		neverShow.append("Never display this warning again", null);
		append(neverShow);
		addCommand(Commands.okCommand);
		// OK is handled by Application, which reads the checkbox before leaving this screen.
		setCommandListener(Application.getInstance());
	}
	
	//returns flag of checkbox "Never show this warning again"
	public final boolean isNeverShowSelected(){
		if (neverShow.isSelected(0))
			return true;
		return false;
	}
}
