package com.g1.dcg.stage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Host stand-in for a resource bundle of a job: a folder whose entries are files.
 */
public class ResourceBundle {
    private final File folder;

    public ResourceBundle(File folder) {
        this.folder = folder;
    }

    public OutputStream createOutputStream(String entryName) throws IOException {
        return new FileOutputStream(new File(folder, entryName));
    }
}
