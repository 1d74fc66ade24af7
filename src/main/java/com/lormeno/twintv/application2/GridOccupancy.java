package com.lormeno.twintv.application2;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry of rows is one column x: an array of rowCount cells holding the Rect that covers the
 * cell, or null when the cell is free.
 */
final class GridOccupancy {

	final NewHomeScreen screen;
	private List rows;

	GridOccupancy(NewHomeScreen screen) {
		this.screen = screen;
		rows = new ArrayList();
	}

	/**
	 * Marks every cell inside rect and appends columns as needed. rect.bottom must not exceed
	 * rowCount. A later rect overwrites earlier owners of shared cells.
	 */
	public final void occupy(Rect rect) {
		for (int x = 0; x < rect.width(); x++) {
			for (int y = 0; y < rect.height(); y++) {
				int colX = rect.left + x;
				int rowY = rect.top + y;

				if (colX >= rows.size()) {
					for (int z = rows.size(); z <= colX; z++) {
						addRow();
					}
				}

				Rect[] row = (Rect[])rows.get(colX);
				row[rowY] = rect;
			}
		}
	}

	/**
	 * At each free cell, the rect grows down to the first occupied cell, then right while its
	 * whole column slice is free, up to maxSpan. Example: rowCount 4, free (2,1) to (2,3), (3,2)
	 * taken gives left 2, top 1, right 3, bottom 4.
	 */
	public final Rect[] getEmptyRects() {
		List<Rect> result = new ArrayList<Rect>();

		for (int x = 0, colCount = rows.size(); x < colCount; x++) {
			for (int y = 0; y < screen.gridConfig.rowCount; y++) {
				if (((Rect[])rows.get(x))[y] == null) {
					// We've hit a valid spot that hasn't yet been
					// added to any rects. Now try to get the largest
					// possible rect from this point that won't run into
					// any already-occuped cells in the grid.
					Rect rect = new Rect();
					rect.left = x;
					rect.top = y;
					rect.right = rect.left + 1;
					rect.bottom = rect.top + 1;

					// Expand the rect as much as possible.
					// Vertical expansion is limited simply by the number of rows.
					while (rect.bottom < screen.gridConfig.rowCount) {
						if (getCell(rect.left, rect.bottom) != null) {
							break;
						}

						rect.bottom++;
					}

					// Horizontal expansion is limited by both the max span and
					// by any occupied cells in the grid.
					int height;

					// getCell appends columns when rect.right passes the end, so this expansion
					// can lengthen the grid.
					while (rect.width() < screen.gridConfig.maxSpan) {
						height = rect.top;
						boolean spaceFound = true;

						while (height < rect.bottom) {
							if (getCell(rect.right, height) != null) {
								spaceFound = false;
							}

							height++;
						}

						if (!spaceFound) {
							break;
						}

						rect.right++;
					}

					result.add(rect);
				}
			}
		}

		// Add the rect at the end of the grid to pad it out.
		boolean addNewRow = false;

		// Append a column if the grid is empty or its last column has any occupied cell.
		for (int i = 0; i < screen.gridConfig.rowCount; i++) {
			if (rows.size() == 0 || getCell(rows.size() - 1, i) != null) {
				addNewRow = true;
			}
		}

		if (addNewRow) {
			addRow();
		}

		// The pad rect starts at the last column, spans every row and is maxSpan wide.
		Rect emptyRect = new Rect();
		emptyRect.left = rows.size() - 1;
		emptyRect.top = 0;
		emptyRect.right = emptyRect.left + screen.gridConfig.maxSpan;
		emptyRect.bottom = emptyRect.top + screen.gridConfig.rowCount;
		result.add(emptyRect);

		return (Rect[])result.toArray(new Rect[result.size()]);
	}

	/**
	 * Reading past the last column appends empty columns first, so reads grow the grid. y must be
	 * below rowCount.
	 */
	final Rect getCell(int x, int y) {
		if (x >= rows.size()) {
			for (int i = rows.size(); i <= x; i++) {
				addRow();
			}
		}

		Rect[] row = (Rect[])rows.get(x);
		return row[y];
	}

	private void addRow() {
		Rect[] rects = new Rect[screen.gridConfig.rowCount];

		for (int i = 0; i < rects.length; i++) {
			rects[i] = null;
		}

		rows.add(rects);
	}

	/**
	 * Returns one-cell rects for free cells, only in columns that have at least one occupied cell.
	 * Fully empty columns are left out.
	 */
	public final List getEmptyCells() {
		List result = new ArrayList();

		for (int x = 0; x < rows.size(); x++) {
			boolean isRowEmpty = true;
			int y;

			for (y = 0; y < screen.gridConfig.rowCount; y++) {
				if (((Rect[])rows.get(x))[y] != null) {
					isRowEmpty = false;
				}
			}

			if (!isRowEmpty) {
				for (y = 0; y < screen.gridConfig.rowCount; y++) {
					if (((Rect[])rows.get(x))[y] == null) {
						Rect rect = new Rect(x, y, x + 1, y + 1);
						result.add(rect);
					}
				}
			}
		}

		return result;
	}
}
