/**
 * Wraps rows that each describe one part: column 1 is the image id, column 2 the Bounds index, and
 * columns 4 and 5 the x and y offsets.
 */
public final class FrameTable
{

    public FrameTable(int count, int j, int k, int rows[][])
    {
        this.count = count;
        table = rows;
    }

    public final int getImageId(int i)
    {
        return table[i][1];
    }

    public final int getElementIndex(int i)
    {
        return table[i][2];
    }

    public final int getOffsetX(int i)
    {
        return table[i][4];
    }

    public final int getOffsetY(int i)
    {
        return table[i][5];
    }

    /**
     * Number of parts that paint reads from the table.
     */
    public int count;
    private int table[][];
}
