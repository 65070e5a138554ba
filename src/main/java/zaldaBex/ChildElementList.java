/*
 * Ordered child elements of one structogram element, walked through a single shared cursor that
 * resetElementReader rewinds and getNextElement advances. updateXYCoordinates stacks the children
 * vertically from a given corner and gives them all the largest width found. toXMLString
 * concatenates their XML in list order. Adding a child also sets its parent and registers it with
 * its root, and deleting refuses to take the root's last child.
 */
package zaldaBex;

import java.util.ArrayList;

public class ChildElementList {
    /**
     * Common width, pushed to every child by setiWidth.
     */
    private int iWidth = 0;
    private ArrayList<StructElement> alChildElements = new ArrayList<StructElement>();
    private StructElement seParent;
    public int getiWidth() {
        return iWidth;
    }
    /**
     * Cursor shared by every method that walks the list. Each such method resets it first, so a
     * walk left unfinished is simply started over.
     */
    private int iActualPosition=0;

    public ChildElementList(StructElement seParent)
    {
        this.setSeParent(seParent);
    }

    /**
     * Places each child at iLeftX, directly below the previous one, and returns {height, width}
     * indexed by StructElement.HVAL and WVAL. Height is the sum of the child heights; width is the
     * largest child width or minimum width. For example, children 20 high by 50 wide and 30 high
     * by 80 wide start at iUpperY and iUpperY+20 and give height 50, width 80. An empty list gives
     * 0 and 0.
     */
    public int[] updateXYCoordinates(int iLeftX,int iUpperY){
        int[] iaSize=new int[2];

        int iCurrentH=0;
        int iCurrentW=0;
        resetElementReader();
        StructElement seCurrentElement=this.getNextElement();
        while(seCurrentElement!=null){
            iaSize=seCurrentElement.updateXYCoordinates(iLeftX, iCurrentH+iUpperY);
            iCurrentH+=iaSize[StructElement.HVAL];
            if (iCurrentW<iaSize[StructElement.WVAL]) iCurrentW=iaSize[StructElement.WVAL];
            if (iCurrentW<seCurrentElement.getiWidthMin()) iCurrentW=seCurrentElement.getiWidthMin();
            seCurrentElement=getNextElement();
        }
        // setiWidth below rewinds the cursor, so it has to come after the walk above is finished.
        iaSize[StructElement.HVAL]=iCurrentH;
        iaSize[StructElement.WVAL]=iCurrentW;
        this.setiWidth(iCurrentW);
        return iaSize;
    }

    public void setiWidth(int iWidth) {
        this.iWidth = iWidth;
        resetElementReader();
        StructElement seCurrentElement=getNextElement();
        while(seCurrentElement!=null){
            seCurrentElement.setiWidth(iWidth);
            seCurrentElement=getNextElement();
        }
    }

    public int getSize() {
        return alChildElements.size();
    }

    public void resetElementReader(){
        iActualPosition=0;
    }
    /**
     * Moves the cursor back and returns the element there, so right after getNextElement it
     * gives that same element again.
     */
    public StructElement getPreviousElement(){
        if (iActualPosition==0) return null; else return alChildElements.get(--iActualPosition);
    }
    /**
     * Returns the element at the cursor and then advances; returns null once the end is reached.
     */
    public StructElement getNextElement() {
        if (iActualPosition==alChildElements.size()) return null;
        else return alChildElements.get(iActualPosition++);
    }

    public void resetDims(){
        resetElementReader();
        StructElement seActualElement=getNextElement();
        while (seActualElement!=null) {
            seActualElement.resetDims();
            seActualElement=getNextElement();
        }
   }

    public StructElement getElement(int iPos){
        if ((iPos>=0)&&(iPos<alChildElements.size()))
            return alChildElements.get(iPos);
        else
            return null;
    }

    /**
     * Appends the child, makes this list's parent its parent element, and then registers it with
     * the child's root.
     */
    public void addElement(StructElement sElement)
    {
        alChildElements.add(sElement);
        sElement.setSeParentElement(this.seParent);
        sElement.getSeRoot().addElement(sElement);
    }

    public void addElement(int iPos,StructElement sElement)
    {
        alChildElements.add(iPos,sElement);
        sElement.setSeParentElement(this.seParent);
        sElement.getSeRoot().addElement(sElement);

    }
    /**
     * Returns false without removing anything when the element's parent is the root and the root
     * has fewer than two children, so the root keeps its last child. Otherwise it returns whether
     * the element was found in this list.
     */
    public boolean deleteElement(StructElement seElementToDelete) {
       if (seElementToDelete.getSeParentElement().getcElementType()==StructElement.C_TYPE_ROOT){
           if (((RootElement)seElementToDelete.getSeParentElement()).getElChildElements().getSize()<2) return false;
       }
       return (alChildElements.remove(seElementToDelete));
    }

    public void setSeParent(StructElement seParent) {
        this.seParent = seParent;
    }

    public StructElement getSeParent() {
        return seParent;
    }

    public String toXMLString(){
        String sReturnString="";
        resetElementReader();
        StructElement seCurrentElement=getNextElement();
        while (seCurrentElement!=null){
            sReturnString=sReturnString+seCurrentElement.toXMLString();
            seCurrentElement=getNextElement();
        }
        return sReturnString;
    }
}
