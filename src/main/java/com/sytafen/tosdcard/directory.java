/*
 * One row of the file list: path, display name, a directory flag, total size, file count and
 * whether it is selected. The adapter reads these fields to draw a card and flips isChecked as the
 * user selects it.
 */
package com.sytafen.tosdcard;

class directory
{
    private String filename;
    /**
     * Boxed Long. The adapter unboxes it for size arithmetic, so it must not be null.
     */
    private Long totalSize;
    /**
     * Count the adapter shows for directories only, using the plural label when it is above 1.
     */
    private int howmanyfiles;
    private String path;
    private boolean isDirectory;
    private boolean isChecked;
    
    /**
     * Argument order is path, name, directory flag, size, count, checked. Two Strings come first,
     * so swapping path and name still compiles.
     */
    directory(String path,String filname,boolean isDirectory,Long totalSize,int howmayfiles,boolean check)
    {
        this.path=path;
        this.filename=filname;
        this.isChecked=check;
        this.isDirectory=isDirectory;
        this.totalSize=totalSize;
        this.howmanyfiles=howmayfiles;
    }


    String getPath() {
        return path;
    }

    public void setPath(String paths) {
        this.path=paths;
    }

    String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
    public int getHowManyFiles() {
        return howmanyfiles;
    }
    public void setHowmanyfiles(int howmayfiles) {
        this.howmanyfiles = howmayfiles;
    }
    boolean isChecked() {
        return isChecked;
    }

    void setChecked(boolean check) {
        this.isChecked= check;
    }

    boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }
}
