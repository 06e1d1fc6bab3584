/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.util;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request whose multipart form fields read as parameters and whose files as file items. */
public class MultipartHttpServletRequest extends HttpServletRequestWrapper {

    private final Map<String, List<FileItem>> items = new LinkedHashMap<String, List<FileItem>>();

    public MultipartHttpServletRequest(HttpServletRequest request) {
        super(request);
        if (ServletFileUpload.isMultipartContent(request)) {
            try {
                ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
                upload.setHeaderEncoding("UTF-8");
                for (FileItem item : upload.parseRequest(request)) {
                    if (!items.containsKey(item.getFieldName())) {
                        items.put(item.getFieldName(), new ArrayList<FileItem>());
                    }
                    items.get(item.getFieldName()).add(item);
                }
            } catch (FileUploadException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return null == values ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        List<String> values = new ArrayList<String>();
        String[] plain = super.getParameterValues(name);
        if (null != plain) {
            for (String value : plain) values.add(value);
        }
        if (items.containsKey(name)) {
            for (FileItem item : items.get(name)) {
                try {
                    if (item.isFormField()) values.add(item.getString("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    /** The first file sent under that name, or null. */
    public DataSourceFileItem getParameterFileItem(String name) {
        if (items.containsKey(name)) {
            for (FileItem item : items.get(name)) {
                if (!item.isFormField()) return new DataSourceFileItem(item);
            }
        }
        return null;
    }

    public static class DataSourceFileItem implements DataSource {

        private final FileItem fileItem;

        DataSourceFileItem(FileItem fileItem) {
            this.fileItem = fileItem;
        }

        public InputStream getInputStream() throws IOException {
            return fileItem.getInputStream();
        }

        public OutputStream getOutputStream() throws IOException {
            return fileItem.getOutputStream();
        }

        public String getContentType() {
            return fileItem.getContentType();
        }

        public String getName() {
            return fileItem.getName();
        }

        public long getSize() {
            return fileItem.getSize();
        }
    }
}
