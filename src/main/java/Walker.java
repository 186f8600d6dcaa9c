/*
 * Moves a rectangle in 4-unit steps relative to a target point and plays directional frames
 * through an AnimationPlayer. On each call update checks whether the target is within 60 units; if
 * so, checkCollision or steerTowards picks a direction and applyMove applies it. applyMove also
 * plays the knockback that slide starts. The map limits and paint offset are static and shared by
 * every walker; the constructor zeroes them, and indexOf needs setIndexTable to have been called.
 * Energy and scroll position are kept on the Board.
 */
import javax.microedition.lcdui.Graphics;

public final class Walker extends Bounds2 {
  // Directions are numbered 1..4: 1 = +y, 2 = -y, 3 = -x, 4 = +x.
  public int direction;
  public static int shiftX;
  public static int shiftY;
  /**
   * Exclusive upper limits for x and y used by stepCoordinate; the lower limit is 0.
   */
  public static int maxX;
  public static int maxY;
  /**
   * For types 4 and 5 the box is inset 4 from the top-left and is 10 narrower and 12 shorter than
   * the walker; other types use the full size.
   */
  public int insetX;
  public int insetY;
  public int boxWidth;
  public int boxHeight;
  /**
   * Phase of the knockback in applyMove: 0, then 1, then 2 in mode 0 only.
   */
  public int step;
  /**
   * Counts diagonal choices made by checkCollision in mode 1; on the seventh the walker takes an
   * extra step and the count restarts at 0.
   */
  public int moveCount;
  /**
   * Direction in which the knockback started by slide pushes the walker.
   */
  public int lastDir;
  public int mode;
  private boolean blocked;
  public boolean reversed;
  /**
   * One flag per direction, indexed by direction - 1. A false entry keeps steering and turning
   * from choosing that direction.
   */
  private boolean[] passable;
  public boolean animating;
  public boolean locked;
  private AnimationPlayer frames;
  private static int[] indexTable;
  public Board board;
  public int type;
  /**
   * Calls spent waiting while in contact with the target; compared with board.waitLimit in update.
   */
  private int waitCount;
  public boolean started;

