/*
 * Command-line entry point that parses options, builds a pipeline from one input reader and one or
 * more output writers, applies optional style resolvers, template and search settings, and runs
 * it. Control flows from the option definitions through parsing into buildPipeline. buildPipeline
 * uses processInput to turn "type=filename" lists into readers or writers and initializes the
 * pipeline before the settings are applied. Any failure is printed rather than rethrown, the
 * pipeline is shut down and cleared whenever it was built, and usage help is printed afterwards
 * when parsing failed or help was asked for.
 */
package com.velrerio.imcms.addon.DocumentConverter;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless utility class that provides using application in command line mode.
 */
public final class ConverterApplication {
    private static final Log log = LogFactory.getLog(ConverterApplication.class);

    public static void main(String[] args) {
        Options options = new Options();

        Option helpOpt = new Option("h", "help", false, "Print this message");

        // Required, so BasicParser rejects a command line without -i. The parse exception is
        // caught below, leaving cmdLine null, which triggers the help text.
        Option inputOpt = new Option("i", "input", true, "Use filename for given type.");
        inputOpt.setArgName("type=filename");
        inputOpt.setRequired(true);

        Option outputOpt = new Option("o", "output", true, "Use filename for given type.");
        outputOpt.setArgName("type=filename[,type2=filename2[, ...]]");
        outputOpt.setRequired(true);

        Option stylesOpt = new Option("s", "styles", true, "Document title styles.");
        stylesOpt.setArgName("styleType=<style arguments>");
        stylesOpt.setRequired(false);

        Option blockStylesOpt = new Option("b", "blockstyles", true, "Block styles.");
        blockStylesOpt.setArgName("styleType=<style arguments>");
        blockStylesOpt.setRequired(false);

        // Optional; without it conn stays null and is passed as null to every reader, every writer
        // and the pipeline.
        Option connOpt = new Option("c", "connection", true, "Parameters of OpenOffice connection.");
        connOpt.setArgName("type=params");
        connOpt.setRequired(false);

        Option templOpt = new Option("t", "template", true, "The OpenOffice template file.");
        templOpt.setArgName("filename");
        templOpt.setRequired(false);

        // A flag without a value: its presence alone turns style searching on in the pipeline.
        Option searchOpt = new Option("ss", "search-styles", false, "Enables searching suitable style in template.");
        searchOpt.setRequired(false);

        Option searchFormatOpt = new Option("sf", "search-format", true, "Specifies search style format using RegExp.");
        searchFormatOpt.setRequired(false);

        options.addOption(helpOpt);
        options.addOption(inputOpt);
        options.addOption(outputOpt);
        options.addOption(stylesOpt);
        options.addOption(blockStylesOpt);
        options.addOption(connOpt);
        options.addOption(templOpt);
        options.addOption(searchOpt);
        options.addOption(searchFormatOpt);

        CommandLine cmdLine = null;
        PipeLine pipeLine = null;
        try {
            BasicParser parser = new BasicParser();
            cmdLine = parser.parse(options, args);

            String inputString = cmdLine.getOptionValue(ConverterUtils.INPUT_PARAM);
            String outputString = cmdLine.getOptionValue(ConverterUtils.OUTPUT_PARAM);

            OpenOfficeConnection conn = null;
            if (cmdLine.hasOption(ConverterUtils.CONNECTION_PARAM)) {
                conn = ConverterUtils.createConnection(cmdLine.getOptionValue(ConverterUtils.CONNECTION_PARAM));
            }

            // buildPipeline already calls pipeLine.init, so the resolver, template and search
            // settings below are applied to an initialized pipeline just before execute.
            pipeLine = buildPipeline(inputString, outputString, conn);

            if (cmdLine.hasOption(ConverterUtils.STYLES_PARAM)) {
                String stylesString = cmdLine.getOptionValue(ConverterUtils.STYLES_PARAM);
                // Returns null for a type other than r or l, and that null is handed to the
                // pipeline as it is.
                StyleNameResolver resolver = createNameResolver(stylesString);
                pipeLine.setDocTitleNameResolver(resolver);
            }

            if (cmdLine.hasOption(ConverterUtils.BLOCK_STYLES_PARAM)) {
                String stylesString = cmdLine.getOptionValue(ConverterUtils.BLOCK_STYLES_PARAM);
                StyleNameResolver resolver = createNameResolver(stylesString);
                pipeLine.setBlockNameResolver(resolver);
            }

            if (cmdLine.hasOption(ConverterUtils.TEMPLATE_PARAM)) {
                String templName = cmdLine.getOptionValue(ConverterUtils.TEMPLATE_PARAM);
                pipeLine.setTemplate(templName);
            }

            if (cmdLine.hasOption(ConverterUtils.SEARCH_STYLES_PARAM)) {
                pipeLine.setSearchEnabled(true);
            }

            if (cmdLine.hasOption(ConverterUtils.SEARCH_FORMAT_PARAM)) {
                String searchFormat = cmdLine.getOptionValue(ConverterUtils.SEARCH_FORMAT_PARAM);
                pipeLine.setSearchFormat(searchFormat);
            }

            pipeLine.execute();
        } catch (Exception e) {
            // Parse, build and run errors all end here. The trace is printed and main returns
            // normally instead of propagating the exception.
            e.printStackTrace();
        } finally {
            if (pipeLine != null) {
                try {
                	// Any shutdown failure is swallowed so that clear still runs.
                	pipeLine.shutdown();
                } catch (Exception e) {}
                pipeLine.clear();
            }
        }

        // Help follows any run. It shows when parsing failed (cmdLine is null), when -h was given,
        // or when no options were recognized.
        boolean showHelp = cmdLine == null || cmdLine.hasOption("h")
                || cmdLine.getOptions() == null
                || cmdLine.getOptions().length == 0;
        if (showHelp) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.setWidth(100);
            formatter.printHelp(" ", "", options,
                    "Types: " + ConverterUtils.MODE_XML + " (XML), " + ConverterUtils.MODE_MSWORD + " (MS Word), " +
                            ConverterUtils.MODE_OOWRITER + " (OpenOffice)");
        }
    }

    private static PipeLine buildPipeline(String input, String output, OpenOfficeConnection conn) throws Exception {
        Collection inputs = processInput(ConverterUtils.INPUT_PARAM, input, conn);
        Collection outputs = processInput(ConverterUtils.OUTPUT_PARAM, output, conn);

        PipeLine pipeLine = new PipeLine();
        pipeLine.setConnection(conn);
        // Checked only after both collections are built, so the output writers already exist when
        // an input such as "x=a.xml,w=b.doc" yields two readers and is rejected.
        if (inputs.size() != 1) {
            throw new IllegalArgumentException("Can not create more than one input reader.");
        }
        pipeLine.setReader((ContentReader) inputs.iterator().next());
        for (Iterator it = outputs.iterator(); it.hasNext();) {
            ContentWriter writer = (ContentWriter) it.next();
            pipeLine.addWriter(writer);
        }
        pipeLine.init();
        return pipeLine;
    }

    /**
     * Parses incoming string into collection of readers or writers depending on mode
     *
     * @param mode  incoming string represents for readers or writers.
     * @param input the string for parsing
     * @param conn  The connection to OpenOffice application.
     *
     * @return The collection of readers or writers.
     *
     * @throws IllegalArgumentException if input is unparseable
     */
    private static Collection processInput(String mode, String input, OpenOfficeConnection conn)
            throws IllegalArgumentException {
        ArrayList result = new ArrayList();
        // Entries are split on commas or semicolons, so filenames cannot contain either;
        // "w=out.doc;p:out.pdf" gives two tokens.
        StringTokenizer tokenizer = new StringTokenizer(input, ",;");
        while (tokenizer.hasMoreTokens()) {
            String part = tokenizer.nextToken();
            // The limit of 2 splits only at the first ':' or '='. So "o=C:\out.odt" gives type "o"
            // and filename "C:\out.odt", while a token with neither separator is rejected.
            String[] bits = part.split("[:=]", 2);
            if (bits == null || bits.length != 2) {
                throw new IllegalArgumentException("Can not parse \"" + part + "\" as input or output file");
            }
            String type = bits[0];
            String filename = bits[1];
            // An unknown type makes ConverterUtils throw IllegalArgumentException. With mode i a
            // reader is built, and with any other mode a writer.
            result.add(ConverterUtils.createPipelineObject(mode, type, filename, conn));
        }
        return result;
    }

    private static StyleNameResolver createNameResolver(String param) throws IllegalArgumentException {
        StyleNameResolver result = null;
        // Same first-separator split as processInput: "r=^Head.*;^Title" gives type "r" and the
        // pattern list "^Head.*;^Title".
        String[] bits = param.split("[:=]", 2);
        if (bits!= null && bits.length == 2) {
            String type = bits[0];
            String styles = bits[1];
            if ("r".equals(type)) {
                // Regex names are split on semicolons only, so commas stay inside a pattern;
                // StringUtils.split drops empty tokens.
                String[] names = StringUtils.split(styles, ";");
                result = RegexStyleNameResolver.createInstance(names);
            } else if ("l".equals(type)) {
                // List names accept commas or semicolons: "l=H1,,H2;H3" yields H1, H2 and H3.
                String[] names = StringUtils.split(styles, ",;");
                result = ListStyleNameResolver.createInstance(names);
            }
        } else {
            throw new IllegalArgumentException("Can not parse \"" + param + "\" as style name resolver");
        }
        return result;
    }
}
