import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * The TiledLayer class representing the map layer.
 */
final class BattleMapLayer extends TiledLayer {
    // animated tile ids; the first id of each row starts an animated tile
    private static int[][] animatedTileIds = {{23,24},{24,23}};

    private int scale =0;
    
    /**
     * Initialize the MapLayer.
     */
    public BattleMapLayer(int scale) {
        // Tiles are scale+9 pixels square on a fixed 21x21 grid. The image name carries the
        // scale.
        super(21, 21, BattleTankMIDlet.loadImage("/Objects"+scale+".png"),  scale + 9,  scale + 9);
        int i;

        // Registers animated tiles. They get negative ids (-1, -2), which loadMap uses for water.
        for (i = 0; i < animatedTileIds.length; i++) {
            createAnimatedTile(animatedTileIds[i][0]);
        }

        this.scale = scale;
    }

    /**
     * Load the map to a tile layer.
     */
     public final synchronized void loadMap(InputStream in) {
         try {
			final int nTilesY = 21;

             int row = 0, col = 0;
             int b;
             int spawn = 1;

             // fill map tiles
             while ((row < nTilesY) && ((b = in.read()) != -1)) {
                 switch (b) {
                     case '\n':
                         // loaded a line -> jump to the next map line
                         row++;
                         col = 0;
                         continue;

                         // free space
                     case '.':
                     case '!':
                     case ' ':
                         setCell(col++, row, 0);
                         continue;

                         // brick
                     case '+':
                         setCell(col++, row, 21);
                         continue;

                         // steel wall
                     case '#':
                         setCell(col++, row, 22);
                         continue;

                         // bushes
                     case '*':
                         setCell(col++, row, 29);
                         continue;

                         // water
                     case '~':
                         // Water alternates between the two animated tiles -1 and -2 in a
                         // checkerboard.
                         setCell(col++, row, -1 - ((row ^ col) & 1));
                         continue;

                         // fort
                     case '@':
                         setCell(col, row, 33);
                         col++;
                         continue;
                         // spawn
                     case '$':
                         // Spawn points are numbered from 1 in file order and passed in pixels.
                         GameCanvas.setSpawn(spawn, col * (9+scale), row * (9+scale));
                         spawn++;

                         setCell(col, row, 0);
                         col++;
                         continue;

                     default:
                         continue;
                 }
             }
             StringBuffer buf = new StringBuffer();
             // loading level descriptor
             while ((b = in.read()) != -1) {
                 // Keeps only characters above '0'. Digit 0, spaces and newlines are dropped from
                 // the descriptor.
                 if (b > '0') {
                     buf.append((char) b);
                 }
             }
             String descriptor = buf.toString();
             System.out.println("Descripter:" + descriptor);
             GameCanvas.setLevelData(descriptor);
         } catch (IOException ex) {
             ex.printStackTrace();
         }
     }

    /**
     * Check for collision with a blocking tile or the map border.
     */
    public final boolean collidesWithArea(int x, int y, int width, int height) {
        int yb = y / (9 + scale);
        int yend = (y + height - 1) / (9 + scale);

        // checking/correcting the boundaries
        if (yend >= 21) {
            yend = 20;
        }

        int xb = x / (9 + scale);

        // outside the map counts as a collision
        if (x < 0 || y < 0 || xb > 20 || yb > 20) {
            return true;
        }

        int xend = (x + width - 1) / (9 + scale);

        // checking/correcting the boundaries
        if (xend >= 21) {
            xend = 20;
        }

		for (int yi = yb; yi <= yend; yi++) {
	    	for (int xi = xb; xi <= xend; xi++) {
				int tileId = this.getCell(xi, yi);
		
				if (tileId < 0 || tileId == 21 || tileId == 22 || tileId == 37) {
		    		return true;
				}
	    	}
		}
        return false;
    }

    /**
     * Hit the given map cell and change its state if needed.
     * Returns true if the collision was occured with block.
     */
    final boolean hitCell(int XcollPos , int YcollPos , int damege) {
        int x = XcollPos/(9 + scale);
        int y = YcollPos/(9 + scale);

		int cellAd = this.getCell(x, y);
		
		if (cellAd == 21 && 0 < damege) {
	    	if (damege < 2) {
				this.setCell(x, y, 37);
			} else {
				this.setCell(x, y, 0);
			}
		} else if (cellAd == 37 && 0 < damege) {
	    	this.setCell(x, y, 0);
		} else if (cellAd == 22) {
	    	if (damege > 1) {
				this.setCell(x, y, 0);
			}
		} else if (cellAd == 33) {
	    	if (damege > 0) {
				this.setCell(x, y, 36);
				BattleTankMIDlet.gameOver();
			}
		} else {
			return false;
		}
		
        return true;
    }

    // rebuilds the walls around the base
    public final void resetBaseWalls() {
        // Fixed steel cells around the base near the bottom row of the 21x21 map.
        setCell(9, 20, 22);
        setCell(9, 19, 22);
        setCell(10, 19, 22);
        setCell(11, 19, 22);
        setCell(11, 20, 22);
    }
}