  public Walker(int x, int y, int width, int height, int mode, AnimationPlayer frames, Board board, int direction, int type) {
    super(width, height);
    this.setPosition(x, y);
    // A width or height below 1 throws before any of the fields below is set.
    if(width >= 1 && height >= 1) {
      this.direction = direction;
      // This resets the shared limits, so setShift and setLimits must be called after the last
      // walker is built. With maxX and maxY at 0, every +x and +y step is refused.
      shiftX = 0;
      shiftY = 0;
      maxX = 0;
      maxY = 0;
      if(type == 4 || type == 5) {
        this.insetX = 4;
        this.insetY = 4;
        this.boxWidth = width - 10;
        this.boxHeight = height - 12;
      } else {
        this.insetX = 0;
        this.insetY = 0;
        this.boxWidth = width;
        this.boxHeight = height;
      }

      this.step = 0;
      this.lastDir = 0;
      this.mode = mode;
      this.blocked = false;
      this.reversed = false;
      this.passable = new boolean[4];

      for(int i = 0; i < this.passable.length; ++i) {
        this.passable[i] = true;
      }

      this.animating = false;
      this.locked = false;
      this.frames = frames;
      this.board = board;
      this.type = type;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public final void reset() {
    this.direction = 1;
    this.step = 0;
    this.blocked = false;
    this.reversed = false;
    this.animating = false;
    this.board.energy = this.board.maxEnergy;
    this.visible = true;
    // Scrolls the board back by half a view without going below 0: with viewSize 100, a scrollPos
    // of 30 becomes 0 and 80 becomes 30.
    if(this.board.scrollPos <= this.board.viewSize / 2) {
      this.board.scrollPos = 0;
    } else {
      this.board.scrollPos -= this.board.viewSize / 2;
    }

  }

  public final void setPassable(boolean[] passable) {
    if(passable.length != 4) {
      throw new IllegalArgumentException();
    } else {
      // The caller's array is kept as it is, so later changes the caller makes to it affect this
      // walker.
      this.passable = passable;
    }
  }

  public final void resetAnimation(int frame) {
    this.frames.resetAnimation(frame);
  }

  public final boolean isFrameFinished(int frame) {
    return this.frames.isFrameFinished(frame);
  }

  public final void slide(int amount, int dir) {
    // The loss is scaled by (350 - speed) / 300 with integer division. An amount of 30 costs 30 at
    // speed 50 and 15 at speed 200, and speeds above 350 give a negative value, which is clamped
    // to 0.
    if((amount = amount * (350 - this.board.speed) / 300) < 0) {
      amount = 0;
    }

    this.board.energy = this.board.energy - amount > 0?this.board.energy - amount:0;
    // At zero energy the walker is hidden, but the knockback below still starts.
    if(this.board.energy <= 0) {
      this.visible = false;
    }

    this.animating = true;
    this.lastDir = dir;
  }

  public final void update(int targetX, int targetY) {
    // Mode 1 chases the target and turns when far away. Mode 2 also steers but ignores contact
    // while locked. Every other mode never steers or turns, and makes no move when the target is
    // farther than 60 units.
    if(this.mode == 1) {
      if(this.isNear(targetX, targetY)) {
        if(this.checkCollision(targetX, targetY)) {
          // While the upper frame of the current direction is still playing, the reverse flag
          // stays on. Once it has finished the walker waits, then reverses after waitCount exceeds
          // waitLimit; with waitLimit 3 that happens on the fifth such call.
          if(!this.frames.isFrameFinished(this.direction + 3)) {
            this.blocked = false;
            this.reversed = true;
          } else if(this.waitCount > this.board.waitLimit) {
            this.waitCount = 0;
            this.blocked = false;
            this.reversed = true;
          } else {
            ++this.waitCount;
            this.blocked = false;
            this.reversed = false;
          }
        } else {
          this.steerTowards(targetX, targetY);
        }

        this.applyMove(this.direction, this.blocked, this.reversed);
      } else {
        // Out of range the walker turns, or steps, through findDirection while keeping its current
        // flags.
        this.turnToFreeDirection();
      }
    } else if(this.mode == 2) {
      if(this.isNear(targetX, targetY)) {
        if(this.checkCollision(targetX, targetY) && !this.locked) {
          if(!this.frames.isFrameFinished(this.direction + 3)) {
            this.blocked = false;
            this.reversed = true;
          } else if(this.waitCount > this.board.waitLimit) {
            this.waitCount = 0;
            this.blocked = false;
            this.reversed = true;
          } else {
            ++this.waitCount;
            this.blocked = false;
            this.reversed = false;
          }
        } else {
          this.steerTowards(targetX, targetY);
        }

        this.applyMove(this.direction, this.blocked, this.reversed);
      } else {
        this.blocked = true;
        this.reversed = false;
        this.turnToFreeDirection();
      }
    } else {
      boolean reverse;
      if(this.isNear(targetX, targetY)) {
        if(this.checkCollision(targetX, targetY) && !this.locked) {
          if(!this.frames.isFrameFinished(this.direction + 3)) {
            this.blocked = false;
            reverse = true;
          } else if(this.waitCount > this.board.waitLimit) {
            this.waitCount = 0;
            this.blocked = false;
            reverse = true;
          } else {
            ++this.waitCount;
            // Only this branch marks the walker blocked while it waits.
            this.blocked = true;
            reverse = false;
          }
        } else {
          this.blocked = true;
          reverse = false;
        }

        this.reversed = reverse;
        this.applyMove(this.direction, this.blocked, this.reversed);
      } else {
        this.blocked = true;
        this.reversed = false;
      }
    }

  }

  private boolean isNear(int targetX, int targetY) {
    // A square test with a half-side of 60 on each axis, measured from the top-left position.
    return Math.abs(targetX - this.posX) <= 60 && Math.abs(targetY - this.posY) <= 60;
  }

  public final boolean checkCollision(int targetX, int targetY) {
    boolean hit = false;
    // In mode 1 the target counts as a 12 by 24 box, and a hit means the two boxes are within 6
    // units. The walker then faces the target when it sits in the 6-unit gap on one side and lines
    // up within 6 on the other axis; +x, -x, +y and -y are tested in that order.
    if(this.mode == 1) {
      this.blocked = false;
      if(this.posX + this.width >= targetX - 6 && this.posX <= targetX + 12 + 6 && this.posY + this.height >= targetY - 6 && this.posY <= targetY + 24 + 6) {
        hit = true;
        if(targetX - (this.posX + this.width) <= 6 && targetX - (this.posX + this.width) >= 0 && this.posY >= targetY - 6 && this.posY <= targetY + 6) {
          this.direction = 4;
        } else if(this.posX - (targetX + 12) <= 6 && this.posX - (targetX + 12) >= 0 && this.posY >= targetY - 6 && this.posY <= targetY + 6) {
          this.direction = 3;
        } else if(targetX <= this.posX + 6 && targetX >= this.posX - 6 && targetY - (this.posY + this.height) >= 0 && targetY - (this.posY + this.height) <= 6) {
          this.direction = 1;
        } else if(targetX <= this.posX + 6 && targetX >= this.posX - 6 && this.posY - (targetY + 24) >= 0 && this.posY - (targetY + 24) <= 6) {
          this.direction = 2;
        } else {
          // This is the diagonal case. If both axes are at least 6 apart, the first passable of
          // the two directions toward the target is taken; otherwise direction is left unchanged.
          int[] candidates = new int[2];
          boolean found = false;
          if(this.posY <= targetY - 6 && this.posX <= targetX - 6) {
            candidates[0] = 4;
            candidates[1] = 1;
          } else if(this.posY <= targetY - 6 && this.posX >= targetX + 6) {
            candidates[0] = 3;
            candidates[1] = 1;
          } else if(this.posY >= targetY + 6 && this.posX <= targetX - 6) {
            candidates[0] = 4;
            candidates[1] = 2;
          } else if(this.posY >= targetY + 6 && this.posX >= targetX + 6) {
            candidates[0] = 3;
            candidates[1] = 2;
          } else {
            found = true;
          }

          if(!found) {
            for(int i = 0; i < candidates.length && !found; ++i) {
              if(this.passable[candidates[i] - 1]) {
                found = true;
                if(this.moveCount++ > 5) {
                  this.blocked = true;
                  this.moveCount = 0;
                }

                this.direction = candidates[i];
              }
            }
          }

          // blocked was cleared at the start, so it is only set by the seventh diagonal pick,
          // which moves the walker one step here.
          if(this.blocked) {
            if(this.direction != 1 && this.direction != 2) {
              if(this.direction == 3 || this.direction == 4) {
                this.posX = stepCoordinate(this.posX, this.direction);
              }
            } else {
              this.posY = stepCoordinate(this.posY, this.direction);
            }
          }
        }
      }
    } else if(this.mode == 2) {
      // Mode 2 hits when the target lines up within 6 on one axis and is 0 to 60 ahead on the
      // other; the first match of +y, -y, +x, -x sets direction.
      hit = true;
      if(Math.abs(targetX - this.posX) <= 6 && targetY - this.posY <= 60 && targetY - this.posY >= 0) {
        this.direction = 1;
      } else if(Math.abs(targetX - this.posX) <= 6 && this.posY - targetY <= 60 && this.posY - targetY >= 0) {
        this.direction = 2;
      } else if(Math.abs(targetY - this.posY) <= 6 && targetX - this.posX <= 60 && targetX - this.posX >= 0) {
        this.direction = 4;
      } else if(Math.abs(targetY - this.posY) <= 6 && this.posX - targetX <= 60 && this.posX - targetX >= 0) {
        this.direction = 3;
      } else {
        hit = false;
      }
    } else if(this.mode == 3) {
      // Mode 3 only reacts to a target straight ahead in +y; any other mode never reports a hit.
      hit = true;
      if(Math.abs(targetX - this.posX) <= 6 && targetY - this.posY <= 60 && targetY - this.posY >= 0) {
        this.direction = 1;
      } else {
        hit = false;
      }
    }

    return hit;
  }

  private void steerTowards(int targetX, int targetY) {
    int dir = 0;
    boolean move = true;
    int[] candidates = new int[2];
    boolean none = false;
    // When the walker lines up with the target on one axis, it heads straight at it if that way is
    // passable. If it is not, the diagonal tests below all fail, since they need both axes to
    // differ, and rotateDirection is used.
    if(this.posX == targetX && this.posY < targetY && this.passable[0]) {
      dir = 1;
    } else if(this.posX == targetX && this.posY > targetY && this.passable[1]) {
      dir = 2;
    } else if(this.posY == targetY && this.posX < targetX && this.passable[3]) {
      dir = 4;
    } else if(this.posY == targetY && this.posX > targetX && this.passable[2]) {
      dir = 3;
    } else {
      // The order differs from checkCollision. A target at +x,+y tries 1 then 4; at -x,+y tries 3
      // then 1; at +x,-y tries 4 then 2; at -x,-y tries 2 then 3.
      if(this.posX < targetX && this.posY < targetY) {
        candidates[0] = 1;
        candidates[1] = 4;
      } else if(this.posX > targetX && this.posY < targetY) {
        candidates[0] = 3;
        candidates[1] = 1;
      } else if(this.posX < targetX && this.posY > targetY) {
        candidates[0] = 4;
        candidates[1] = 2;
      } else if(this.posX > targetX && this.posY > targetY) {
        candidates[0] = 2;
        candidates[1] = 3;
      } else {
        none = true;
      }

      if(!none) {
        none = true;

        for(int i = 0; i < candidates.length && none; ++i) {
          if(this.passable[candidates[i] - 1]) {
            none = false;
            dir = candidates[i];
          }
        }
      }

      if(none) {
        // rotateDirection has already moved the walker, so move is cleared to avoid a second step.
        dir = this.rotateDirection(this.direction);
        move = false;
      }
    }

    // blocked is set just before the test below, so reversed always ends false here.
    this.blocked = true;
    if(move) {
      if(dir != 1 && dir != 2) {
        if(dir == 3 || dir == 4) {
          this.posX = stepCoordinate(this.posX, dir);
        }
      } else {
        this.posY = stepCoordinate(this.posY, dir);
      }
    }

    this.direction = dir;
    if(this.blocked) {
      this.reversed = false;
    } else {
      this.reversed = true;
    }

  }

  private void turnToFreeDirection() {
    this.applyMove(this.findDirection(this.direction), this.blocked, this.reversed);
  }

  // Tries up to four directions, flipping to the reverse one while the current is not passable.
  private int findDirection(int dir) {
    int newX = 0;
    int newY = 0;
    int tries = 0;

    boolean found;
    // reverseDirection swaps 1 with 2 and 3 with 4, so the four tries only alternate between the
    // starting direction and its reverse. When a passable direction is found, the position set
    // afterwards is its clamped step. dir must be 1 to 4, or the passable lookup is out of bounds.
    for(found = false; !found && tries < 4; ++tries) {
      newX = this.posX;
      newY = this.posY;
      switch(dir) {
      case 1:
      case 2:
        newY = stepCoordinate(newY, dir);
        this.blocked = true;
        break;
      case 3:
      case 4:
        newX = stepCoordinate(newX, dir);
        this.blocked = true;
      }

      if(this.passable[dir - 1]) {
        found = true;
      } else {
        dir = reverseDirection(dir);
      }
    }

    this.setPosition(newX, newY);
    return dir;
  }

  private static int reverseDirection(int dir) {
    // Swaps 1 and 2, and 3 and 4; any value other than 1, 2 or 3 gives 3.
    return dir == 2?1:(dir == 1?2:(dir == 3?4:3));
  }

  // Like findDirection, but cycles through the directions via oppositeDirection.
  private int rotateDirection(int dir) {
    int newX = 0;
    int newY = 0;
    int tries = 0;

    boolean found;
    // oppositeDirection sends 1 to 3, 3 to 2, 2 to 4 and 4 to 1, so the four tries visit every
    // direction once; starting at 1 the order is 1, 3, 2, 4.
    for(found = false; !found && tries < 4; ++tries) {
      newX = this.posX;
      newY = this.posY;
      switch(dir) {
      case 1:
      case 2:
        newY = stepCoordinate(newY, dir);
        this.blocked = true;
        break;
      case 3:
      case 4:
        newX = stepCoordinate(newX, dir);
        this.blocked = true;
      }

      if(this.passable[dir - 1]) {
        found = true;
      } else {
        dir = oppositeDirection(dir);
      }
    }

    this.setPosition(newX, newY);
    return dir;
  }

  // Moves a coordinate 4 units in the given direction while it stays inside the map limits.
  private static int stepCoordinate(int value, int dir) {
    switch(dir) {
    case 1:
      // The upper bound is exclusive: with maxY 100, y 95 moves to 99 but y 96 stays put. Steps
      // that decrease a coordinate stop at 0.
      value = value + 4 < maxY?value + 4:value;
      break;
    case 2:
      value = value - 4 >= 0?value - 4:value;
      break;
    case 3:
      value = value - 4 >= 0?value - 4:value;
      break;
    case 4:
      value = value + 4 < maxX?value + 4:value;
    }

    return value;
  }

  private static int oppositeDirection(int dir) {
    if(dir >= 1 && dir <= 4) {
      // Unlike reverseDirection, anything outside 1 to 4 throws.
      return dir == 2?4:(dir == 1?3:(dir == 3?2:1));
    } else {
      throw new IllegalArgumentException();
    }
  }

  public final void applyMove(int newDir, boolean block, boolean reverse) {
    // While a knockback runs, the arguments are ignored and each call advances one phase. Phase 0
    // resets all eight animations, phase 1 tries one step in lastDir, and phase 2, reached only in
    // mode 0, just ends it. The knockback therefore takes two calls, or three in mode 0.
    if(this.animating) {
      switch(this.step) {
      case 0:
        for(int i = 0; i < 8; ++i) {
          this.frames.resetAnimation(i);
        }

        this.frames.resetFrame(this.direction - 1);
        ++this.step;
        return;
      case 1:
        int newX = this.posX;
        int newY = this.posY;
        if(this.mode != 3) {
          switch(this.lastDir) {
          case 1:
          case 2:
            newY = stepCoordinate(this.posY, this.lastDir);
            break;
          case 3:
          case 4:
            newX = stepCoordinate(this.posX, this.lastDir);
          }

          // The step is kept only when Collision allows it; a walker in mode 3 is never pushed.
          if(Collision.canMove(newX, newY, this.lastDir, this.width, this.height, false)) {
            this.setPosition(newX, newY);
          }
        }

        if(this.mode != 0) {
          this.animating = false;
          this.step = 0;
          return;
        }

        ++this.step;
        return;
      case 2:
        this.animating = false;
        this.step = 0;
      }

      return;
    } else {
      boolean active = false;
      // An out-of-range direction falls back to the current one.
      if(newDir > 4 || newDir < 1) {
        newDir = this.direction;
      }

      // Frames 0 to 3 and 4 to 7 are two sets indexed by direction - 1. On a turn, the old
      // direction's frame is reset so it restarts later; it is taken from the upper set when
      // reversing.
      if(this.direction != newDir) {
        int oldFrame = this.direction - 1;
        if(this.reversed || reverse) {
          oldFrame += 4;
          this.frames.resetAnimation(newDir + 3);
          this.reversed = false;
        }

        this.frames.resetAnimation(oldFrame);
      }

      this.direction = newDir;
      int frame = newDir - 1;
      if(!this.started) {
        this.started = true;
      } else if(this.frames.isFrameFinished(frame + 4)) {
        this.reversed = reverse;
      }

      // Without a reverse the upper frame is reset and the lower one plays. With a reverse the
      // lower one is reset and the upper one plays, except for type 6, which stays on the lower
      // set.
      if(!this.reversed && !reverse) {
        this.frames.resetAnimation(frame + 4);
      } else {
        this.frames.resetAnimation(frame);
        if(this.type != 6) {
          frame += 4;
        }
      }

      // New block and reverse flags are adopted only once the chosen frame has finished, so a
      // frame that is playing is not switched partway.
      if(this.frames.isFrameFinished(frame)) {
        this.blocked = block;
        this.reversed = reverse;
      } else {
        block = this.blocked;
        reverse = this.reversed;
      }

      if(block || reverse || this.type == 6) {
        active = true;
      }

      this.frames.setFrame(frame, active);
    }
  }

  public static void setShift(int x, int y) {
    shiftX = x;
    shiftY = y;
  }

  public static void setLimits(int limitX, int limitY) {
    maxX = limitX;
    maxY = limitY;
  }

  public static void setIndexTable(int[] table) {
    indexTable = table;
  }

  public static int indexOf(int value) {
    boolean found = false;

    int i;
    for(i = 0; i < indexTable.length && !found; ++i) {
      if(indexTable[i] == value) {
        found = true;
      }
    }

    if(!found) {
      throw new IndexOutOfBoundsException();
    } else {
      // The loop increments i once more after the match, hence i - 1: for the table {7, 9, 4} and
      // value 9 the result is 1. A value that is not in the table throws
      // IndexOutOfBoundsException.
      return i - 1;
    }
  }

  public final void draw(Graphics g) {
    // Every walker is painted with the same shared offset.
    this.frames.paint(g, this.posX, this.posY, shiftX, shiftY);
  }
}
