package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.PipeOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The stateless utility class. Just put to the one place all constants and utility methods.
 */
public final class ConverterUtils {
	private static final Log log = LogFactory.getLog(ConverterUtils.class);

    /**
     * Parameter that represent input file.
     */
    public static final String INPUT_PARAM = "i";
    /**
     * Parameter that represent output file.
     */
    public static final String OUTPUT_PARAM = "o";
    /**
     * Parameter that represent document title style names.
     */
    public static final String STYLES_PARAM = "s";
    /**
     * Parameter that represent block style names.
     */
    public static final String BLOCK_STYLES_PARAM = "b";
    /**
     * Parameter that represent converstion connection. Possible values: "socket=host,port" or "pipe=pipeName".
     */
    public static final String CONNECTION_PARAM = "c";
    /**
     * Parameter that represent the name of OpenOffice template.
     */
    public static final String TEMPLATE_PARAM = "t";
    /**
     * Parameter that enables/disables search suitable style in template.
     */
    public static final String SEARCH_STYLES_PARAM = "ss";
    /**
     * Parameter that represent the regexp format for searching suitable style in template.
     */
    public static final String SEARCH_FORMAT_PARAM = "sf";
    /**
     * Constant that represents xml mode. Constant is using for input mode(reader) or output mode(writer).
     */
    public static final String MODE_XML = "x";
    /**
     * Constant that represents ms word mode. Constant is using for input mode(reader) or output mode(writer).
     */
    public static final String MODE_MSWORD = "w";
    /**
     * Constant that represents openoffice writer mode. Constant is using for input mode(reader) or output mode(writer).
     */
    public static final String MODE_OOWRITER = "o";
    /**
     * Constant that represents pdf writer mode. Constant is using only for output mode.
     */
    public static final String MODE_PDF = "p";

    /**
     * Constant that represents socket oo connection type.
     */
    public static final String CONN_SOCKET = "socket";
    /**
     * Constant that represents pipe oo connection type.
     */
    public static final String CONN_PIPE = "pipe";

    public static final String DEFAULT_SEARCH_FORMAT = "^${style}.*";

    /**
     * Used when a socket port is missing from getConnection or is not a number.
     */
    public static final int DEFAULT_OO_PORT = 8100;

    /**
     * Utility method. Creates pipeline object (reader or write) based on the parameters.
     *
     * @param mode       Input or output mode.
     * @param type       The type of the object x(xml) or w(word), o(openoffice). Value one of the {@link #MODE_XML}
     *                   {@link #MODE_MSWORD} {@link #MODE_OOWRITER}.
     * @param filename   The file name of the file that should be used for conversion.
     * @param conn       The connection to OpenOffice application.
     *
     * @return The prepared object. Object's class depends on the mode param.
     *
     * @see {@link XMLReader} or {@link XMLWriter}
     * @see {@link MSWordReader} or {@link MSWordWriter}
     * @see {@link OOWReader} or {@link OOWWriter}
     */
    public static Object createPipelineObject(String mode, String type, String filename, OpenOfficeConnection conn)
            throws IllegalArgumentException {
        // Any mode other than INPUT_PARAM produces a writer.
        return mode.equals(INPUT_PARAM) ? createContentReader(new ConvertInfo(filename, type), conn) :
                  createContentWriter(new ConvertInfo(filename, type), conn);
    }


