/**
 * The tiles of one set: each row holds x, y, width and height of a tile in that set's image.
 */
public final class TileSet
{

    public TileSet(int tiles[][])
    {
        this.tiles = tiles;
    }

    public final int getTileX(int i)
    {
        return tiles[i][0];
    }

    public final int getTileY(int i)
    {
        return tiles[i][1];
    }

    public final int getTileWidth(int i)
    {
        return tiles[i][2];
    }

    public final int getTileHeight(int i)
    {
        return tiles[i][3];
    }

    private int tiles[][];
}
