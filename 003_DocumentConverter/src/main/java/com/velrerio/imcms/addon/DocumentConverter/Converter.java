package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The most convenient way to convert documents. To convert document from input format to output(-s) you just need
 * to do two things:
 * 1) construct converter using constructor and passing active OpenOffice connection (you create and open connection by
 *    yourself)
 * 2) invoke {@link #convert(ConvertInfo, java.util.List)} method, pass input file as first parameter and list of
 *    output files wrapped with {@link ConvertInfo} object.
 * <p/>
 * But in the same time you can fine tune input and(or) output files by invocation of next methods:
 * {@link #setBlockNameResolver(StyleNameResolver)}, {@link #setSearchEnabled(boolean)}, {@link #setSearchFormat(String)}
 * and {@link #setTemplateName(String)}
 */
public class Converter implements Serializable {
	private static final long serialVersionUID = -6619599633513822065L;
	private static final Log log = LogFactory.getLog(Converter.class);

    private OpenOfficeConnection connection;
    private String templateName;
    private String searchFormat;
    private boolean isSearchEnabled;
    private StyleNameResolver blockNameResolver;

    /**
     * A null connection is rejected here, so every pipeline built by this converter gets a
     * non-null connection.
     */
    public Converter(OpenOfficeConnection connection) {
        if (connection != null) {
            this.connection = connection;
        } else {
            throw new IllegalArgumentException("Connection cannot be null");
        }
    }

    /**
     * Converts given file (input) to one ore more output files.
     *
     * @param from The input file from which all information should be read.
     * @param to   The list of output files.
     *
     * @throws Exception if a reader or writer fails; it is logged and printed first
     */
    public void convert(ConvertInfo from, List<ConvertInfo> to) throws Exception {
        PipeLine pipeLine = null;
        try {
            pipeLine = buildPipeLine(from, to);
            pipeLine.execute();
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("In convert() Converter.java", e);
            }
            e.printStackTrace();
            throw e;
        } finally {
            // Shutdown is attempted even when execute() failed, and its exceptions are ignored so
            // that clear() still runs. If buildPipeLine threw, pipeLine is still null and nothing
            // is shut down here.
            if (pipeLine != null) {
                try {
                	pipeLine.shutdown();
                } catch (Exception e) {
                    // ignore
                }
                pipeLine.clear();
            }
        }
    }

    /**
     * For the given input builds content reader and list of output content writers. Then creates and prepares pipeline.
     *
     * @param from The input file from which all information should be read.
     * @param to   The list of output files.
     *
     * @return the ready to use pipeline for conversion process.
     *
     * @throws Exception if a reader or writer can not be created or initialized
     */
    protected PipeLine buildPipeLine(ConvertInfo from, List<ConvertInfo> to) throws Exception {

        PipeLine pipeLine = new PipeLine();
        pipeLine.setConnection(connection);

        ContentReader reader = ConverterUtils.createContentReader(from, connection);
        pipeLine.setReader(reader);

        // One writer per output, in list order; an unknown type throws IllegalArgumentException
        // before any init.
        for (ConvertInfo output : to) {
            ContentWriter writer = ConverterUtils.createContentWriter(output, connection);
            pipeLine.addWriter(writer);
        }
        // The options are applied after init(), using whatever the setters last stored; values
        // never set are passed on as null or false.
        pipeLine.init();
        pipeLine.setSearchEnabled(isSearchEnabled);
        pipeLine.setSearchFormat(searchFormat);
        pipeLine.setTemplate(templateName);
        pipeLine.setBlockNameResolver(blockNameResolver);
        return pipeLine;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setSearchFormat(String searchFormat) {
        this.searchFormat = searchFormat;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        isSearchEnabled = searchEnabled;
    }

    public void setBlockNameResolver(StyleNameResolver blockNameResolver) {
        this.blockNameResolver = blockNameResolver;
    }
}
