package com.velrerio.imcms.addon.imagearchive.comparators;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class FileComparatorTest {

    @Test
    public void sortsByAbsolutePathIgnoringCase() {
        File[] files = {new File("/img/b.png"), new File("/IMG/c.png"), new File("/img/A.png")};
        Arrays.sort(files, new FileComparator());
        assertEquals("[/img/A.png, /img/b.png, /IMG/c.png]", Arrays.toString(files));
    }
}
