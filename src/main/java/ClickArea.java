/**
 * Holds a rectangle plus a point and an index. contains tests a point against the bounds, counting
 * the minimum edges as inside and the maximum edges as outside.
 */
public final class ClickArea 
{
	private Bounds bounds;
	public int x;
	public int y;
	public int index;

	public ClickArea(Bounds bounds, int x, int y,int index) 
	{
		this.bounds = bounds;
		this.x = x;
		this.y = y;
		this.index = index;
	}
	
	public final boolean contains(int x, int y)
	{
		if(x >= this.bounds.minX
		  && x < this.bounds.maxX
		  && y >= this.bounds.minY
		  && y < this.bounds.maxY)
		{
			return true;
		}
		return false;
	}
}
