/*
 * Holds MovingSprite objects in an array of 15 slots that grows by 10 when full. add fills the
 * first free slot and drops hidden sprites met on the way. drawLayer paints visible sprites of one
 * behavior value, while updateAll gives sprites their flag and updates them. clear empties the
 * first count slots.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteList {
  private MovingSprite[] items = new MovingSprite[15];
  public int count;

  public final void add(MovingSprite sprite) {
    this.insertAt(sprite, this.count);
  }

  public final MovingSprite get(int index) {
    if(index >= 0 && index <= this.count) {
      return this.items[index];
    } else {
      throw new IllegalArgumentException();
    }
  }

  public final void drawLayer(Graphics g, int layer) {
    // Slots are painted from count - 1 down to 0, so lower slots are drawn last and end up on top.
    int i = this.count;

    while(true) {
      --i;
      if(i < 0) {
        return;
      }

      if(this.items[i] != null) {
        MovingSprite sprite = this.items[i];
        if(sprite.visible && sprite.behavior == layer) {
          sprite.draw(g);
        }
      }
    }
  }

  public final void updateAll(boolean[] flags) {
    int next = 0;

    // Every slot is visited, and flags is read in slot order, one entry per visible sprite whose
    // behavior is not 4; it needs at least that many entries or the array index fails.
    for(int i = 0; i < this.items.length; ++i) {
      if(this.items[i] != null) {
        MovingSprite sprite = this.items[i];
        if(sprite.visible) {
          if(sprite.behavior != 4) {
            sprite.timed = flags[next++];
          }

          sprite.update();
        }
      }
    }

  }

  // Grows the array when full; otherwise drops hidden sprites and fills the first free slot.
  private void insertAt(MovingSprite sprite, int index) {
    MovingSprite[] grown;
    // add always passes index == count, so the second copy moves zero elements and the sprite goes
    // at the end: a full 15-slot array becomes 25 slots with the sprite in slot 15.
    if(this.count == this.items.length) {
      grown = new MovingSprite[this.count + 10];
      System.arraycopy(this.items, 0, grown, 0, this.count);
      System.arraycopy(this.items, index, grown, index + 1, this.count - index);
      grown[index] = sprite;
      ++this.count;
      this.items = grown;
    } else {
      boolean placed = false;
      boolean done = false;

      // The scan stops at the slot it fills, so hidden sprites are only removed up to that point;
      // a slot freed this way can take the new sprite in the same pass. The index argument is not
      // used here.
      for(int i = 0; i < this.items.length && !done; ++i) {
        if(this.items[i] != null && !this.items[i].visible) {
          this.items[i] = null;
          --this.count;
        }

        if(!placed && this.items[i] == null) {
          this.items[i] = sprite;
          ++this.count;
          placed = true;
          done = true;
        }
      }

    }
  }

  public final void clear() {
    int i = this.count;

    while(true) {
      --i;
      if(i < 0) {
        this.count = 0;
        return;
      }

      this.items[i] = null;
    }
  }
}
