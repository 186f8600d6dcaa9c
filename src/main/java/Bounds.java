/**
 * One rectangle built from x, y, width and height: offsetX, offsetY, width and height as a part's
 * region in its image, minX, minY, maxX and maxY as a hit box.
 */
public final class Bounds
{

    public Bounds(int x, int y, int width, int height)
    {
        offsetX = minX = x;
        offsetY = minY = y;
        this.width = width;
        this.height = height;
        maxX = x + width;
        maxY = y + height;
    }

    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
}
