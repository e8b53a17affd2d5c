/*
 * Describes one file to upload: target folder, object id and local path.
 */
package app.upload;

public class UploadTask {

    public String fileId;
    public String folder;
    public String filePath;
}
