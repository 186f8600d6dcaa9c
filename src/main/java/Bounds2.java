public abstract class Bounds2
{

    public Bounds2(int i, int j)
    {
        // New bounds start visible, and size goes through the setters so a negative size throws
        // here too.
        visible = true;
        setWidth(i);
        setHeight(j);
    }

    public final void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
    }

    public final void setWidth(int i)
    {
        // Zero is accepted; only a negative size is rejected.
        if(i < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            width = i;
            return;
        }
    }

    public final void setHeight(int i)
    {
        if(i < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            height = i;
            return;
        }
    }

    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean visible;
}
