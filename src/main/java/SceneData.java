public final class SceneData
{

    public SceneData(byte flagA, byte flagB, byte grid[][][])
    {
        this.flagA = flagA;
        this.flagB = flagB;
        // The grid array is kept by reference, not copied.
        this.grid = grid;
    }

    public byte flagA;
    public byte flagB;
    public byte[][][] grid;
}
