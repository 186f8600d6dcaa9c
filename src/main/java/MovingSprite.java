/*
 * Moves a rectangular sprite by a fixed speed per update in one of four directions and tests its
 * box against a Walker's box. update runs its steps in order: move, then the lifetime check or the
 * untimed path, then a choice of frames on the AnimationPlayer by behavior. draw paints through
 * the same controller, adding the class-wide shift.
 */
import javax.microedition.lcdui.Graphics;

public final class MovingSprite extends Bounds2 {

    /**
     * The hit box starts at the full size with zero offset; a width or height below 1 throws, but
     * only after the superclass and the position are already set.
     */
    public MovingSprite(int x, int y, int width, int height, int behavior, int moveType, int moveSpeed,
            int lifeTime, AnimationPlayer controller, int mode, int reserved) {
        super(width, height);
        setPosition(x, y);
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException();
        }
        this.moveType = moveType;
        this.moveSpeed = moveSpeed;
        this.lifeTime = lifeTime;
        elapsed = 0;
        shiftX = 0;
        shiftY = 0;
        this.behavior = behavior;
        offsetX = 0;
        offsetY = 0;
        boxWidth = width;
        boxHeight = height;
        timed = true;
        this.controller = controller;
        this.mode = mode;
        finished = false;
        waiting = false;
        stepCount = 0;
    }

    /**
     * Each box is its position plus its inset or offset, extended by its box size; if either side
     * is hidden there is no collision.
     */
    public final boolean collidesWith(Walker walker) {
        if (!walker.visible || !visible) {
            return false;
        }
        int left = walker.posX + walker.insetX;
        int top = walker.posY + walker.insetY;
        int right = left + walker.boxWidth;
        int bottom = top + walker.boxHeight;

        int boxLeft = posX + offsetX;
        int boxTop = posY + offsetY;
        int boxRight = boxLeft + boxWidth;
        int boxBottom = boxTop + boxHeight;
        if (rectsOverlap(left, top, right, bottom, boxLeft, boxTop, boxRight, boxBottom)) {

            return true;
        }
        return false;
    }

    /**
     * Strict comparisons mean boxes that only share an edge do not overlap: right1 10 and left2 10
     * give false.
     */
    private static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2,
            int top2, int right2, int bottom2) {
        if (left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1) {
            return true;
        } else {
            return false;
        }
    }

    public final void update() {
        // Only behaviors up to 2 move. moveType 1 goes down, 2 up, 3 left, 4 right; any other
        // value moves nothing but still adds moveSpeed to elapsed, so the lifetime counts distance
        // travelled.
        if (!finished && behavior <= 2) {
            switch (moveType) {
                case 1:
                    posY += moveSpeed;
                    break;
                case 2:
                    posY -= moveSpeed;
                    break;
                case 3:
                    posX -= moveSpeed;
                    break;
                case 4:
                    posX += moveSpeed;
                    break;
            }
            elapsed += moveSpeed;
        }
        // timed is set true in the constructor and nothing in this class clears it, so this branch
        // runs only after timed is set false from outside.
        if (!timed) {
            if (behavior == 1) {
                visible = false;
            }
            if (behavior != 3) {
                finished = expired = true;
            } else if (stepCount == 3) {
                finished = true;
            }
        } else if (elapsed > lifeTime) {

            visible = false;
            finished = false;
        }
        switch (behavior) {
            case 1:
                // moveType 1 to 4 selects frames 0 to 3.
                controller.setFrame(moveType - 1, false);
                break;

            case 2:
                // Once finished, the first update calls setFrame(1, false) and later ones
                // setFrame(1, true) until isFrameLooping(1) is true, which hides the sprite.
                if (finished) {
                    if (!waiting) {
                        controller.setFrame(1, false);
                        waiting = true;
                    } else {
                        controller.setFrame(1, true);
                        if (controller.isFrameLooping(1)) {
                            visible = false;
                            finished = false;
                        }
                    }
                } else {
                    controller.setFrame(0, true);
                }
                break;

            case 3:
                // This behavior only counts updates and is never drawn; it hides once finished or
                // after stepCount passes 4.
                if (finished || stepCount > 4) {
                    visible = false;
                }

                stepCount++;
                break;

            case 4:
                // Same two-step pattern as behavior 2, but on frame 0 and from the first update,
                // hiding when frame 0 reports looping.
                if (!waiting) {
                    controller.setFrame(0, false);
                    waiting = true;
                } else {
                    controller.setFrame(0, true);
                    if (controller.isFrameLooping(0)) {
                        visible = false;
                    }
                }
                break;
        }
    }

    /**
     * The shift is static, so every sprite paints with the same values.
     */
    public static void setShift(int x, int y) {
        shiftX = x;
        shiftY = y;
    }

    public final void draw(Graphics g) {
        if (behavior != 3) {
            controller.paint(g, posX, posY, shiftX, shiftY);

        }
    }

    public static int shiftX;
    public static int shiftY;
    public AnimationPlayer controller;
    public int offsetX;
    public int offsetY;
    public int boxWidth;
    public int boxHeight;
    public boolean expired;
    public int moveSpeed;
    public int moveType;
    public int mode;
    public boolean finished;
    public boolean timed;
    public int behavior;
    public boolean waiting;
    public int stepCount;
    private int elapsed;
    private int lifeTime;
}
