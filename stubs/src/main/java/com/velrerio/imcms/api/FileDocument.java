/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.apache.commons.io.IOUtils;

import javax.activation.DataSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** A document that holds files; the first one added is the default. */
public class FileDocument extends Document {

    public static final int TYPE_ID = 8;

    private final Map<String, FileDocumentFile> files = new LinkedHashMap<String, FileDocumentFile>();

    FileDocument() {
        super(TYPE_ID);
    }

    public void addFile(String fileId, FileDocumentFile file) {
        files.put(fileId, file);
    }

    public FileDocumentFile getDefaultFile() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    /** A copy of the data source's name, content type and bytes. */
    public static class FileDocumentFile implements DataSource {

        private final String name;
        private final String contentType;
        private final byte[] bytes;

        public FileDocumentFile(DataSource dataSource) {
            try {
                this.name = dataSource.getName();
                this.contentType = dataSource.getContentType();
                this.bytes = IOUtils.toByteArray(dataSource.getInputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Read only");
        }

        public String getContentType() {
            return contentType;
        }

        public String getName() {
            return name;
        }
    }
}
