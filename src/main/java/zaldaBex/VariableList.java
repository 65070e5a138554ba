/*
 * Keeps an ordered list of variables together with a single read cursor shared by all callers.
 * Iteration starts with resetReaderAndGetFirstVariable and continues with getNextVariable until it
 * returns null, so two interleaved walks over one list disturb each other.
 */
package zaldaBex;

import java.util.ArrayList;

public class VariableList {
	
	private ArrayList<StructVariable> alVariables = new ArrayList<StructVariable>();
	private int iCurrentPosition = 0;


	public StructVariable resetReaderAndGetFirstVariable() {
		iCurrentPosition = 0;
		if (alVariables.size() > 0) {
			// Returns element 0 and leaves the cursor at 1, so the next getNextVariable call
			// yields the second element.
			return alVariables.get(iCurrentPosition++);
		} else {
			return null;
		}
	}


	public void resetReader() {
		iCurrentPosition = 0;
	}


	public StructVariable getNextVariable() {
		// A cursor equal to the size means the walk is finished; on an empty list this returns
		// null at once.
		if (iCurrentPosition == alVariables.size()) {
			return null;
		} else {
			return alVariables.get(iCurrentPosition++);
		}
	}


	public void setAlVariables(ArrayList<StructVariable> alVariables) {
		// Replaces the list but leaves the cursor where it was.
		this.alVariables = alVariables;
	}


	public ArrayList<StructVariable> getAlVariables() {
		return alVariables;
	}


	// Adds the variable only if no variable with the same name is in the list yet
	public void addNewVariable(StructVariable newVariable) {
		boolean bOKToAdd = true;
		for (int i = 0; i < alVariables.size(); i++) {
			// The new variable's name must be non-null, since equals is called on it; the name
			// comparison is case-sensitive.
			if (newVariable.getsName().equals(alVariables.get(i).getsName())) {
				bOKToAdd = false;
				break;
			}
		}

		if (bOKToAdd) {
			alVariables.add(newVariable);
		}

	}

}
