/*
 * Contract for elements that expose their used variables through a resettable forward reader, list
 * access and addition.
 */
package zaldaBex;

import java.util.ArrayList;

public interface VariableAccessor {

	public ArrayList<StructVariable> getAlUsedVariables();

	public void resetReader();

	public StructVariable resetReaderAndGetFirstUsedVariable();

	public StructVariable getNextUsedVariable();

	public void addNewVariable(StructVariable newVariable);

}
