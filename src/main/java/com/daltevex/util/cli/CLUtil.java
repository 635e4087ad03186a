package com.daltevex.util.cli;

import com.daltevex.application.ApplicationModel;

import org.apache.avalon.excalibur.cli.CLOptionDescriptor;

/**
 * Command-line helpers over the Avalon Excalibur CLI parser.
 */
public final class CLUtil {

    /**
     * No instances; only the static helpers are used.
     */
    private CLUtil() {
    }

    /**
     * Prints the usage text to standard output: a banner with the product name, edition and
     * version, then one line per option as Excalibur describes it (short form, long form,
     * argument, description).
     */
    public static void printUsage(ApplicationModel applicationModel, CLOptionDescriptor[] optionDescriptors) {
        // The platform separator, so the banner's lines end the way they do natively on each
        // system.
        final String lineSeparator = System.lineSeparator();
        final StringBuilder usage = new StringBuilder();
        usage.append(applicationModel.getName()).append(" - ").append(applicationModel.getEdition())
                .append(" v. ").append(applicationModel.getVersion()).append(lineSeparator);
        usage.append(lineSeparator);
        usage.append("Options:").append(lineSeparator);
        // Fully qualified because this class has the same simple name, CLUtil, as the Excalibur
        // helper.
        usage.append(org.apache.avalon.excalibur.cli.CLUtil.describeOptions(optionDescriptors));
        System.out.print(usage);
    }
}
