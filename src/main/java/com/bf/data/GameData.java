/*
 * Holds the player's progress in memory and mirrors it into record 1 of the store named by STORE.
 * The first getInstance call fills in defaults, then overwrites them from the record if one can be
 * read. From then on every setter changes its field and rewrites the whole record through store.
 * load and store walk the same fields in the same order, five ints and then the arrays listed by
 * arrays, so the two must always change together.
 */
package com.bf.data;

import com.engine.core.game.Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save, kept as one record in the phone's record store. Every setter stores it at once; the
 * getters hand out copies of the arrays. Inventory values: 0 not owned, 1 owned, 2 equipped;
 * equipped slots hold an item or -1.
 */
public final class GameData {

    private static final String STORE = "bf_save";

    private static GameData instance;

    /**
     * True once a record was read or written; setDefaults clears it, so hasSave is false after
     * reset until the next setter stores.
     */
    private boolean saved;
    private int layer;
    private int node;
    private int coins;
    private int[] unlockedNodes;
    private int[] inventory;
    private int inventorySize;
    private int[] equipped;
    private int[] unlockedGuns;
    private int currentGun;
    private int[] ammo;

    /**
     * The first call builds and loads the save; later calls return the same object, so a reset or
     * setter seen by one caller is seen by all.
     */
    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
            instance.load();
        }
        return instance;
    }

    /**
     * A fresh game: the pistol (item 0) owned, equipped in slot 0 and in hand, every gun loaded.
     */
    private void setDefaults() {
        saved = false;
        layer = 0;
        node = 0;
        coins = 0;
        // These lengths fix the record's size: 5 ints plus 20 + 12 + 6 + 4 + 4 array ints gives 51
        // ints, 204 bytes.
        unlockedNodes = new int[20];
        inventory = new int[12];
        inventory[0] = 2;
        inventorySize = 3;
        equipped = new int[] {0, -1, -1, -1, -1, -1};
        unlockedGuns = new int[] {1, 0, 0, 0};
        currentGun = 0;
        ammo = new int[] {6, 24, 30, 50};
    }

    public boolean hasSave() {
        return saved;
    }

    /**
     * Wipes the save.
     */
    public void reset() {
        // Deleting fails when no store exists, and the catch treats that as nothing to wipe; no
        // new record is written, so until a setter runs there is none and hasSave is false.
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (RecordStoreException e) {
            // There was no save to wipe.
        }
        setDefaults();
    }

    private void load() {
        // Defaults come first so each array has its length before reading, and so the fields keep
        // default values when no store exists.
        setDefaults();
        try {
            // Opening with createIfNecessary false throws a RecordStoreException when there is no
            // save, which leaves the defaults in place and saved false.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            try {
                // Record 1 is the one store adds first and rewrites afterwards; the read order
                // here must match the write order in store.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                layer = in.readInt();
                node = in.readInt();
                coins = in.readInt();
                inventorySize = in.readInt();
                currentGun = in.readInt();
                // Reads as many ints into each array as setDefaults gave it, so arrays passed to
                // setters must keep those lengths for the record to read back in the same layout.
                int[][] arrays = arrays();
                for (int i = 0; i < arrays.length; i++) {
                    for (int j = 0; j < arrays[i].length; j++) {
                        arrays[i][j] = in.readInt();
                    }
                }
                saved = true;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // No save yet.
        } catch (IOException e) {
            // A record shorter than 51 ints ends the stream early; defaults are set again because
            // the fields read before the failure were already overwritten, and saved stays false.
            setDefaults();
        }
    }

    // The arrays in the order the record holds them.
    private int[][] arrays() {
        return new int[][] {unlockedNodes, inventory, equipped, unlockedGuns, ammo};
    }

    private void store() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(layer);
            out.writeInt(node);
            out.writeInt(coins);
            out.writeInt(inventorySize);
            out.writeInt(currentGun);
            int[][] arrays = arrays();
            for (int i = 0; i < arrays.length; i++) {
                for (int j = 0; j < arrays[i].length; j++) {
                    out.writeInt(arrays[i][j]);
                }
            }
            byte[] record = bytes.toByteArray();
            // Opening with true creates the store on the first save.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // An empty store gets its first record, which takes id 1; later saves overwrite id
                // 1, so the store keeps a single record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
            // Set only after the record is written; on failure the setter's field stays changed in
            // memory while the record keeps the old values.
            saved = true;
        } catch (Exception e) {
            Engine.log("save failed: " + e);
        }
    }

    /**
     * Copying both ways keeps callers' arrays apart from the save: a change to a returned array,
     * or to one after passing it in, reaches the record only through a setter.
     */
    private static int[] copy(int[] values) {
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
        store();
    }

    public int getNode() {
        return node;
    }

    public void setNode(int node) {
        this.node = node;
        store();
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
        store();
    }

    /**
     * 1 for each cleared node of the layer.
     */
    public int[] getUnlockedNodes() {
        return copy(unlockedNodes);
    }

    public void setUnlockedNodes(int[] unlockedNodes) {
        this.unlockedNodes = copy(unlockedNodes);
        store();
    }

    public int[] getInventory() {
        return copy(inventory);
    }

    public void setInventory(int[] inventory) {
        this.inventory = copy(inventory);
        store();
    }

    public int getInventorySize() {
        return inventorySize;
    }

    public void setInventorySize(int inventorySize) {
        this.inventorySize = inventorySize;
        store();
    }

    public int[] getEquipped() {
        return copy(equipped);
    }

    public void setEquipped(int[] equipped) {
        this.equipped = copy(equipped);
        store();
    }

    /**
     * 1 for each of the four guns that can be switched to.
     */
    public int[] getUnlockedGuns() {
        return copy(unlockedGuns);
    }

    public void setWeaponSlots(int[] unlockedGuns) {
        this.unlockedGuns = copy(unlockedGuns);
        store();
    }

    public int getCurrentGun() {
        return currentGun;
    }

    public void setCurrentGun(int currentGun) {
        this.currentGun = currentGun;
        store();
    }

    public int[] getAmmo() {
        return copy(ammo);
    }

    public void setAmmo(int[] ammo) {
        this.ammo = copy(ammo);
        store();
    }
}
