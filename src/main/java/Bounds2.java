/**
 * Abstract base holding a position, a size and a visibility flag. The constructor starts it
 * visible and sets the size through the setters. The setters reject negative values with
 * IllegalArgumentException, while posX and posY take any value. The fields are public, so direct
 * writes skip these checks.
 */
public abstract class Bounds2
{

    public Bounds2(int width, int height)
    {
        visible = true;
        setWidth(width);
        setHeight(height);
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public final void setWidth(int width)
    {
        if(width < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.width = width;
        }
    }

    public final void setHeight(int height)
    {
        if(height < 0)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.height = height;
        }
    }

    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean visible;
}
