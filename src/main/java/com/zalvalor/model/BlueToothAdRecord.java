package com.zalvalor.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One structure of a BLE advertisement: a length byte (counting the type byte and the data), a
 * type byte and the data. Type -1 (0xFF as a signed byte) is manufacturer specific data, where
 * the barrel sensor puts its state.
 */
public class BlueToothAdRecord {
    private final int type;
    private final byte[] data;

    private BlueToothAdRecord(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Splits a raw scan record into its structures, in order. A length of 0 ends the significant
     * part; a structure that runs past the end of the array is dropped.
     */
    public static List<BlueToothAdRecord> parseScanRecord(byte[] scanRecord) {
        List<BlueToothAdRecord> records = new ArrayList<>();
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length)
                break;
            records.add(new BlueToothAdRecord(scanRecord[index + 1],
                    Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length)));
            index += length + 1;
        }
        return records;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
