public final class ElementLookup
{

    public ElementLookup(int i)
    {
        elements = new ClickArea[i];
    }

    public final void add(ClickArea clickarea)
    {
        if(clickarea == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            // Capacity is fixed at construction; adding past it throws
            // ArrayIndexOutOfBoundsException.
            elements[count++] = clickarea;
            return;
        }
    }

    public final boolean find(int i, int j)
    {
        // The first match in insertion order wins. The result fields change only on a hit.
        for(int k = 0; k < count; k++)
        {
            ClickArea clickarea;
            if((clickarea = elements[k]).contains(i, j))
            {
                resultId = clickarea.index;
                resultX = clickarea.x;
                resultY = clickarea.y;
                return true;
            }
        }

        return false;
    }

    public int resultId;
    public int resultX;
    public int resultY;
    private ClickArea elements[];
    private int count;
}
