package com.g1.dcg.stage;

import java.io.File;

/**
 * Host stand-in: creates the resource bundles of a job as folders under one base folder.
 */
public class ResourceBundleFactory {
    private final File baseFolder;

    /** @param baseFolder where bundles are written; null when this run supports no bundles */
    public ResourceBundleFactory(File baseFolder) {
        this.baseFolder = baseFolder;
    }

    public ResourceBundle create(String type, String name) throws ResourceBundlesNotSupportedException {
        if (baseFolder == null) {
            throw new ResourceBundlesNotSupportedException("No folder for resource bundles");
        }
        File folder = new File(new File(baseFolder, type), name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ResourceBundlesNotSupportedException("Cannot create " + folder);
        }
        return new ResourceBundle(folder);
    }
}
