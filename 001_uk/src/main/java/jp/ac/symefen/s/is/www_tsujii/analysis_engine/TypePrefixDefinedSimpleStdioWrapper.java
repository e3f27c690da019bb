package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

/**
 * A {@link SimpleStdioWrapper} whose tool names the types by short names of its own
 * (<code>tok</code>, <code>cons</code>, <code>Sentence</code>) defined by the subclass, rather
 * than by the UIMA type names.
 */
public abstract class TypePrefixDefinedSimpleStdioWrapper extends SimpleStdioWrapper {
}
