/**
 * The play's shared state that every Walker reads and writes.
 */
public final class Board
{

    public int energy;
    public int maxEnergy;
    public int scrollPos;
    public int viewSize;
    public int speed;
    public int waitLimit;
}
