/*
 * Evaluates integer arithmetic terms and boolean condition terms given as strings, in which
 * variables are written as '#name' and looked up by name in the list passed to the constructor.
 * For arithmetic, calculateTerm validates the text, rewrites negative signs as subtractions from
 * zero, puts in variable and array cell values, splits the term into bracket-free entries that
 * refer to earlier ones as '#index', adds brackets so that *, / and % bind before + and -, and
 * evaluates the entries in order. calculateLogicTerm computes each arithmetic operand with
 * calculateTerm, turns comparisons into 'true' or 'false' and combines them with &, | and ^
 * through the same kind of entry list. Every check and step reports failure through one shared
 * error message, which nothing on a success path clears, so callers reset it before a run and test
 * errorOccured() after it.
 */
package zaldaBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CalculatorEngine
{
    /**
     * Characters that end a variable name when getAllVariables cuts the text after a '#': brackets
     * of both kinds, arithmetic and comparison operators, and '!'. For '#a[#i]+2' the pieces after
     * each '#' are 'a[' and 'i]+2', which are cut to 'a' and 'i'.
     */
    private final static String S_VALID_VARIABLE_BORDERS = "[()\\+\\*\\%\\/\\-\\<\\>\\=\\!\\[\\]]+";
    private final static String S_VALID_OPERATORS = "[\\+\\*\\%\\/\\-]+";
    private final static String S_NONVALID_LOGIC_BRACKET_BORDERS_L = "[^\\&\\|\\^]\\(";
    private final static String S_NONVALID_LOGIC_BRACKET_BORDERS_R = "[^\\&\\|\\^]\\)";

    /**
     * Empty means no error; errorOccured() tests exactly that, and each failing check overwrites
     * the message left by the previous one.
     */
    private String sErrorMessage = "";
    /**
     * Declared variables, kept as the reference the caller passed in, so entries the caller adds
     * later are seen here. Lookups compare getsName() with the bare name, without the leading '#'
     * or any brackets.
     */
    private ArrayList<StructVariable> alVariables;

    public CalculatorEngine(ArrayList<StructVariable> alVariables)
    {
        this.alVariables = alVariables;
    }

    /**
     * Runs the checks below in order and stops at the first failure, setting its message and
     * returning false; true means the syntax passed and every name used is declared. Spaces fail
     * the first check, so calculateTerm strips them before calling.
     */
    public boolean checkCalculationTermValidity(String sCalculationTerm)
    {
        // Allowed are letters, digits and '_', round and square brackets, '#', and + * % / -.
        // Comparison and logic operators fail here, which is why condition terms go through
        // checkLogicValidity instead.
        if (!sCalculationTerm.matches("[\\w\\d\\(\\)#\\+\\*\\%\\/\\-\\[\\]]+"))
        {
            // Invalid characters found.
            setsErrorMessage("Ungültige Zeichen gefunden!");
            return false;
        }

        // A term made only of operators and brackets, such as '()+', fails here.
        if (!sCalculationTerm.matches(".*(\\w|\\d).*"))
        {
            // An actual meaningful term is necessary.
            setsErrorMessage("Kein sinnvoller Term gefunden!");
            return false;
        }

        // Six digits in a row fail, so every literal stays at 99999 or below and parses as an int.
        if (sCalculationTerm.matches(".*\\d{6,}.*"))
        {
            // A value has more than five digits!
            setsErrorMessage("Integer maximal 5-stellig!");
            return false;
        }

        // Any two adjacent operators fail, so '3*-2' is rejected; a minus can still start the term
        // or follow '('.
        if (sCalculationTerm.matches(".*[\\+\\*\\%\\/\\-]+[\\+\\*\\%\\/\\-]+.*"))
        {
            // One operator following another one.
            setsErrorMessage("Doppelte Operatoren sind nicht erlaubt!");
            return false;
        }

        if (sCalculationTerm.matches(".*\\(\\).*"))
        {
            // Empty brackets are prohibited.
            setsErrorMessage("Fehlerhafte Klammersetzung!");
            return false;
        }

        if (sCalculationTerm.matches(".*\\)\\(.*"))
        {
            // Brackets with no operator between them are prohibited.
            setsErrorMessage("Fehlerhafte Klammersetzung!");
            return false;
        }

        // A '#' followed by a digit or a symbol, as in '#1' or '#(', fails here.
        if (sCalculationTerm.matches(".*#[^a-zA-Z].*"))
        {
            // The Variable-tag (#) without variable following.
            setsErrorMessage("Variablentag ohne Variablennamen gefunden!");
            return false;
        }

        // A variable-tag (#) must come before the variable name.
        char[] caValues = sCalculationTerm.toCharArray();
        // True until a '#' is read; any character that is neither '#' nor a letter, digits
        // included, sets it back. A letter is only accepted while it is false, so a run of letters
        // must follow a '#' directly: '#ab' passes, while 'ab' and '#a1b' fail, the latter at 'b'
        // because '1' reset the flag.
        boolean bNoHashFound = true;
        for (int i = 0; i < caValues.length; i++)
        {
            if (caValues[i] == '#')
            {
                bNoHashFound = false;
            } else
            {
                if ((caValues[i] >= 'a' && caValues[i] <= 'z') || (caValues[i] >= 'A' && caValues[i] <= 'Z'))
                {
                    if (bNoHashFound)
                    {
                        setsErrorMessage("Variablennamen ohne Variablentag gefunden!");
                        return false;
                    }
                } else
                {
                    bNoHashFound = true;
                }
            }
        }

        // Splitting at letter runs leaves the text between names, and every piece but the last
        // must end with '#'. For '2+#a*3' the pieces are '2+#' and '*3', and only '2+#' is tested.
        String[] saCharacterSurroundings = sCalculationTerm.split("[a-zA-Z]+");
        for (int i = 0; i < saCharacterSurroundings.length - 1; i++)
        {
            if (!saCharacterSurroundings[i].endsWith("#"))
            {
                setsErrorMessage("Variablennamen ohne Variablentag gefunden!");
                return false;
            }
        }

        // Round brackets must balance and may never close before they open.
        if (!checkBrackets(sCalculationTerm, '(', ')'))
        {
            setsErrorMessage("Klammersetzung überprüfen!");
            return false;
        }

        // The local list shadows the field, hence this.alVariables in the inner loop. Names are
        // compared exactly, so case matters, and a name used twice is looked up twice.
        ArrayList<String> alVariables = getAllVariables(sCalculationTerm);
        for (int j = 0; j < alVariables.size(); j++)
        {
            boolean bVariableNotFound = true;
            for (int i = 0; i < this.alVariables.size(); i++)
            {
                if (this.alVariables.get(i).getsName().equals(alVariables.get(j)))
                {
                    // The variable entered exists!
                    bVariableNotFound = false;
                    break;
                }
            }
            if (bVariableNotFound)
            {
				/* Variable not previously declared! */
                setsErrorMessage("Variable nicht deklariert: " + alVariables.get(j));
                return false;
            }
        }

        return true;
    }

    /**
     * Splits at '#' and keeps, for each piece after the first, the text up to the first border
     * character, trimmed. Text before the first '#' is never taken as a name, and a term without
     * '#' gives an empty list. Order and duplicates follow the term: '#a+#a' gives [a, a].
     */
    public ArrayList<String> getAllVariables(String sCalculationTerm)
    {
        String[] saVariables = sCalculationTerm.split("#");
        ArrayList<String> alVariables = new ArrayList<>(saVariables.length - 1);
        for (int i = 1; i < saVariables.length; i++)
        {
            alVariables.add(saVariables[i].split(S_VALID_VARIABLE_BORDERS)[0].trim());
        }
        for (int i = 0; i < alVariables.size(); i++)
        {
            if (alVariables.get(i).contains("["))
            {
                alVariables.set(i, alVariables.get(i).substring(0, alVariables.get(i).indexOf('[')));
            }
        }
        return alVariables;
    }

    /**
     * Counts open minus close brackets from left to right. A dip below zero fails at once, so ')('
     * is rejected though the counts match; an empty string passes.
     */
    private boolean checkBrackets(String sCalculationTerm, char cOpen, char cClose)
    {
        int iBracketLevel = 0;
        for (int i = 0; i < sCalculationTerm.length(); i++)
        {
            if (sCalculationTerm.charAt(i) == cOpen)
                iBracketLevel++;
            if (sCalculationTerm.charAt(i) == cClose)
                iBracketLevel--;
            if (iBracketLevel < 0)
                return false;
        }

        if (iBracketLevel == 0)
        {
			/* 
			 * All brackets were opened and closed properly.
			 */
            return true;
        }
        return false;
    }

    /**
     * Runs only the existence lookup of checkCalculationTermValidity, without its syntax checks
     * and with its own message; spaces are removed first.
     */
    public boolean checkVariableExists(String sCalculationTerm)
    {
        sCalculationTerm = sCalculationTerm.replace(" ", "");
        // Check if the variable exists! (Check for the variables)
        ArrayList<String> alVariableOfTerm = getAllVariables(sCalculationTerm);
        for (int j = 0; j < alVariableOfTerm.size(); j++)
        {
            boolean bNotFound = true;
            for (int i = 0; i < alVariables.size(); i++)
            {
                if (alVariables.get(i).getsName().equals(alVariableOfTerm.get(j)))
                {
                    // The variable entered exists!
                    bNotFound = false;
                    break;
                }
            }
            if (bNotFound)
            {
                /* Error: Variable not previously declared! */
                setsErrorMessage("Variable " + alVariableOfTerm.get(j) + " nicht deklariert!");
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a name written with its '#' and optional dimensions, such as '#feld[#i][3]'. The part
     * before the first '[' must be '#', a letter, then letters or digits, and square brackets must
     * balance. The first name must exist when bErrorWhenNotExists is set and must not exist when
     * bErrorWhenExists is set; for an array every '#' name inside the dimensions must exist. Last,
     * the name may not be listed in RootElement.SA_RESERVED_VARIABLENAMES.
     */
    public boolean checkVariableSyntax(boolean bErrorWhenNotExists, boolean bErrorWhenExists, String sVariableName)
    {
        // Separate the name from the array dimensions
        boolean bIsArray = sVariableName.contains("[");
        int iIndex = sVariableName.length();
        if (bIsArray)
            iIndex = sVariableName.indexOf('[');
        // Syntax is wrong!
        if (!sVariableName.substring(0, iIndex).matches("#[a-zA-Z][a-zA-Z0-9]*"))
        {
            setsErrorMessage("Variablenname nicht OK: " + sVariableName);
            return false;
        }

        // Array brackets must be balanced
        if (bIsArray && !checkBrackets(sVariableName, '[', ']'))
        {
            setsErrorMessage("Arrayklammern nicht OK: " + sVariableName);
            return false;
        }

        // Name ist gut. Variable existiert ggf. Jetzt Zugriff prüfen.
        ArrayList<String> alFoundVariables = getAllVariables(sVariableName);
        boolean bExist = false;

        /* Das erste Element wird verglichen, da die Existenz der dimensionierenden Variablen (i) anschließend gecheckt wird */
        for (int i = 0; i < alVariables.size(); i++)
        {
            if (bExist)
                break;
            if (alVariables.get(i).getsName().equals(alFoundVariables.get(0)))
            {
                bExist = true;
            }
        }

        // The reserved-name test below runs only after these rules, so a reserved name that also
        // breaks an existence rule reports the existence message.
        if (bExist && bErrorWhenExists)
        {
            setsErrorMessage("Variable existiert bereits " + sVariableName);
            return false;
        } else if (!bExist && bErrorWhenNotExists)
        {
            setsErrorMessage("Variable existiert nicht " + sVariableName);
            return false;
        } else if (bIsArray)
        {
            // Arrays dürfen sich nur auf bereits angelegte Variablen beziehen!
            // Prüfroutine für dimensionierende Variablen
            // Each index variable is looked up anew.
            for (int j = 1; j < alFoundVariables.size(); j++)
            {
                bExist = false;
                for (int i = 0; i < alVariables.size(); i++)
                {
                    if (bExist)
                        break;
                    if (alVariables.get(i).getsName().equals(alFoundVariables.get(j)))
                    {
                        bExist = true;
                    }
                }

                if (!bExist)
                {
                    setsErrorMessage("Variable existiert nicht " + alFoundVariables.get(j));
                    return false;
                }
            }
        }
        // Reached whenever no rule above failed; the comparison uses the bare name without '#'.
        for (int i = 0; i < RootElement.SA_RESERVED_VARIABLENAMES.length; i++)
        {
            if (alFoundVariables.get(0).equals(RootElement.SA_RESERVED_VARIABLENAMES[i]))
            {
                setsErrorMessage(alFoundVariables.get(0) + " ist eine reservierte Systemvariable!");
                return false;
            }
        }
        return true;
    }

    /**
     * Expects the whole assignment without spaces as '#name=term', where the name may carry
     * dimensions. Returns the text between the leading '#' and the first '=', so '#a[#i]=5+#b'
     * gives 'a[#i]'; on a mismatch it returns an empty string and sets the message.
     */
    public String extractVariable(String sCalculationTerm)
    {
        if (!sCalculationTerm.matches("#[a-zA-Z][\\w\\d\\[\\]#]*=[\\w\\d\\(\\)#\\+\\*\\%\\/\\-\\]\\[]+"))
        {
            setErroMessage("Term fehlerhaft formatiert!");
            return "";
        } else
        {
            return sCalculationTerm.substring(1, sCalculationTerm.indexOf("="));
        }
    }

    /**
     * Uses the same format check as extractVariable and returns everything after the first '=', so
     * '#a[#i]=5+#b' gives '5+#b', or an empty string with the message set.
     */
    public String extractCalculationTerm(String sCalculationTerm)
    {
        if (!sCalculationTerm.matches("#[a-zA-Z][\\w\\d\\[\\]#]*=[\\w\\d\\(\\)#\\+\\*\\%\\/\\-\\]\\[]+"))
        {
            setErroMessage("Term fehlerhaft formatiert!");
            return "";
        } else
        {
            return sCalculationTerm.substring(sCalculationTerm.indexOf("=") + 1);
        }
    }

    /**
     * Works on the list built by getAllBracketContent after the arithmetic operands have been
     * reduced to numbers. Every entry holding a comparison is replaced in place by 'true' or
     * 'false'; entries without one, such as '#0&#1', are left for processConditionPrioList.
     */
    public void calculatePrioListConditionTerms(ArrayList<String> alPrioritizedTerms)
    {
        for (int i = 0; i < alPrioritizedTerms.size(); i++)
        {
            String sCurrentCondition = alPrioritizedTerms.get(i);
            String sReturnString = "";

            // Any '<', '>' or '=' selects the entry, so '!=' is caught through its '='.
            if (sCurrentCondition.matches(".*(\\<|\\>|\\<\\>|\\<\\=|\\>\\=|\\=).*"))
            {
                // replace the two-character comparison operators by single characters
                sCurrentCondition = sCurrentCondition.replace("<>", "Ü");
                sCurrentCondition = sCurrentCondition.replace("!=", "Ü");
                sCurrentCondition = sCurrentCondition.replace(">=", "Ö");
                sCurrentCondition = sCurrentCondition.replace("<=", "Ä");
                // Each comparison is now a single character, so one split gives the two sides.
                // Trace '5<=7': it becomes '5Ä7', splits into '5' and '7', and the tests below
                // find no '=', 'Ü', '<' or '>' but do find 'Ä', giving 'true'.
                String[] saLeftRight = sCurrentCondition.split("[\\<\\>\\=ÜÖÄ]");
                int iLeft = 0, iRight = 0;

                if (saLeftRight.length > 0)
                {
                    iLeft = processCalculationSubterm(saLeftRight[0]);
                }

                if (saLeftRight.length == 2)
                {
                    iRight = processCalculationSubterm(saLeftRight[1]);
                } else
                {
                    // Two separators next to each other, as in '3==3', leave an empty middle
                    // piece, so the right operand is the third piece.
                    if (saLeftRight.length == 3)
                    {
                        // Right Side is saLeftRight[2] - index starts at 0
                        iRight = processCalculationSubterm(saLeftRight[2]);
                    }
                }

                // Only plain equality still has an '=' after the replacements above, so it is
                // tested first; the placeholder letters then select the other operators.
                if (sCurrentCondition.matches(".*(\\=).*"))
                {
                    sReturnString = String.valueOf(iLeft == iRight);
                } else if (sCurrentCondition.matches(".*Ü.*"))
                {
                    sReturnString = String.valueOf(iLeft != iRight);
                } else if (sCurrentCondition.matches(".*(\\<).*"))
                {
                    sReturnString = String.valueOf(iLeft < iRight);
                } else if (sCurrentCondition.matches(".*(\\>).*"))
                {
                    sReturnString = String.valueOf(iLeft > iRight);
                } else if (sCurrentCondition.matches(".*Ä.*"))
                {
                    sReturnString = String.valueOf(iLeft <= iRight);
                } else if (sCurrentCondition.matches(".*Ö.*"))
                {
                    sReturnString = String.valueOf(iLeft >= iRight);
                }

                alPrioritizedTerms.set(i, sReturnString);
            }
        }
    }

    /**
     * Checks a condition term for characters, number length, bracket balance and '#' use much as
     * checkCalculationTermValidity does, then for its logic shape: a comparison with a letter or
     * digit on both sides, and every part between &, | and ^ a bracketed group with at most one
     * leading '!'. Declared variables are not looked up here. Returns false with the message set
     * at the first failure.
     */
    public boolean checkLogicValidity(String sConditionTerm)
    {
        sConditionTerm = sConditionTerm.replace(" ", "");

        // Same as in checkCalculationTermValidity, but also allowing logic and comparison operators
        if (!sConditionTerm.matches("[\\w\\d\\(\\)#\\+\\*\\%\\/\\-\\[\\]\\&\\|\\^\\<\\>\\!\\=]+"))
        {
            // Invalid characters found.
            setsErrorMessage("Ungültige Zeichen gefunden!");
            return false;
        }

        if (sConditionTerm.matches(".*\\d{6,}.*"))
        {
            // A value has more than five digits!
            setsErrorMessage("Integer maximal 5-stellig!");
            return false;
        }

        if (!checkBrackets(sConditionTerm, '(', ')'))
        {
            setsErrorMessage("Klammerfehler!");
            return false;
        }

        if (sConditionTerm.matches(".*#[^a-zA-Z].*"))
        {
            // The Variable tag (#) without variable following.
            setsErrorMessage("Variablentag ohne Variablennamen gefunden!");
            return false;
        }

        // A variable must come with a # forefront.
        char[] caValues = sConditionTerm.toCharArray();
        boolean bNoHashFound = true;
        for (int i = 0; i < caValues.length; i++)
        {
            if (caValues[i] == '#')
            {
                bNoHashFound = false;
            } else
            {
                if ((caValues[i] >= 'a' && caValues[i] <= 'z') || (caValues[i] >= 'A' && caValues[i] <= 'Z'))
                {
                    if (bNoHashFound)
                    {
                        setsErrorMessage("Variablennamen ohne Variablentag gefunden!");
                        return false;
                    }
                } else
                {
                    bNoHashFound = true;
                }
            }
        }

        // In case sConditionTerm has no braces surrounding it, we add them!
        if (!sConditionTerm.matches("\\(.*\\)"))
        {
            sConditionTerm = "(" + sConditionTerm + ")";
        }

        if (!sConditionTerm.matches(".*[a-zA-Z0-9].*(\\<|\\>|\\=).*[a-zA-Z0-9].*"))
        {
            setsErrorMessage("Logikterm benötigt mindestens einen sinnvollen Vergleich!");
            return false;
        }

        // For '(#a<3)&!(#b>2)' the parts are '(#a<3)' and '!(#b>2)'; the second loses its '!'
        // below and then passes the bracket test.
        String[] saLogicElements = sConditionTerm.split("(\\&|\\||\\^)");

        for (int i = 0; i < saLogicElements.length; i++)
        {
            // Here, the substrings are looked at. Either they are surrounded by brackets or they are negated
            if (saLogicElements[i].matches(".*=.*=.*"))
            {
                setsErrorMessage("Zuweisung nicht erlaubt.");
                return false;
            }

            // A doubled opening bracket after some other character, or two closing brackets with
            // one other character between them, fails.
            if (saLogicElements[i].matches(".*[^\\&\\|\\^]\\(\\(.*") || saLogicElements[i].matches(".*\\)[^\\&\\|\\^]\\).*"))
            {
                setsErrorMessage("Klammern müssen mit Operatoren verbunden sein.");
                return false;
            }

            // One leading '!' is removed; a second one left after that means '!!' and fails below.
            if (saLogicElements[i].startsWith("!"))
            {
                saLogicElements[i] = saLogicElements[i].substring(1);
            }

            if (saLogicElements[i].startsWith("!"))
            {
                setsErrorMessage("!! nicht erlaubt!");
                return false;
            }

            if (!saLogicElements[i].matches("\\(.*\\)"))
            {
                setsErrorMessage("Logikterme müssen in Klammern stehen!");
                return false;
            }
        }

        return true;
    }

    /**
     * Public setter with the same effect as the private setsErrorMessage; the extract methods use
     * it.
     */
    public void setErroMessage(String sErrorMessage)
    {
        this.sErrorMessage = sErrorMessage;
    }

    /**
     * Returns the value of a condition, or false when a used variable is not initialized. Other
     * errors along the way are recorded but do not stop evaluation, so callers check
     * errorOccured(). Trace '(3+1<5)&(2>1)': the split gives '(3+1', '5)', '(2', '1)', which
     * removeWrongBrackets turns into '3+1', '5', '2', '1'; computed and put back the term reads
     * '(4<5)&(2>1)'. Bracket splitting yields ['4<5', '2>1', '#0&#1'], comparisons make it
     * ['true', 'true', '#0&#1'], and the last entry becomes 'true&true', so the result is true.
     */
    public boolean calculateLogicTerm(String sLogicTerm)
    {
        sLogicTerm = sLogicTerm.replace(" ", "");
        sLogicTerm = replaceVariables(sLogicTerm);
        if (sLogicTerm == null)
            return false;

        // Splitting at every comparison and logic operator leaves the arithmetic operands, still
        // carrying the brackets around them; an operator pair such as '<>' or '&!' leaves an empty
        // piece, which is dropped below.
        String[] saLogicComponents = sLogicTerm.split("(\\<|\\>|\\=|\\&|\\||\\^|\\!)");
        ArrayList<String> alLogicComponentsRaw = new ArrayList<>();
        ArrayList<String> alLogicComponentsRes = new ArrayList<>();
        String sCurrentSubterm = "";

        for (int i = 0; i < saLogicComponents.length; i++)
        {
            sCurrentSubterm = removeWrongBrackets(saLogicComponents[i]);
            if (!sCurrentSubterm.equals(""))
            {
                alLogicComponentsRaw.add(sCurrentSubterm);
            }
        }

        for (int i = 0; i < alLogicComponentsRaw.size(); i++)
        {
            // Each operand goes through calculateTerm and its full validity check; a failing one
            // counts as 0 with the message set.
            alLogicComponentsRes.add(String.valueOf(calculateTerm(alLogicComponentsRaw.get(i))));
        }

        // Each part is replaced where it stands, searching on after the part replaced before.
        int iPartPos = 0;
        for (int i = 0; i < alLogicComponentsRaw.size(); i++)
        {
            // Starting at iPartPos, the end of the previous replacement, keeps a short operand
            // such as '1' from matching a digit of a result already put in.
            iPartPos = sLogicTerm.indexOf(alLogicComponentsRaw.get(i), iPartPos);
            sLogicTerm = sLogicTerm.substring(0, iPartPos) + alLogicComponentsRes.get(i)
                    + sLogicTerm.substring(iPartPos + alLogicComponentsRaw.get(i).length());
            iPartPos += alLogicComponentsRes.get(i).length();
        }

        ArrayList<String> alPrioLogicTerms = new ArrayList<>();
        // Bracket groups become entries referring to each other as '#index'; comparisons are
        // resolved first and the logic operators after.
        getAllBracketContent(sLogicTerm, alPrioLogicTerms, "#");
        calculatePrioListConditionTerms(alPrioLogicTerms);
        return processConditionPrioList(alPrioLogicTerms);
    }

    /**
     * Splits a term into bracket-free entries, innermost first, by taking the pair formed by the
     * first ')' and the last '(' before it. The pair's content is appended to the list and the
     * pair is replaced by sEscape plus that entry's index; once no '(' remains, the rest is
     * appended, so the last entry is the outermost level and entries only refer to earlier ones.
     * Trace '2*(3+(4-1))': '4-1' becomes entry 0, leaving '2*(3+#0)'; '3+#0' becomes entry 1,
     * leaving '2*#1', which is appended last.
     */
    private void getAllBracketContent(String sCalculationTerm, ArrayList<String> alPrioritizedTerms, String sEscape)
    {
        int iOpenBracketPos = -1;
        int iCloseBracketPos = -1;

        if (sCalculationTerm.indexOf('(') > -1)
        {
            // Find the innermost bracket pair: the last '(' before the first ')'
            for (int i = 0; i < sCalculationTerm.length(); i++)
            {
                if (sCalculationTerm.charAt(i) == '(')
                    iOpenBracketPos = i;
                if (sCalculationTerm.charAt(i) == ')')
                {
                    iCloseBracketPos = i;
                    break;
                }
            }

            alPrioritizedTerms.add(sCalculationTerm.substring(iOpenBracketPos + 1, iCloseBracketPos));

            getAllBracketContent(sCalculationTerm.substring(0, iOpenBracketPos) + sEscape + (alPrioritizedTerms.size() - 1)
                    + sCalculationTerm.substring(iCloseBracketPos + 1, sCalculationTerm.length()), alPrioritizedTerms, sEscape);
        } else
        {
            alPrioritizedTerms.add(sCalculationTerm);
        }
    }

    /**
     * Rewrites a minus that acts as a sign into a subtraction from zero, so later steps only meet
     * binary minus. The term is split at '-'; a minus counts as a sign when the piece before it is
     * empty or ends with '=', an operator or '(', and the piece after starts with a digit or '#'.
     * The value is wrapped up to the next operator or to the end of its piece.
     */
    private String prepareNegativeValues(String sCalculationTerm)
    {
        String[] saValues = sCalculationTerm.split("\\-");
        String sReturnValue = saValues[0];

        for (int i = 0; i < saValues.length - 1; i++)
        {
            if ((saValues[i].endsWith("=") || saValues[i].endsWith("*") || saValues[i].endsWith("-") || saValues[i].endsWith("+")
                    || saValues[i].endsWith("/") || saValues[i].endsWith("(") || saValues[i].endsWith("%") || saValues[i].equals(""))
                    && saValues[i + 1].matches("(\\d|#).*"))
            {
                // Trace '-3+4': the pieces are '' and '3+4'; the empty first piece marks a sign,
                // '3' is copied, the rest '+4' starts with an operator, so the bracket closes
                // there and the result is '(0-3)+4'. In '(-#a)' the pieces are '(' and '#a)'; no
                // operator follows, so the bracket closes at the end, giving '((0-#a))'.
                String sNewValue = "(0-";
                String sOldValue = saValues[i + 1];
                boolean closedBracketNotSet = true;

                /* Analysiere die Wertbestandteile */
                for (int j = 0; j < saValues[i + 1].length(); j++) {
                    sNewValue += String.valueOf(saValues[i + 1].charAt(j));
                    sOldValue = sOldValue.substring(1, sOldValue.length());
                    if (sOldValue.matches("[\\+\\*\\%\\/\\-]{1}.*")) {
                        sNewValue += ")" + sOldValue;
                        closedBracketNotSet = false;
                        break;
                    }
                }
                if (closedBracketNotSet) sNewValue += ")";
                sReturnValue += sNewValue;

            } else
            {
                // A minus between two operands stays as it is, so '5-2' is rebuilt unchanged.
                sReturnValue += ("-" + saValues[i + 1]);
            }
        }

        return sReturnValue;
    }

    /**
     * Puts the value of each initialized int variable used in the term in place of '#name', then
     * resolves array cells if any '[' is left. Returns null with the message set when a used
     * variable is not initialized; names missing from the list and variables of another type stay
     * as written. Example with a=4 and b=-2: '#a*#b' becomes '4*(0-2)'.
     */
    private String replaceVariables(String sCalculationTerm)
    {
        ArrayList<String> alUsedVariables = getAllVariables(sCalculationTerm);
        for (int i = 0; i < alUsedVariables.size(); i++)
        {
            for (int j = 0; j < alVariables.size(); j++)
            {
                if (alUsedVariables.get(i).equals(alVariables.get(j).getsName()))
                {
                    if (alVariables.get(j).isInitialized())
                    {
                        if (alVariables.get(j).getcType() == StructVariable.C_VARIABLETYPE_INT)
                        {
                            // Only the whole name is replaced, not the start of a longer name.
                            sCalculationTerm = sCalculationTerm.replaceAll("#" + alUsedVariables.get(i) + "(?!\\w)",
                                    formatValue(alVariables.get(j).getIntegerValue()));
                        }
                        // Ends the search at the first matching name.
                        j = alVariables.size();
                    } else
                    {
                        setsErrorMessage("Variable wurde noch nicht zugewiesen!");
                        return null;
                    }
                }
            }
        }

        if (sCalculationTerm.contains("["))
        {
            // Scan through the array to find the data cells to be included.
            return replaceArrayVariables(sCalculationTerm);
        }

        return sCalculationTerm;
    }

    /**
     * A negative value is put into a term as a subtraction from zero, so it may follow any
     * operator, bracket or comparison.
     */
    private String formatValue(int iValue)
    {
        // -5 gives '(0-5)'; zero and positive values are plain digits.
        return iValue < 0 ? "(0" + iValue + ")" : String.valueOf(iValue);
    }

    /**
     * Resolves the array cells that extractArray can handle. When some index is a single digit,
     * one pass is made; otherwise passes repeat while an index still begins with '#', with a final
     * pass once none does. A null from extractArray inside the loop ends the call with the message
     * set and null returned.
     */
    public String replaceArrayVariables(String sCalculationTerm)
    {
        if (sCalculationTerm.matches(".*\\[\\d\\].*"))
        {
            sCalculationTerm = extractArray(sCalculationTerm);
        } else
        {
            // Die äußere Dimension wird keinesfalls ersetzt, nur die inneren!
            do
            {
                if (!sCalculationTerm.matches(".*\\[#.+].*"))
                {
                    // Keine Variablensubstitutionen
                    sCalculationTerm = extractArray(sCalculationTerm);
                    break;
                } else
                {
                    // Weitere Variablensubstitutionen möglich
                    sCalculationTerm = extractArray(sCalculationTerm);
                    if (sCalculationTerm == null)
                    {
                        setsErrorMessage("Integer Array falsch formatiert!");
                        return null;
                    }
                }
            } while (true);
        }

        return sCalculationTerm;
    }

    /**
     * True while a message is set; since successful calls do not clear it, call
     * resetErrorMessage() before a new evaluation.
     */
    public boolean errorOccured()
    {
        return !sErrorMessage.equals("");
    }

    /**
     * Keeps the text before the first '[' and rebuilds each top-level bracket group with its
     * content passed through replaceVariables; text after the last group is not copied. Trace
     * 'feld[#i][2]' with i=3: the content '#i' of the first group becomes '3' and the second stays
     * '2', giving 'feld[3][2]'. A term without '[' comes back unchanged.
     */
    public String replaceDimValues(String sCalculationTerm)
    {
        String sReturnValue = sCalculationTerm;

        /* Falls Array nicht vorhanden, wird der Ursprüngliche Wert zurückgegeben */
        if (!sReturnValue.contains("["))
            return sReturnValue;

        /* Übernehme Arrayname */
        sReturnValue = sCalculationTerm.substring(0, sCalculationTerm.indexOf('['));
        String sDimValue = sCalculationTerm.substring(sCalculationTerm.indexOf('['));
        int iLevel = 0;
        String sBracketCont = "";

        for (int i = 0; i < sDimValue.length(); i++) {
            if (sDimValue.charAt(i) == '[') {
                // Only an opening bracket at level 0 starts a new group, so nested brackets stay
                // inside the content.
                if (iLevel++ == 0) {
                    sBracketCont = "";
                }
            }

            if (sDimValue.charAt(i) == ']') {
                if (--iLevel == 0) {
                    /* Ersetze in den Inhalten der Dimensionen den Variablenwert */
                    sReturnValue += "[" + replaceVariables(sBracketCont.substring(1)) + "]";
                }
            }
            // The character is added after the tests, so the content always begins with the
            // group's own '[', which substring(1) cuts off.
            sBracketCont += sDimValue.charAt(i);
        }

        return sReturnValue;
    }

    /**
     * Replaces array cells whose indices are all numbers, such as '#feld[2][3]', with the value
     * getDimValue returns from the matching StructIntegerArray. The split leaves the text between
     * such cells, and the cells are found as the gaps between consecutive parts; each cell is
     * mapped to its value in a table and every occurrence of each key is replaced at the end. A
     * cell that is the whole term leaves no parts and is handled on its own first.
     */
    private String extractArray(String sCalculationTerm)
    {
        // [#k[3] eine Stelle //#TEST[3][4]+ZeugTest[5] zwei Stellen
        String[] saParts = sCalculationTerm.split("#[a-zA-Z0-9_]+(\\[\\d+\\])+(?!\\[)");
        String[] saValues = new String[saParts.length];
        Hashtable<String, String> htReplacements = new Hashtable<>();

        int iCurrentPos = 0, iFront = 0, iBack = 0;

        if (saParts.length == 0)
        {
            // Dies kommt vor, wenn das Ding folgenden Aufbau hat: #MEINTEST[2]
            String sVariableName = sCalculationTerm.substring(1, sCalculationTerm.indexOf("["));
            for (int j = 0; j < alVariables.size(); j++)
            {
                if (alVariables.get(j).getsName().equals(sVariableName))
                {
                    // Braces are only suppose to be in the front! Thus, sVariableName + sCalculation without braces
                    String sDimValue = sCalculationTerm.substring(1);
                    // Here the cell text without '#', name included, such as 'feld[2]', is passed
                    // to getDimValue, while the loop below passes only the brackets.
                    String sReplace = String.valueOf(((StructIntegerArray) alVariables.get(j)).getDimValue(sDimValue));

                    if (sReplace.contains("[-1]"))
                    {
                        setsErrorMessage("Variable existiert bereits " + sVariableName);
                        return null;
                    }

                    htReplacements.put(sCalculationTerm, sReplace);
                    break;
                }
            }
        }

        for (int i = 0; i < saParts.length; i++)
        {
            // iFront becomes the end of this part, searched from the end of the previous cell, and
            // iBack the start of the next part, or the term's end for the last part; the text
            // between them is the cell. Trace '#a[1]+#b[2]': the parts are '' and '+', giving
            // '#a[1]' from position 0 to 5 and '#b[2]' from 6 to the end.
            iCurrentPos = sCalculationTerm.indexOf(saParts[i], iBack) + saParts[i].length();
            iBack = sCalculationTerm.length();

            if (iCurrentPos > 0)
                iFront = iCurrentPos;
            else
                iFront = saParts[i].length();

            if (i < saParts.length - 1)
            {
                iBack = sCalculationTerm.indexOf(saParts[i + 1], iFront);

                // For a cell nested as an index, as in '#k[#x[3]]', the next part is ']' and
                // indexOf finds the cell's own ']' at position 7; adding one moves iBack to 8, so
                // the cell text is '#x[3]'.
                if (saParts[i + 1].equals("]"))
                    iBack++; // Back zeigt auf Index, nicht auf die Charpos
            }

            saValues[i] = sCalculationTerm.substring(iFront, iBack);

            // Gaps that are not cells, such as the empty tail after the last part, do not start
            // with '#' and are skipped.
            if (saValues[i].startsWith("#"))
            {
                String sVariableName = saValues[i].substring(1, saValues[i].indexOf("["));
                for (int j = 0; j < alVariables.size(); j++)
                {
                    if (alVariables.get(j).getsName().equals(sVariableName))
                    {
                        /* Ersetze ggf. Variableninhalte in den Dimensionsattributen */
                        htReplacements.put(saValues[i], formatValue(
                                ((StructIntegerArray) alVariables.get(j)).getDimValue(saValues[i].substring(saValues[i].indexOf("["))))
                        );
                        break;
                    }
                }
            }
        }

        // String.replace swaps every occurrence of a key, so a cell written twice is looked up
        // once.
        Enumeration<String> enReplacements = htReplacements.keys();
        while (enReplacements.hasMoreElements())
        {
            String sKey = enReplacements.nextElement();
            sCalculationTerm = sCalculationTerm.replace(sKey, htReplacements.get(sKey));
        }

        return sCalculationTerm;
    }

    /**
     * Returns 0 on any failure with the error message set, so callers must check errorOccured() to
     * tell a failure from a real result of 0. A division by 0 inside the term counts as 0 there,
     * and the rest of the term is still computed.
     */
    public int calculateTerm(String sCalculationTerm)
    {
        sCalculationTerm = sCalculationTerm.replace(" ", "");

        // On failure, the more specific message set by the check is overwritten with 'No Valid
        // String!'.
        if (checkCalculationTermValidity(sCalculationTerm))
        {
            // Negative values are rewritten before variables are put in; a variable holding a
            // negative number is put in as "(0-n)" by replaceVariables.
            sCalculationTerm = prepareNegativeValues(sCalculationTerm);
            sCalculationTerm = replaceVariables(sCalculationTerm);
            if (sCalculationTerm == null)
                return 0;

			/*
			 * If one variable wrong initialised, then it is set to zero.
			 * The Error Message is set in the called function. The return value in here is ignored.
			 */

            ArrayList<String> alPriotizedValues = new ArrayList<>();
            getAllBracketContent(sCalculationTerm, alPriotizedValues, "#");
            preparePriorization(alPriotizedValues);
            return processCalculationPrioList(alPriotizedValues);
        } else
        {
            setsErrorMessage("No Valid String!");
            return 0;
        }
    }

    /**
     * For each entry mixing *, / or % with + or -, brackets are set around each run of point
     * operations, the bracketed entry is split again with '§' as escape, and its pieces replace
     * the entry in the list while later '#index' references are renumbered to match. Trace
     * ['2+4*3']: the entry becomes '2+(4*3)', splits into ['4*3', '2+§0'], '§0' turns into '#0',
     * and the list becomes ['4*3', '2+#0'], which evaluates to 14.
     */
    private void preparePriorization(ArrayList<String> alPrioritizedTerms)
    {
		/*
		 * To prepare this whole precedence ordering (multiplication with addition), we add brackets, where necessary
		 * (thus stringing together things that belong together)
		 */

        for (int j = 0; j < alPrioritizedTerms.size(); j++)
        {
            String sPrioritizedTerm = "";
            boolean searchClosingBracket = false;
            String sCalculationTerm = alPrioritizedTerms.get(j);

            if (sCalculationTerm.matches(".*(\\*|\\/|\\%).*"))
            {
                if (sCalculationTerm.matches(".*(\\+|\\-).*"))
                {
                    // Priorisiere Klammersetzung, wenn Addition Multiplikation
                    // überholen muss. 4*2+3 -> (4*2)+3 ; 2+4*3 -> 2+(4*3)

                    if (sCalculationTerm.matches(".*(\\*|\\/|\\%).*(\\+|\\-).*"))
                    {
                        // Beginn der Klammersetzung
                        sPrioritizedTerm = "(";
                        searchClosingBracket = true;
                    }

                    for (int i = 0; i < sCalculationTerm.length(); i++)
                    {
                        String sCurrentChar = String.valueOf(sCalculationTerm.charAt(i));

                        // Wenn die Zeichen keine Operatoren sind, dann hänge sie normal an.
                        if (!sCurrentChar.matches("(\\+|\\-|\\*|\\/|\\%)"))
                        {
                            sPrioritizedTerm += sCurrentChar;
                        }

                        if (sCurrentChar.matches("(\\+|\\-)"))
                        {
                            // Wenn eine Klammersetzung nötig ist!
                            if (searchClosingBracket)
                            {
                                // Hier bedeutet es: Eine Klammer muß geschlossen werden.
                                sPrioritizedTerm += (")" + sCurrentChar);

                                // Es gibt drei Möglichkeiten, wenn Klammer geschlossen wird:
                                // 1.) Es folgt noch eine Punktoperation
                                // 2.) Es folgt keine Punktoperation
                                // 3.) Es ist das Ende der String

                                // Fall 1: Eine neue Klammer wird geöffnet.
                                if (sCalculationTerm.substring(i).matches(".*(\\*|\\/|\\%).*"))
                                {
                                    sPrioritizedTerm += "(";
                                }

                                // Im anderen Falle (2 und 3) soll nicht weiter nach neuen Klammersetzungen
                                // gesucht werden.
                                else
                                {
                                    searchClosingBracket = false;
                                }
                            } else
                            {
                                // Without an open bracket, a plus or minus opens one for what
                                // follows, so '2+4*3' becomes '2+(4*3' before the closing bracket
                                // is added after the loop.
                                sPrioritizedTerm += (sCurrentChar + "(");
                                searchClosingBracket = true;
                            }
                        } else
                        {
                            if (sCurrentChar.matches("(\\*|\\/|\\%)"))
                            {
                                // Falls einer der Punktoperatoren [*/%] auftritt, so wird hier nur die Operation angehängt.
                                // Entweder hat der Ausdruck bereits eine geöffnete Klammer OHNE eine darauf folgende
                                // aktive Strichoperation
                                // oder sie hat keine geöffnete Klammer (! inkl. ! darauf folgende Strichoperation)
                                sPrioritizedTerm += sCurrentChar;
                            }
                        }
                    }

                    // Nach der Schleife muss ggf. die letzte Klammer geschlossen werden.
                    if (searchClosingBracket)
                    {
                        sPrioritizedTerm += ")";
                    }

                    ArrayList<String> alPrioritizedSubterms = new ArrayList<>();
                    // '§' keeps the new references apart from the '#index' references already
                    // inside the entry.
                    getAllBracketContent(sPrioritizedTerm, alPrioritizedSubterms, "§");

                    // Ersetze alle Verweise (Hash + Index), so daß trotz der Einfügungen in alPrioritizedSubterms
                    // alle Verweise weiterhin korrekt sind
                    for (int i = alPrioritizedTerms.size() - 1; i >= j; i--)
                    {
                        String sSearchString = "#" + i;
                        String sReplaceString = "#" + (i + alPrioritizedSubterms.size() - 1);

                        for (int k = i; k < alPrioritizedTerms.size(); k++)
                        {
                            // Adding the new text at k and removing the old entry, now at k+1,
                            // replaces the entry in place.
                            alPrioritizedTerms.add(k, alPrioritizedTerms.get(k).replaceAll(sSearchString + "(?!\\d)", sReplaceString));
                            alPrioritizedTerms.remove(k + 1);

                            for (int l = 0; l < alPrioritizedSubterms.size(); l++)
                            {
                                alPrioritizedSubterms.add(l, alPrioritizedSubterms.get(l).replace(sSearchString, sReplaceString));
                                alPrioritizedSubterms.remove(l + 1);
                            }
                        }
                    }

                    // Piece i will sit at position j+i, so '§i' becomes '#(j+i)'.
                    for (int i = 0; i < alPrioritizedSubterms.size(); i++)
                    {
                        String sSearchString = "§" + i;
                        String sReplaceString = "#" + (j + i);

                        for (int k = i; k < alPrioritizedSubterms.size(); k++)
                        {
                            alPrioritizedSubterms.add(k, alPrioritizedSubterms.get(k).replaceAll(sSearchString + "(?!\\d)", sReplaceString));
                            alPrioritizedSubterms.remove(k + 1);
                        }
                    }

                    alPrioritizedTerms.remove(j);

                    for (int i = 0; i < alPrioritizedSubterms.size(); i++)
                    {
                        alPrioritizedTerms.add(j + i, alPrioritizedSubterms.get(i));
                    }

                    /* Fortschalten bis zum nächsten Element der LPT-Liste */
                    j += (alPrioritizedSubterms.size() - 1);
                }
            }
        }
    }

    /**
     * Evaluates a bracket-free entry strictly from left to right with no precedence, which
     * preparePriorization has already settled. Digits are collected until an operator or the end;
     * then the pending operator, initially '+', applies the number with its sign to the running
     * result, and a '-' at the start or right after an operator is read as the next number's sign.
     * Trace '-5+2': the leading '-' sets the sign, '5' is collected, '+' adds -5, and the end adds
     * 2, giving -3.
     */
    private int processCalculationSubterm(String sCalculationSubterm)
    {
        /* Bedingung: Es kommen keine weiteren Klammersetzungen mehr in diesem String vor */
        int iResult = 0;
        String sNumber = "";
        char cOperation = '+';
        int iSign = 1;
		/*
		 * Bedingung: Ein Subterm hat das Format [-]ggf.Ziffer[OP]-[ZIFFER].....
		 */
        for (int i = 0; i < sCalculationSubterm.length() + 1; i++)
        {
            // After the sign is consumed, i is 1 and the same pass goes on to test that character.
            if (i == 0 && sCalculationSubterm.charAt(i) == '-')
            {
                iSign = -1;
                i++;
            }

            if (i == sCalculationSubterm.length()
                    || (String.valueOf(sCalculationSubterm.charAt(i)).matches("(\\+|\\-|\\*|\\/|\\%)")))
            {
                int iNumber = Integer.parseInt(sNumber);
                // Dividing by 0 gives 0 with the error message set, instead of throwing.
                if (iNumber == 0 && (cOperation == '/' || cOperation == '%'))
                {
                    setsErrorMessage("Division durch 0!");
                    return 0;
                }

                switch (cOperation)
                {
                    case '+':
                        iResult += (iNumber * iSign);
                        break;
                    case '-':
                        iResult -= (iNumber * iSign);
                        break;
                    case '*':
                        iResult *= (iNumber * iSign);
                        break;
                    case '/':
                        // Integer division truncates toward zero.
                        iResult /= (iNumber * iSign);
                        break;
                    case '%':
                        iResult %= (iNumber * iSign);
                        break;
                }
                sNumber = "";
                iSign = 1; // negative Vorzeichen wurden verarbeitet

                // The end of the string has no operator to record.
                if (i < sCalculationSubterm.length())
                {
                    cOperation = sCalculationSubterm.charAt(i);
                    // Darf nicht außerhalb des Strings aufgerufen werden, um keine
                    // Exception hervorzurufen.
                    if (i + 1 < sCalculationSubterm.length() && sCalculationSubterm.charAt(i + 1) == '-')
                    {
                        i++;
                        iSign = -1;
                    }
                }
            } else
            {
                sNumber += sCalculationSubterm.charAt(i);
            }
        }

        return iResult;
    }

    /**
     * Evaluates the entries in list order and writes each result, 'true' or 'false', over its
     * '#index' reference in the later entries; since entries only refer to earlier ones, each
     * reference is filled before it is read. The last entry's value is returned, or false for an
     * empty list.
     */
    private boolean processConditionPrioList(ArrayList<String> alPrioritizedTerms)
    {
        boolean bResult = false;
        for (int i = 0; i < alPrioritizedTerms.size(); i++)
        {
            bResult = processConditionSubterm(alPrioritizedTerms.get(i));

            String sSearchValue = "#" + i;
            String sReplaceValue = String.valueOf(bResult);

            for (int j = i + 1; j < alPrioritizedTerms.size(); j++)
            {
                alPrioritizedTerms.add(j, alPrioritizedTerms.get(j).replaceAll(sSearchValue + "(?!\\d)", sReplaceValue));
                alPrioritizedTerms.remove(j + 1);
            }
        }

        return bResult;
    }

    /**
     * Works like processConditionPrioList with integers. Trace ['4-1', '3+#0', '2*#1']: 3 is
     * written into the second entry giving '3+3' = 6, then '2*6' = 12 is returned; an empty list
     * gives 0.
     */
    private int processCalculationPrioList(ArrayList<String> alPrioritizedTerms)
    {
        int iResult = 0;
        for (int i = 0; i < alPrioritizedTerms.size(); i++)
        {
            iResult = processCalculationSubterm(alPrioritizedTerms.get(i));

            String sSearchValue = "#" + i;
            String sReplaceValue = String.valueOf(iResult);

            for (int j = i + 1; j < alPrioritizedTerms.size(); j++)
            {
                alPrioritizedTerms.add(j, alPrioritizedTerms.get(j).replaceAll(sSearchValue + "(?!\\d)", sReplaceValue));
                alPrioritizedTerms.remove(j + 1);
            }
        }

        return iResult;
    }

    /**
     * Maps the four literal forms to their value; any other text gives false.
     */
    private boolean getBoolsFromString(String sBoolValue)
    {
        if (sBoolValue.equals("true"))
            return true;
        if (sBoolValue.equals("!true"))
            return false;
        if (sBoolValue.equals("false"))
            return false;
        if (sBoolValue.equals("!false"))
            return true;
        return false;
    }

    /**
     * Accepts a single literal, or literals joined by &, | and ^, which are combined strictly from
     * left to right with no precedence. Operands come from splitting at the operators and
     * operators from splitting at the literals with '!' removed, so the two arrays line up and
     * must be of equal length. Trace 'true&!false|false': operands 'true', '!false', 'false' and
     * operators '', '&', '|'; true AND true is true, then OR false stays true. Any other shape
     * sets the message and gives false.
     */
    private boolean processConditionSubterm(String sConditionSubterm)
    {
        /*
         * If the condition is a single logic value, return it directly.
         */

        if (sConditionSubterm.matches("(true|!true|false|!false)"))
        {
            return getBoolsFromString(sConditionSubterm);
        } else if (sConditionSubterm.matches(".+(\\&|\\||\\^).+"))
        {
            String[] sValues = sConditionSubterm.split("(\\&|\\||\\^)");
            String[] sElements = sConditionSubterm.split("true|false");

            if (sElements.length != sValues.length)
            {
                setsErrorMessage("Fehlerhafter Bedingungsterm!");
                return false;
            } else
            {
                for (int i = 0; i < sElements.length; i++)
                {
                    sElements[i] = sElements[i].replaceAll("!", "");
                }

            }

            boolean bReturnValue = false;
            // Der Anfang muss ein Bool sein
            if (sValues[0].matches("(true|!true|false|!false)"))
            {
                bReturnValue = getBoolsFromString(sValues[0]);
            } else
            {
                setsErrorMessage("Fehlerhafter Bedingungsterm!");
                return false;
            }

            boolean bRight = false;

            for (int i = 1; i < sValues.length; i++)
            {
                if (sValues[i].matches("(true|!true|false|!false)"))
                {
                    bRight = getBoolsFromString(sValues[i]);

                    if (sElements[i].equals("&"))
                    {
                        bReturnValue = bReturnValue && bRight;
                    }
                    if (sElements[i].equals("|"))
                    {
                        bReturnValue = bReturnValue || bRight;
                    }
                    if (sElements[i].equals("^"))
                    {
                        bReturnValue = bReturnValue ^ bRight;
                    }
                } else
                {
                    setsErrorMessage("Fehlerhafter Bedingungsterm!");
                    return false;
                }
            }

            return bReturnValue;
        } else
        {
            setsErrorMessage("Fehlerhafter Bedingungsterm!");
            return false;
        }
    }

    /**
     * Trims unmatched brackets that the operator split in calculateLogicTerm leaves on an operand:
     * surplus '(' are cut from the front and surplus ')' from the back, by count only, so '(3+1'
     * loses its first character and '5)' its last. The count of ')' skips position 0, so a lone
     * ')' counts as balanced; the tests at the end return an empty string for a lone bracket.
     */
    private String removeWrongBrackets(String sLogicSubterm)
    {
        String sReturnValue = sLogicSubterm;

        int iCountLeft = 0;
        int iCountRight = 0;
        int iPositionLeft = 0;
        int iPositionRight = sLogicSubterm.length() - 1;

        while (iPositionLeft < sLogicSubterm.length())
        {
            if (sLogicSubterm.charAt(iPositionLeft++) == '(')
                iCountLeft++;
        }

        while (iPositionRight > 0)
        {
            if (sLogicSubterm.charAt(iPositionRight--) == ')')
                iCountRight++;
        }

        if (iCountLeft < iCountRight)
        {
            sReturnValue = sLogicSubterm.substring(0, sLogicSubterm.length() - (iCountRight - iCountLeft));
        } else
        {
            if (iCountRight < iCountLeft)
            {
                sReturnValue = sLogicSubterm.substring((iCountLeft - iCountRight));
            }
        }

        if (sReturnValue.equals(")"))
        {
            return "";
        }
        if (sReturnValue.equals("("))
        {
            return "";
        }
        return sReturnValue;
    }

    private void setsErrorMessage(String sErrorMessage)
    {
        this.sErrorMessage = sErrorMessage;
    }

    /**
     * Clears the message so that errorOccured() reports only failures of the next call.
     */
    public void resetErrorMessage()
    {
        setsErrorMessage("");
    }

    public String getsErrorMessage()
    {
        return sErrorMessage;
    }
}
