// Stand-in for the engine's purchase table (not rebuilt here): the game's rows are read from
// the plain data file purchasetable.txt in the app's assets, one row per line:
// item id, item type, consumable, consumable type, consumable quantity.
// Name, price and state are set at run time; every row starts "unpurchased".
package com.welbelia.common;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GSPurchaseTable {
    private static final String LOG_TAG = "GSPurchaseTable";

    private static class Row {
        String itemId, itemType, consumableType, name = "", price = "", state = "unpurchased";
        boolean consumable;
        int consumableQty;
    }

    private static final List<Row> _rows = new ArrayList<>();

    static synchronized void Load(AssetManager assets) {
        _rows.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open("purchasetable.txt")))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",", -1);
                Row row = new Row();
                row.itemId = fields[0];
                row.itemType = fields[1].isEmpty() ? null : fields[1];
                row.consumable = Boolean.parseBoolean(fields[2]);
                row.consumableType = fields[3];
                row.consumableQty = Integer.parseInt(fields[4]);
                _rows.add(row);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to read the purchase table: " + e);
        }
    }

    public static synchronized int NumberOfRows() {
        return _rows.size();
    }

    public static synchronized int GetRowForItemId(String itemId) {
        for (int i = 0; i < _rows.size(); i++) {
            if (_rows.get(i).itemId.equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    public static synchronized String GetItemState(int row) {
        return _rows.get(row).state;
    }

    public static synchronized void SetItemState(int row, String state) {
        _rows.get(row).state = state;
    }

    public static synchronized void SetItemName(int row, String name) {
        _rows.get(row).name = name;
    }

    public static synchronized void SetItemPrice(int row, String price) {
        _rows.get(row).price = price;
    }

    public static synchronized String ItemType(int row) {
        return _rows.get(row).itemType;
    }

    public static synchronized boolean IsConsumable(int row) {
        return _rows.get(row).consumable;
    }

    public static synchronized String ItemConsumableType(int row) {
        return _rows.get(row).consumableType;
    }

    public static synchronized int ItemConsumableQty(int row) {
        return _rows.get(row).consumableQty;
    }

    /** Hands the table to the game's scripts; here each row is logged. */
    public static synchronized void UpdatePurchaseTable() {
        for (Row row : _rows) {
            Log.i(LOG_TAG, row.itemId + " | " + row.name + " | " + row.price + " | " + row.state);
        }
    }
}
