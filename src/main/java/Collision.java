/**
 * Tests a box against the last map built: cells are 24 pixels, and a cell whose tile set is not 0
 * is a wall.
 */
public final class Collision
{

    /**
     * True where the box at x, y lies inside the map and covers no wall cell.
     */
    public static boolean canMove(int x, int y, int dir, int width, int height, boolean flag)
    {
        if(x < 0 || y < 0 || x + width > TileMap.getMapWidth() * 24 || y + height > TileMap.getMapHeight() * 24)
        {
            return false;
        }
        for(int row = y / 24; row <= (y + height - 1) / 24; row++)
        {
            for(int col = x / 24; col <= (x + width - 1) / 24; col++)
            {
                if(TileMap.getTileId(col, row) != 0)
                {
                    return false;
                }
            }
        }
        return true;
    }
}