    /**
     * Utility method. Creates the OpenOffice connection with connection parameters.
     *
     * @param input The connection parameters in the format "connection type=params". Possible types are "socket" and
     *              "pipe". For socket connection parameters should be "host,port", for pipe connection name of pipe.
     *
     * @return The connection object, or null if the connection type is unknown.
     *
     * @throws IllegalArgumentException if input can not be parsed or required params are missing
     */
    public static OpenOfficeConnection createConnection(String input) {
        OpenOfficeConnection conn = null;
        // Splits at the first ':' or '=', e.g. "socket=localhost,8100" gives type "socket" and
        // params "localhost,8100".
        String[] bits = input.split("[:=]", 2);
        if (bits == null || bits.length != 2) {
            throw new IllegalArgumentException("Can not parse \"" + input + "\" as connection parameters");
        }
        String type = bits[0];
        // StringUtils.split drops empty tokens, so "socket=host," yields one param and is rejected
        // below, and "pipe=" yields none.
        String[] params = StringUtils.split(bits[1], ",");
        if (CONN_SOCKET.equals(type)) {
            if (params.length < 2) {
                throw new IllegalArgumentException("Can not parse connection string \"" + input +
                        "\". Socket connection should have the " +
                        "\"" + CONN_SOCKET + "=host,port\" format.");
            }
            // A port that is not a number falls back to the default, e.g. "socket=host,abc"
            // connects to port 8100.
            conn = new SocketOpenOfficeConnection(params[0], NumberUtils.toInt(params[1], DEFAULT_OO_PORT));
        } else if (CONN_PIPE.equals(type)) {
            if (params.length < 1) {
                throw new IllegalArgumentException("Can not parse connection string \"" + input +
                        "\". Pipe connection should have the " +
                        "\"" + CONN_PIPE + "=name\" format.");
            }
            conn = new PipeOpenOfficeConnection(params[0]);
        }
        return conn;
    }

    /**
     * Utility method. Creates the file object with filename. If file is not exist, method returns null.
     *
     * @param filename The file's name
     *
     * @return the prepared file or null if it is not exist
     */
    public static File getFile(String filename) {
        return getFile(filename, true);
    }

    /**
     * Utility method. Creates the file object with filename.
     *
     * @param filename      The file's name
     * @param checkExisting flag that means should we check existence of the resulting file or not.
     *
     * @return the prepared file or null if it is not exist
     */
    public static File getFile(String filename, boolean checkExisting) {
        // A prefix such as "C:\", "/" or "~" marks the name absolute. Relative names get an empty
        // prefix, and invalid names get null; both are treated as relative.
        String prefix = FilenameUtils.getPrefix(filename);
        boolean isRelative = prefix == null || prefix.length() == 0;
        File file;
        if (!isRelative) {
            file = new File(filename);
            if (!checkExisting || file.exists()) {
                return file;
            }
        } else {
            // With user.dir "/home/u", the name "in.doc" becomes "/home/u/in.doc".
            String curDir = System.getProperty("user.dir");
            String dirSep = System.getProperty("file.separator");
            file = new File(curDir + dirSep + filename);
            if (!checkExisting || file.exists()) {
                return file;
            }
        }
        // Reached only when checkExisting is true and the file does not exist.
        return null;
    }


    public static ContentReader createContentReader(ConvertInfo input, OpenOfficeConnection conn)
            throws IllegalArgumentException {
        // Type codes are matched case-sensitively, so "X" is rejected. PDF is accepted only as an
        // output type.
        if (MODE_XML.equals(input.getType())) {
            return new XMLReader(input.getPath());
        } else if (MODE_MSWORD.equals(input.getType())) {
            return new MSWordReader(input.getPath());
        } else if (MODE_OOWRITER.equals(input.getType())) {
            return new OOWReader(input.getPath(), conn);
        } else {
            throw new IllegalArgumentException("Unknown type \"" + input.getType() + "\" was detected.");
        }
    }


    public static ContentWriter createContentWriter(ConvertInfo address, OpenOfficeConnection conn)
            throws IllegalArgumentException {
        if (MODE_XML.equals(address.getType())) {
            return new XMLWriter(address.getPath());
        } else if (MODE_MSWORD.equals(address.getType())) {
            return new MSWordWriter(address.getPath(), conn);
        } else if (MODE_OOWRITER.equals(address.getType())) {
            return new OOWWriter(address.getPath(), conn);
        } else if (MODE_PDF.equals(address.getType())) {
            return new PDFWriter(address.getPath(), conn);
        } else {
            throw new IllegalArgumentException("Unknown type \"" + address.getType() + "\" was detected.");
        }
    }

   
    /**
     * Applies the same default-port fallback as createConnection.
     */
    public static OpenOfficeConnection getConnection(String host, String port) {
    	return new SocketOpenOfficeConnection(host, NumberUtils.toInt(port, DEFAULT_OO_PORT));
    }
    
    public static OpenOfficeConnection getConnection(String pipeName) {
    	return new PipeOpenOfficeConnection(pipeName);
    }
    
    

}
