/**
 * Steps a looping frame index over a table whose rows hold x offset [0], y offset [1] and frame
 * table index [4].
 */
public final class FrameAnimation {

    public FrameAnimation(int frameCount, int interval, int frames[][]) {
        this.frameCount = frameCount;
        this.interval = interval;
        this.frames = frames;
        frameIndex = 0;
    }

    public final int getFrameOffsetX() {
        return frames[frameIndex][0];
    }

    public final int getFrameOffsetY() {
        return frames[frameIndex][1];
    }

    public final int getFrameTable() {
        return frames[frameIndex][4];
    }

    public final void advance(boolean enabled) {
        if (enabled) {
            // With 3 frames the index goes 0, 1, 2, 0.
            frameIndex = frameIndex < frameCount - 1 ? frameIndex + 1 : 0;
        }
    }

    public final boolean isFirstFrame() {
        if (frameIndex == 0) {
            return true;
        }
        return false;
    }

    public final boolean isLastFrame() {
        if (frameIndex == frameCount - 1) {
            return true;
        }
        return false;
    }

    public final void reset() {
        frameIndex = 0;
    }

    public int[][] frames;
    public int frameIndex;
    public int frameCount;
    public int interval;
}
