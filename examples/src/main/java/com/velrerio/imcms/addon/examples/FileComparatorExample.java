package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.imagearchive.comparators.FileComparator;

import java.io.File;
import java.util.Arrays;

/** Sorts a few paths with 008_imagearchive's FileComparator: by absolute path, ignoring case. */
public class FileComparatorExample {

    public static void main(String[] args) {
        File[] files = {new File("/images/b.png"), new File("/images/A.jpg"), new File("/Images/c.gif"), new File("/images/a/z.png")};
        Arrays.sort(files, new FileComparator());
        for (File file : files) {
            System.out.println(file);
        }
    }
}
