/*
 * Represents a sequence element that wraps exactly one StructAction, created with no declared
 * type, a null argument and an empty string. The element's single text slot mirrors the action's
 * display string and is refreshed through updateDisplayText. Width is derived from that text,
 * execution is handed to the action, and XML output nests the action's XML inside a sequence tag
 * carrying this element's ID.
 */
package zaldaBex;

import java.util.Hashtable;

public class StructSequence extends StructElement {

	int iXActionText = 0;
	int iYActionText = 0;
	
	public static final String S_XML_ROOT = "sequence";

	public StructSequence(RootElement seRoot) {

		// Basic Rootelement konfigurieren, c für Sequence vergeben
		setSeRoot(seRoot);
		setcElementType(StructElement.C_TYPE_SEQUENCE);

		// Die eigentliche Action der Sequence erstellen, ID und Zuordnung
		// fehlen noch
		setSaAction(new StructAction(seRoot, this, StructAction.I_TYPE_NOTHING_DECLARED, null, ""));

		// Texte hinzufügen
		prepareTextContainer(1);
		// Slot 0 is the only slot prepared above, so it must exist before updateDisplayText writes
		// to it.
		addNewText(0, getSaAction().getsDisplayString(), 10, 10);

		updateDisplayText();

	}


	@Override
	public void appendDeclaredVariableHash(Hashtable<String, StructVariable> htVariables) {
		// The loop depends on the action's internal reader position, so it starts with
		// resetReaderAndGetFirstUsedVariable and ends when getNextUsedVariable returns null.
		for (StructVariable svCurrentVariable = getSaAction()
				.resetReaderAndGetFirstUsedVariable(); svCurrentVariable != null; svCurrentVariable = getSaAction()
						.getNextUsedVariable()) {
			// Identity check keeps only variables declared by this very element, and a name
			// already in the table keeps its existing entry, so the first variable found under a
			// name wins.
			if ((svCurrentVariable.getSeDeclaredIn() == this) && (!htVariables.containsKey(svCurrentVariable.getsName()))) {
				htVariables.put(svCurrentVariable.getsName(), svCurrentVariable);
			}
		}
	}


	public void updateDisplayText() {
		updateText(0, getSaAction().getsDisplayString());

	}


	@Override
	public void setiWidth() {
		// Ignores the text and always uses the minimum width.
		setiWidthInternal(getiWidthMin());
	}


	@Override
	public void resetDims() {

		// Breite
		int iTemp = getTextWidth(getSaAction().getsDisplayString());
		// Clamps to the minimum, e.g. a text measuring 30 with I_WIDTH_MIN at 50 gives width 50.
		if (I_WIDTH_MIN > iTemp)
			iTemp = I_WIDTH_MIN;
		setiWidth(iTemp);

	}


	public int execute(CalculatorEngine calculator) {
		return getSaAction().execute(calculator);
	}


	@Override
	public String toXMLString() {
		String sReturnString = "";

		// For ID 3 this yields <sequence ID="3"> followed by the action's XML and </sequence>.
		sReturnString = "<" + S_XML_ROOT + " ID=\"" + getiID() + "\">";
		sReturnString += getSaAction().toXMLString();
		sReturnString += "</" + S_XML_ROOT + ">";

		return sReturnString;
	}

}
