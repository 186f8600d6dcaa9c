/*
 * Draws one animated sprite built from image parts. Each FrameAnimation sequence gives, frame by
 * frame, an offset and a FrameTable index. The table lists the parts, and each part points into
 * the Bounds array for the region of a source image to show. setFrame and resetFrame choose the
 * sequence and whether it plays. Each paint call advances that sequence, then clips and draws
 * every part of its current table. Playing stops by itself when GameCanvas.paused is set, or when
 * the sequence is back on its first frame after advancing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{

    /**
     * Keeps the three arrays by reference and caches their lengths; starts on sequence 0 and not
     * playing.
     */
    public AnimationPlayer(int baseX, int baseY, FrameAnimation animations[], FrameTable frameTables[], Bounds boxes[])
    {
        this.baseX = baseX;
        this.baseY = baseY;
        frames = animations;
        frameCount = animations.length;
        tables = frameTables;
        tableCount = frameTables.length;
        elements = boxes;
        elementCount = boxes.length;
        frameIndex = 0;
        playing = false;
    }

    /**
     * Gives each sequence fresh int arrays of frame data, so the copy advances on its own, while
     * the FrameTable and Bounds objects stay shared with the other player. Each sequence needs at
     * least one row, and every row must be as long as row 0.
     */
    public AnimationPlayer(AnimationPlayer other)
    {
        baseX = other.baseX;
        baseY = other.baseY;
        frameCount = other.frameCount;
        frames = new FrameAnimation[frameCount];
        for(int i = 0; i < frameCount; i++)
        {
            FrameAnimation frameanimation = other.frames[i];
            int copy[][] = new int[frameanimation.frames.length][frameanimation.frames[0].length];
            for(int k = 0; k < frameanimation.frames.length; k++)
                System.arraycopy(frameanimation.frames[k], 0, copy[k], 0, frameanimation.frames[0].length);

            frames[i] = new FrameAnimation(frameanimation.frameCount, frameanimation.interval, copy);
        }

        tableCount = other.tableCount;
        tables = new FrameTable[tableCount];
        System.arraycopy(other.tables, 0, tables, 0, tableCount);
        elementCount = other.elementCount;
        elements = new Bounds[elementCount];
        System.arraycopy(other.elements, 0, elements, 0, elementCount);
        frameIndex = 0;
        playing = false;
    }

    /**
     * Unlike resetFrame, this lets the caller start playback; the chosen sequence keeps its
     * position unless resetAnimation is called.
     */
    public final void setFrame(int i, boolean playing)
    {
        frameIndex = i;
        this.playing = playing;
    }

    /**
     * True when sequence i is on its first frame, the same test paint uses to stop playing.
     */
    public final boolean isFrameFinished(int i)
    {
        return frames[i].isFirstFrame();
    }

    public final boolean isFrameLooping(int i)
    {
        return frames[i].isLastFrame();
    }

    public final void resetAnimation(int i)
    {
        frames[i].reset();
    }

    public final void resetFrame(int i)
    {
        frameIndex = i;
        playing = false;
    }

    public final void paint(Graphics g, int x, int y, int shiftX, int shiftY)
    {
        if(g == null)
            throw new NullPointerException();
        // frameIndex must be a valid index into frames.
        FrameAnimation frameanimation = frames[frameIndex];
        if(GameCanvas.paused)
            playing = false;
        // The step comes before the offsets are read, so this call draws the frame reached by the
        // step.
        frameanimation.advance(playing);
        if(frameanimation.isFirstFrame())
            playing = false;
        int frameX = frameanimation.getFrameOffsetX();
        int frameY = frameanimation.getFrameOffsetY();
        int tableIndex = frameanimation.getFrameTable();
        FrameTable frametable = tables[tableIndex];
        int partCount = frametable.count;
        // Resets the clip to a 240 by 320 area before each part narrows it.
        g.setClip(0, 0, 240, 320);
        for(int part = 0; part < partCount; part++)
        {
            int imageId = frametable.getImageId(part);
            int offsetX = frametable.getOffsetX(part);
            int offsetY = frametable.getOffsetY(part);
            int imageIndex = Walker.indexOf(imageId);
            Bounds box = elements[frametable.getElementIndex(part)];
            int clipX = box.offsetX;
            int clipY = box.offsetY;
            int clipWidth = box.width;
            int clipHeight = box.height;
            // For example, x 10, shiftX 2, frameX 3 and offsetX 5 give drawX 20.
            int drawX = x + shiftX + frameX + offsetX;
            int drawY = y + shiftY + frameY + offsetY;
            // Clip to the part's region and shift the source image so that region lands at the draw position
            g.setClip(drawX, drawY, clipWidth, clipHeight);
            // Anchor 20 is TOP | LEFT. With region offsetX 64 and drawX 20, the image is drawn at
            // -44, so its column 64 falls at 20 inside the clip.
            g.drawImage(GameCanvas.images[imageIndex], drawX - clipX, drawY - clipY, 20);
        }

    }

    private int frameCount;
    private int tableCount;
    private int elementCount;
    private int baseX;
    private int baseY;
    private FrameAnimation frames[];
    private FrameTable tables[];
    private Bounds elements[];
    /**
     * Index into frames of the sequence that paint draws.
     */
    private int frameIndex;
    private boolean playing;
}
