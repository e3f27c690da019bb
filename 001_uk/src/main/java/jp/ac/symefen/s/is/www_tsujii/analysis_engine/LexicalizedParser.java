/*
 * Declares an empty class with no fields or methods.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

public class LexicalizedParser {
}
