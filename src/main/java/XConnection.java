import javax.microedition.io.Connection;

/**
 * The connection ScoreCanvas.request keeps for addresses that start with "sms"; its own address
 * never does.
 */
public final class XConnection implements Connection
{

    public final void close()
    {
    }
}
