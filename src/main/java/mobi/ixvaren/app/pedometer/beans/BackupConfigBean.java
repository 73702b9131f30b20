/*
 * Holds the database version recorded with a backup configuration.
 */
package mobi.ixvaren.app.pedometer.beans;

public class BackupConfigBean {
    int dbversion;

    public int getDbversion() {
        return dbversion;
    }

    public void setDbversion(int dbversion) {
        this.dbversion = dbversion;
    }
}
