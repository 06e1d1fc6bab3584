/*
 * Orders files by absolute path, ignoring letter case.
 */
package com.velrerio.imcms.addon.imagearchive.comparators;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        // Because both paths are lowercased, "B.jpg" and "b.jpg" compare equal (zero).
        String path1 = file1.getAbsolutePath().toLowerCase();
        String path2 = file2.getAbsolutePath().toLowerCase();

        return path1.compareTo(path2);
    }
}
