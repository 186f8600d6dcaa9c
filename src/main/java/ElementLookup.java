/**
 * Hit-tests a fixed-capacity list of ClickArea objects in insertion order.
 */
public final class ElementLookup
{

    public ElementLookup(int capacity)
    {
        elements = new ClickArea[capacity];
    }

    public final void add(ClickArea clickarea)
    {
        if(clickarea == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            // Adding past the capacity given to the constructor throws
            // ArrayIndexOutOfBoundsException.
            elements[count++] = clickarea;
        }
    }

    /**
     * The first area containing the point wins; its index and position go to the result fields. On
     * false those fields keep their earlier values.
     */
    public final boolean find(int x, int y)
    {
        for(int k = 0; k < count; k++)
        {
            ClickArea clickarea = elements[k];
            if(clickarea.contains(x, y))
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
