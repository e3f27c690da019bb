package treebank.parser;

/**
 * The base of the parsers of this package.
 */
public abstract class Parser {
}
