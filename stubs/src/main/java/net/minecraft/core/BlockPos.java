// Stand-in for Minecraft's BlockPos
package net.minecraft.core;

/** A block position. */
public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Stand-in getters. */
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /**
     * Unlike Minecraft, there is no equals here, so equal coordinates still compare unequal.
     */
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    /** A block position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        /** set: moves to the block holding the point. */
        public MutableBlockPos m_122169_(double x, double y, double z) {
            this.x = (int) Math.floor(x);
            this.y = (int) Math.floor(y);
            this.z = (int) Math.floor(z);
            return this;
        }
    }
}
