/**
 * One marked cell of the map view: 1-based grid coordinates and the kind of what stands there.
 */
final class GridCell {
    private final int x;
    private final int y;
    private final int type;

    /**
     * Coordinates start at 1, so the top-left cell of the map is (1, 1).
     */
    GridCell(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    final int x() {
        return x;
    }

    final int y() {
        return y;
    }

    final int type() {
        return type;
    }
}
