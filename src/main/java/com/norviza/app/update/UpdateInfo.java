/*
 * Holds the result of an update check: a status and message, plus version, download and checksum
 * fields.
 */
package com.norviza.app.update;

public class UpdateInfo {
    public int status;
    public String msg;
    public String currVersion;
    public String lowVersion;
    public String url;
    public long filesize;
    public String md5;

    public UpdateInfo(int status,String msg){
        this.status=status;
        this.msg=msg;
    }
}
