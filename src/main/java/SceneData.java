/**
 * Holds a byte grid with its column and row counts, keeping the given array reference.
 */
public final class SceneData
{

    public SceneData(byte columns, byte rows, byte grid[][][])
    {
        this.columns = columns;
        this.rows = rows;
        this.grid = grid;
    }

    public byte columns;
    public byte rows;
    public byte[][][] grid;
}
