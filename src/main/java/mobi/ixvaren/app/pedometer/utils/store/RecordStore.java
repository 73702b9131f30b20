/*
 * Keeps a file-backed log of fixed-size samples behind a 48-byte summary header. The constructor
 * opens the file read-write and builds a Header, which loads the summary from an existing file or
 * writes a zeroed one to a new file. Each append updates the in-memory summary, then writes a
 * 16-byte record at the end of the file. The header on disk changes only through flush or close,
 * which write the summary back and sync. Readers locate record i at byte 48 + i * 16.
 */
package mobi.ixvaren.app.pedometer.utils.store;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class RecordStore {
    /**
     * Keeps the summary counters in memory and mirrors them to the first 48 bytes of the shared
     * file; the outer class updates the fields directly during append.
     */
    public class Header {

        private int count;
        private long firstTime;
        private long lastTime;
        private int minValue;
        private int maxValue;
        private float average;
        private int reserved1;
        private int reserved2;
        private int reserved3;
        private int reserved4;

        /**
         * A file longer than 32 bytes is taken to already hold a header; otherwise the all-zero
         * defaults are written, which extends a new file to 48 bytes.
         */
        public Header() throws IOException {
            if (file.length() > 32) {
                readFields();
            } else {
                writeFields();
            }
        }


        /* +-----+--------------------------------------+
        *  | Pos | Description                          |
        *  +-----+--------------------------------------+
        *  | 0   | int count;                           |
        *  | 4   | long firstTime;                      |
        *  | 12  | long lastTime;                       |
        *  | 20  | int minValue;                        |
        *  | 24  | int maxValue;                        |
        *  | 28  | float average;                       |
        *  | 32  | reserved1;                           |
        *  | 36  | reserved2;                           |
        *  | 40  | reserved3;                           |
        *  | 44  | reserved4;                           |
        *  +-----+--------------------------------------+
        */

        private void readFields() throws IOException {
            file.seek(0);
            count = file.readInt();
            file.seek(4);
            firstTime = file.readLong();
            file.seek(12);
            lastTime = file.readLong();
            file.seek(20);
            minValue = file.readInt();
            file.seek(24);
            maxValue = file.readInt();
            file.seek(28);
            average = file.readFloat();
            file.seek(32);
            reserved1 = file.readInt();
        }

        /**
         * Writes every header slot, including the four reserved ints, so a new file always gets
         * the full 48-byte header before any record. The sync forces the bytes to the device.
         */
        private void writeFields() throws IOException {
            file.seek(0);
            file.writeInt(count);
            file.seek(4);
            file.writeLong(firstTime);
            file.seek(12);
            file.writeLong(lastTime);
            file.seek(20);
            file.writeInt(minValue);
            file.seek(24);
            file.writeInt(maxValue);
            file.seek(28);
            file.writeFloat(average);
            file.seek(32);
            file.writeInt(reserved1);
            file.seek(36);
            file.writeInt(reserved2);
            file.seek(40);
            file.writeInt(reserved3);
            file.seek(44);
            file.writeInt(reserved4);
            file.getFD().sync();
        }

        public float getAverage() {
            return average;
        }

        public long getLastTime() {
            return lastTime;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public long getFirstTime() {
            return firstTime;
        }

        public int getCount() {
            return count;
        }
    }

    private String path;
    private RandomAccessFile file;
    private Header header;
    /**
     * The value 48 is replaced in the constructor by the file length, so appends always go to the
     * current end of the file, right after the header for a new file.
     */
    private long writePos = 48;

    /**
     * The Header must be built before writePos is read, because building it is what writes the
     * header bytes to a new file.
     */
    public RecordStore(String path) throws IOException {
        this.path = path;
        file = new RandomAccessFile(path, "rw");
        header = new Header();
        writePos = file.length();
    }

    public void append(Record record) throws IOException {
        header.count++;
        // A zero firstTime means no record has been added yet, so the first appended timestamp is
        // kept.
        if (header.firstTime == 0) {
            header.firstTime = record.timestamp;
        }
        header.lastTime = record.timestamp;
        // Zero values are kept out of the minimum. With min 0 and value 5 the minimum becomes 5;
        // with min 5 and value 0 it stays 5; with min 5 and value 3 it becomes 3.
        if (header.minValue == 0 || record.value== 0) {
            header.minValue = Math.max(header.minValue, record.value);
        } else {
            header.minValue = Math.min(header.minValue,record.value);
        }
        header.maxValue = Math.max(header.maxValue, record.value);
        // Running mean from the previous average. With average 10, count now 3 and value 4, the
        // result is (10 * 2 + 4) / 3 = 8.
        header.average = (header.average * (header.count - 1) + record.value) * 1f / header.count;

        /* Record structure:
        *  +-----+-------+--------------------+
        *  | Pos | Size  | Description        |
        *  +-----+-------+--------------------+
        *  |  0  | 8     | long timestamp;    |
        *  |  8  | 4     | int value;         |
        *  | 12  | 4     | int flags;         |
        *  +-----+-------+--------------------+
        */

        file.seek(writePos);
        // The write position advances by each field's size (8, 4, 4), so each record takes exactly
        // 16 bytes. The header stays stale until flush.
        file.writeLong(record.timestamp);
        writePos += 8;

        file.seek(writePos);
        file.writeInt(record.value);
        writePos += 4;

        file.seek(writePos);
        file.writeInt(record.flags);
        writePos += 4;
    }

    public void close() throws IOException {
        flush();
        file.close();
    }

    public void flush() throws IOException {
        header.writeFields();
        file.getFD().sync();
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns up to header.count records. An index is included only when its full 16 bytes lie
     * inside the current file length.
     */
    public List<Record> getAll() throws IOException {
        List<Record> result = new ArrayList<Record>();
        for (int i = 0; i < header.getCount(); i++) {
            if (48 + i * 16 <= file.length() - 16) {
                result.add(readRecord(i));
            }
        }
        return result;
    }

    public Header getHeader() {
        return header;
    }

    /**
     * Uses the same bounds check as getAll. An IOException is swallowed and ends the loop, so
     * callers get whatever records were read before it, which may be an empty list.
     */
    public List<Record> getRange(int start, int count) {
        List<Record> result = new ArrayList<Record>();
        try {
            for (int i = start; i < start + count; ++i) {
                if (48 + 16 * i <= file.length() - 16) {
                    result.add(readRecord(i));
                }
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Reads the record at 48 + index * 16 without checking the index against the count or the file
     * length.
     */
    public Record readRecord(int index) throws IOException {
        long pos = 48 + index * 16;
        file.seek(pos);
        long timestamp = file.readLong();
        file.seek(pos + 8);
        int value = file.readInt();
        file.seek(pos + 12);
        int flags = file.readInt();
        return new Record(timestamp, value, flags);
    }

}
