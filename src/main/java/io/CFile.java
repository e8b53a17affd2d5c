package io;

import java.io.File;
import java.io.IOException;

/**
 * A File that can create itself together with its missing parent directories.
 */
public class CFile extends File {

    public CFile(String pathname) {
        super(pathname);
    }

    public CFile(String parent, String child) {
        super(parent, child);
    }

    public CFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * Creates the missing parent directories, then the empty file.
     *
     * @return true if the file was created
     */
    public boolean createNewFileAndDirectory() {
        File parent = getParentFile();
        if (parent != null && !parent.exists()) {
            // If this fails, createNewFile throws, and the catch below returns false.
            parent.mkdirs();
        }
        try {
            // Returns false as well when the file already exists.
            return createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
