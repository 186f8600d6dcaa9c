/*
 * Draws a grid of 24-pixel cells, each naming a tile set and a tile within it, starting from the
 * inherited position, and answers cell lookups. The grid and its size are static fields that each
 * constructor call replaces, and the static getters read those fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Bounds2 {

    /**
     * The pixel size is columns or rows times 24, or -1 when a count is below 1. arraycopy copies
     * row references, so tileData shares its rows with sceneData.grid, and a grid with more rows
     * than mapHeight throws.
     */
    public TileMap(Image images[], TileSet tileSets[], SceneData sceneData) {
        super(sceneData.columns < 1 ? -1 : sceneData.columns * 24, sceneData.rows < 1 ? -1
                : sceneData.rows * 24);
        mapWidth = sceneData.columns;
        mapHeight = sceneData.rows;
        tileData = new byte[mapHeight][mapWidth][2];
        tileImages = images;
        tileTypes = tileSets;
        System.arraycopy(sceneData.grid, 0, tileData, 0, sceneData.grid.length);
    }

    public final void drawMap(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (!visible) {
            return;
        }
        int srcX = 0;
        int srcY = 0;
        final int startX = posX;
        final int startY = posY;
        int rowY = startY;
        int row = 0;
        do {
            if (row >= tileData.length) {
                break;
            }
            int colX = startX;
            // colX advances a full 24-pixel cell whatever the tile's own width.
            for (int col = 0, cols = tileData[row].length; col < cols; colX += 24) {
                byte setIndex = tileData[row][col][0];
                byte tileIndex = tileData[row][col][1];
                // Cells starting at or beyond x 240 or y 320, or ending left of or above 0, are
                // skipped.
                if (colX < 240 && rowY < 320
                        && colX + tileTypes[setIndex].getTileWidth(tileIndex) >= 0
                        && rowY + tileTypes[setIndex].getTileHeight(tileIndex) >= 0) {
                    srcX = tileTypes[setIndex].getTileX(tileIndex);
                    srcY = tileTypes[setIndex].getTileY(tileIndex);
                    // The clip exposes one tile's area, and the whole image is drawn offset so the
                    // tile's source region lands at colX, rowY. Each set draws from its own
                    // image, and the clip stays changed afterwards.
                    g.setClip(colX, rowY, tileTypes[setIndex].getTileWidth(tileIndex),
                            tileTypes[setIndex].getTileHeight(tileIndex));
                    g.drawImage(tileImages[setIndex], colX - srcX, rowY - srcY, 20);
                }
                col++;
            }

            row++;
            rowY += 24;
        } while (true);
    }

    /**
     * x is the column and y the row; returns the cell's byte 0, which drawMap uses as the tile-set
     * index.
     */
    public static int getTileId(int x, int y) {
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            throw new IndexOutOfBoundsException();
        } else {
            return tileData[y][x][0];
        }
    }

    /**
     * Returns byte 1, which drawMap uses as the tile index within the set.
     */
    public static int getTileAttr(int x, int y) {
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            throw new IndexOutOfBoundsException();
        } else {
            return tileData[y][x][1];
        }
    }

    public static int getMapWidth() {
        return mapWidth;
    }

    public static int getMapHeight() {
        return mapHeight;
    }

    public static int mapWidth;
    public static int mapHeight;
    public static byte tileData[][][];
    public Image tileImages[];
    private TileSet tileTypes[];
}
