/*
 * Parses a line-based text table into rows of string columns and converts its rows into Catalog
 * and Asset items. The constructor reads the row count from the first line. It then groups the
 * following lines into rows, each starting at a line that begins with '|' and running up to the
 * next such line. toItemList treats row 0 as a header and builds one item per data row according
 * to its type column.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;

import java.util.ArrayList;
import java.util.List;

public final class ItemListParser {

    /**
     * One array per row; rows may differ in column count, and § in any cell is replaced by a
     * newline.
     */
    public String[][] rows;

    public ItemListParser(String data) {

        // the first two lines hold the row and column counts,
        // each row then starts with a line prefixed by '|'

        String[] textlines = data.split("\n");

        int numRows = Integer.parseInt(textlines[0]);
        // The column count is parsed but row width comes from the '|' markers; a non-numeric value
        // throws NumberFormatException.
        Integer.parseInt(textlines[1]);

        rows = new String[numRows][];

        // Example: lines "2","6","|a","b","|c","d","|" give rows ["a","b"] and ["c","d"]; each
        // later '|' line both ends one row and starts the next.
        int i = 3;

        int rowCount = 0;
        int columnCounter = 2;

        while (i < textlines.length) {
            // skip to the line that starts the next row
            while (textlines[i].length() == 0 || textlines[i].charAt(0) != '|') {
                i++;
            }

            rows[rowCount] = new String[i - columnCounter];

            for (int j = 0; j < rows[rowCount].length; j++) {
                rows[rowCount][j] = textlines[columnCounter + j];
                rows[rowCount][j] = rows[rowCount][j].replace('§', '\n');
            }

            // the 0th column starts with a |, strip that off
            rows[rowCount][0] = rows[rowCount][0].substring(1);

            columnCounter = i;
            i++;
            rowCount++;
        }

    }

    public final List toItemList() {

        // Column 4 selects the type: "1" builds a Catalog, with columns 0, 3 and 2 for title, ref
        // and URL and column 5 as the expandable flag; "0" builds an Asset.
        List itemList = new ArrayList(rows.length - 1);

        // skip the 0th (header) row
        for (int i = 1; i < rows.length; i++) {

            if (rows[i][4].equals("1")) {
                String ref = rows[i][3];
                String cr = rows[i][2];
                String title = rows[i][0];
                boolean lazyLoad = Boolean.parseBoolean(rows[i][5]);

                Catalog catalog = new Catalog(ref, title, null);
                catalog.setUrl(GuideCompilerHandler.createCatalogCr(ref, cr));

                catalog.setExpandable(lazyLoad);
                catalog.markCompleted();

                itemList.add(catalog);
            }
            if (rows[i][4].equals("0")) {
                // Asset
                String ref = rows[i][3];
                String cr = rows[i][2];
                String title = rows[i][0];
                String description = rows[i][1];
                String sv2 = rows[i][5].trim();
                // Columns 6 and 7 are optional, and blank values keep -1; validity is set only
                // when both are present.
                String dateRow6 = rows[i].length > 6 ? rows[i][6].trim() : "";

                long start = -1;

                if (rows[i].length > 6) {
                    if (!dateRow6.isEmpty()) {
                        start = Long.parseLong(rows[i][6]);
                    }
                }
                long startDate = -1;
                if (rows[i].length > 7) {
                    String startDateRow7 = rows[i][7].trim();

                    if (!startDateRow7.isEmpty()) {
                        startDate = Long.parseLong(rows[i][7]);
                    }
                }
                String tag = null;
                if (rows[i].length > 9) {
                    tag = rows[i][9];
                }

                String[] tags = null;

                if (sv2.length() > 0) {
                    tags = sv2.split(";");
                }

                Asset asset = new Asset(ref, title, tags, true);

                asset.setSubtitle(tag);

                // Column 1 must be an integer; the asset URL repeats cr three times, so cr "x"
                // becomes "x;x;x".
                asset.setPosition(Integer.parseInt(description));
                asset.setUrl(GuideCompilerHandler.createAssetCr(ref, cr + ";" + cr + ";" + cr));

                if (start > -1 && startDate > -1) {
                    asset.setValidity(start, startDate);
                }

                // Assets that report themselves unavailable are dropped.
                if (asset.isAvailable()) {
                    itemList.add(asset);
                }

            }
        }

        return itemList;

    }
}
