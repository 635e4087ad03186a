package com.daltevex.data.reader;

import org.apache.commons.lang.text.StrMatcher;
import org.apache.commons.lang.text.StrTokenizer;

/**
 * Creates tokenizers that split a line of delimited text (comma- or tab-separated) into its
 * values: values may be put in double quotes (a doubled quote inside stands for one), white space
 * around a value outside quotes is dropped, and empty values are kept as empty strings so that
 * values stay in their columns.
 */
public class TokenizerFactory {

    /**
     * The instances are shared. Each call to createCSVTokenizer makes a new StrTokenizer, because
     * a tokenizer keeps its position and must not be shared.
     */
    private static final TokenizerFactory COMMA_DELIMITED = new TokenizerFactory(',');
    private static final TokenizerFactory TAB_DELIMITED = new TokenizerFactory('\t');

    private final char delimiter;

    private TokenizerFactory(char delimiter) {
        this.delimiter = delimiter;
    }

    public static TokenizerFactory getCommaDelimitedInstance() {
        return COMMA_DELIMITED;
    }

    public static TokenizerFactory getTabDelimitedInstance() {
        return TAB_DELIMITED;
    }

    public char getDelimiter() {
        return delimiter;
    }

    /**
     * @return a new tokenizer over the input, split at this factory's delimiter
     */
    public StrTokenizer createCSVTokenizer(String input) {
        final StrTokenizer tokenizer = new StrTokenizer(input, delimiter, '"');
        // Trimming drops characters up to space outside quotes. DataHelper quotes such text so
        // that it survives.
        tokenizer.setTrimmerMatcher(StrMatcher.trimMatcher());
        // These keep empty fields in place. For example, "a,,c" gives "a", "" and "c"; ignoring
        // empty tokens would give two values and shift "c" left a column.
        tokenizer.setIgnoreEmptyTokens(false);
        tokenizer.setEmptyTokenAsNull(false);
        return tokenizer;
    }
}
